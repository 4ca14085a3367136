/*
 * Counts the documents in one index that match a bool query built from an EsQueryParam. The
 * injected client sends a CountRequest whose source holds only that query, with no paging or
 * sorting. A status other than OK gives 0, and any exception thrown while building or sending the
 * request is wrapped in an EsException.
 */
package com.tellera.es;

import com.tellera.es.client.EsClient;
import com.tellera.es.exception.EsException;
import com.tellera.es.param.EsQueryParam;
import com.tellera.es.param_builder.ParamQueryBuilder;

import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EsQueryCount {

    private static final Logger log = LoggerFactory.getLogger(EsQueryCount.class);

    @Autowired
    private RestHighLevelClient client;

    /**
     * <p>Description: 计算符合条件的数据行数</p>
     */
    public Long queryCount(String index, EsQueryParam esQueryParam) {
        try {
            CountRequest countRequest = new CountRequest(index);
            BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
            // ParamQueryBuilder fills the empty bool query in place from the param's entries, so
            // the builder must exist before this call.
            ParamQueryBuilder.paramBoolQueryBuilder(queryBuilder, esQueryParam);

            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.query(queryBuilder);
            countRequest.source(sourceBuilder);

            CountResponse countResponse = client.count(countRequest, EsClient.COMMON_OPTIONS);

            RestStatus status = countResponse.status();
            // A status other than OK comes back as 0L, the same value an index with no matches
            // gives.
            if (status != RestStatus.OK) {
                return 0L;
            } else {
                return countResponse.getCount();
            }
        } catch (Exception e) {
            // The catch covers query building as well as the network call, so callers see one
            // exception type for both.
            throw new EsException("ES COUNT 查询失败", e);
        }
    }

}
