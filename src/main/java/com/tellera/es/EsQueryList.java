/*
 * Fetches one page of documents that match a bool query built from an EsQueryParam, and maps each
 * hit's JSON source to a class the caller gives, using fastjson. The query is built the same way
 * as in the count service. An offset is then worked out from a page number and a page size, and
 * the search goes through the injected client. A status other than OK returns an empty list, and
 * any exception is wrapped in an EsException.
 */
package com.tellera.es;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.tellera.es.client.EsClient;
import com.tellera.es.exception.EsException;
import com.tellera.es.param.EsQueryParam;
import com.tellera.es.param_builder.ParamQueryBuilder;

import java.util.Collections;
import java.util.List;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EsQueryList {

    private static final Logger log = LoggerFactory.getLogger(EsQueryList.class);

    @Autowired
    private RestHighLevelClient client;

    /**
     * <p>Description: 根据查询条件 ( queryMap / 时间筛选 条件) 查询符合条件的数据</p>
     *
     * @param index        查询索引
     * @param esQueryParam 普通字段参数映射
     * @param from         查询起始页
     * @param size         查询数据行数
     * @param resultClazz  用户指定的返回值反序列化类
     */
    public <T> List<T> queryList(String index, EsQueryParam esQueryParam, Integer from, Integer size,
                                 Class<T> resultClazz) {
        try {
            SearchRequest searchRequest = new SearchRequest(index);
            BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
            ParamQueryBuilder.paramBoolQueryBuilder(queryBuilder, esQueryParam);

            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.query(queryBuilder);
            // from is a 1-based page number that becomes a hit offset: from=3 with size=20 skips
            // (3-1)*20 = 40 hits. Both values are unboxed here, so neither may be null.
            sourceBuilder.from((from - 1) * size);
            sourceBuilder.size(size);
            searchRequest.source(sourceBuilder);

            SearchResponse searchResponse = client.search(searchRequest, EsClient.COMMON_OPTIONS);
            RestStatus status = searchResponse.status();
            if (status != RestStatus.OK) {
                // Collections.emptyList is immutable, so a caller that adds to the result must
                // copy it first.
                return Collections.emptyList();
            }

            List<T> resultList = Lists.newArrayList();
            // Only the hits of the requested page are iterated, in the order the response returns
            // them.
            for (SearchHit hit : searchResponse.getHits()) {
                // Each hit's raw _source string is parsed on its own into resultClazz, so fields
                // that the class lacks are simply not mapped.
                resultList.add(JSON.parseObject(hit.getSourceAsString(), resultClazz));
            }
            return resultList;
        } catch (Exception e) {
            // A failure to parse a hit also ends up here, so one bad document fails the whole
            // page.
            throw new EsException("ES List 查询失败", e);
        }
    }

}
