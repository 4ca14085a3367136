/*
 * Runs an Elasticsearch search on one index that pairs a bool query with a single aggregation, and
 * returns the raw response from the injected high-level REST client.
 */
package com.tellera.es;

import com.tellera.es.client.EsClient;
import com.tellera.es.exception.EsException;

import java.io.IOException;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 统计
 */
@Service
public class EsAggregations {

    private static final Logger log = LoggerFactory.getLogger(EsAggregations.class);

    /**
     * Spring injection must set this before the search method runs.
     */
    @Autowired
    private RestHighLevelClient client;

    /**
     * Size limits the returned hits, not the aggregation buckets, so passing 0 returns only the
     * aggregation results.
     */
    public SearchResponse aggregationByBoolQuery(String index, BoolQueryBuilder queryBuilder, AggregationBuilder aggregation, int size) {
        SearchRequest searchRequest = new SearchRequest(index);
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(queryBuilder).aggregation(aggregation);
        sourceBuilder.size(size);
        searchRequest.source(sourceBuilder);
        try {
            return client.search(searchRequest, EsClient.COMMON_OPTIONS);
        } catch (IOException e) {
            // I/O failures are rethrown as the unchecked EsException with the cause kept, so
            // callers need no throws clause.
            throw new EsException("ES aggregationByBoolQuery 查询失败", e);
        }
    }


}
