/*
 * Sends a SearchRequest that the caller has already built through the injected client with the
 * shared request options, and returns the raw response with no mapping.
 */
package com.tellera.es;

import com.tellera.es.client.EsClient;

import java.io.IOException;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Desc 基于原生 RestHighLevelClient
 **/
@Service
public class EsSearch {

    private static final Logger log = LoggerFactory.getLogger(EsSearch.class);

    @Autowired
    private RestHighLevelClient client;

    /**
     * <p>Description: 默认调es查询，不包含复杂对象映射与构建</p>
     */
    public SearchResponse defaultSearch(SearchRequest searchRequest) throws IOException {
        // An IOException passes to the caller as it is, not wrapped in EsException as the count
        // and list services do.
        return client.search(searchRequest, EsClient.COMMON_OPTIONS);
    }

}
