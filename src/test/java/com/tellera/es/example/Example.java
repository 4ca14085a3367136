/*
 * Runs each service once against a throwaway example index. It recreates the index and bulk-loads
 * three events, then prints a count, a page, a terms aggregation, a search and an async
 * update-by-query. Everything runs inside one try-with-resources context, so the client closes
 * only after the update answers. The port comes from the elasticsearch.port system property, which
 * Spring's environment reads; without it the client goes to localhost:9200.
 */
package com.tellera.es.example;

import com.tellera.es.EsAggregations;
import com.tellera.es.EsQueryCount;
import com.tellera.es.EsQueryList;
import com.tellera.es.EsSearch;
import com.tellera.es.EsUpdate;
import com.tellera.es.options.ConditionOption;
import com.tellera.es.param.EsQueryParam;
import com.tellera.es.param.EsUpdateByQueryParam;
import com.tellera.es.param.FieldValue;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Indexes a few events into "example" and calls each service once; run with -Delasticsearch.port=9201.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // This constructor scans the package and refreshes in one step, registering the services
        // and the client bean.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.tellera.es")) {
            RestHighLevelClient client = context.getBean(RestHighLevelClient.class);
            // Deleting any previous example index lets reruns start from the same three documents,
            // since create would fail on an existing index.
            if (client.indices().exists(new GetIndexRequest("example"), RequestOptions.DEFAULT)) {
                client.indices().delete(new DeleteIndexRequest("example"), RequestOptions.DEFAULT);
            }
            client.indices().create(new CreateIndexRequest("example").mapping("{\"properties\":{"
                    + "\"pkg\":{\"type\":\"keyword\"},\"event\":{\"type\":\"keyword\"},\"clicks\":{\"type\":\"integer\"},"
                    + "\"time\":{\"type\":\"date\",\"format\":\"yyyy-MM-dd HH:mm:ss\"}}}", XContentType.JSON), RequestOptions.DEFAULT);
            // IMMEDIATE refresh makes the events visible to the queries that follow without
            // waiting.
            client.bulk(new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE)
                    .add(new IndexRequest("example").source("pkg", "app.one", "event", "install", "clicks", 3, "time", "2023-07-10 08:00:00"))
                    .add(new IndexRequest("example").source("pkg", "app.two", "event", "install", "clicks", 5, "time", "2023-07-11 09:30:00"))
                    .add(new IndexRequest("example").source("pkg", "app.one", "event", "open", "clicks", 1, "time", "2023-07-12 10:15:00")),
                    RequestOptions.DEFAULT);

            // The same param serves as the update's query below, so both act on the two install
            // events.
            EsQueryParam installs = new EsQueryParam();
            installs.put("event", new FieldValue<>("install", ConditionOption.equal));
            System.out.println("queryCount(event=install): " + context.getBean(EsQueryCount.class).queryCount("example", installs));
            // Page 1 of size 10 covers all three events, with Map.class passed as the target type.
            System.out.println("queryList(page 1 of size 10): " + context.getBean(EsQueryList.class)
                    .queryList("example", new EsQueryParam(), 1, 10, Map.class));
            // The expected buckets here are app.one=2 and app.two=1.
            Terms pkgs = context.getBean(EsAggregations.class).aggregationByBoolQuery("example", QueryBuilders.boolQuery(),
                    AggregationBuilders.terms("pkgs").field("pkg"), 0).getAggregations().get("pkgs");
            System.out.println("aggregationByBoolQuery(terms on pkg): " + pkgs.getBuckets().stream()
                    .map(b -> b.getKeyAsString() + "=" + b.getDocCount()).collect(Collectors.toList()));
            // The term query on pkg counts the two app.one events.
            System.out.println("defaultSearch(pkg=app.one): " + context.getBean(EsSearch.class)
                    .defaultSearch(new SearchRequest("example").source(new SearchSourceBuilder()
                            .query(QueryBuilders.termQuery("pkg", "app.one")))).getHits().getTotalHits());
            // done.get below blocks until the listener fires. Without it the context, and the
            // client with it, would close before the update answered.
            CompletableFuture<BulkByScrollResponse> done = new CompletableFuture<>();
            // The script adds params.more to clicks, so the installs go from 3 to 13 and from 5 to
            // 15, and updated prints 2.
            context.getBean(EsUpdate.class).updateByQueryAsync(new EsUpdateByQueryParam().index("example").queryParams(installs)
                            .scrip("ctx._source.clicks += params.more").updateFieldAndVal(Collections.singletonMap("more", 10)),
                    ActionListener.wrap(done::complete, done::completeExceptionally));
            System.out.println("updateByQueryAsync(clicks += 10 where event=install): updated " + done.get().getUpdated());
        }
    }
}
