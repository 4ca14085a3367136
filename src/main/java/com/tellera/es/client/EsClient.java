/*
 * Supplies, as a Spring bean, the one high-level REST client that every injected service shares;
 * it talks plain http to a single host.
 */
package com.tellera.es.client;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Makes the RestHighLevelClient that the services share, at elasticsearch.host and
 * elasticsearch.port (default localhost:9200).
 */
@Configuration
public class EsClient {

    /**
     * Default request options, shared for callers that want one common set.
     */
    public static final RequestOptions COMMON_OPTIONS = RequestOptions.DEFAULT;

    /**
     * Spring calls close when the context closes, which releases the client's connections; the
     * tests close their contexts to shut their clients.
     */
    @Bean(destroyMethod = "close")
    public RestHighLevelClient restHighLevelClient(@Value("${elasticsearch.host:localhost}") String host,
                                                   @Value("${elasticsearch.port:9200}") int port) {
        return new RestHighLevelClient(RestClient.builder(new HttpHost(host, port, "http")));
    }
}
