/*
 * Integration tests that start a one-node Elasticsearch in-process, point a Spring context at its
 * HTTP port and call each service bean. The static runner and context are built once in start and
 * closed in stop. The docs index holds three fixed documents, while tests that write, or that
 * depend on the clock, create their own index. Most assertions are counts taken through
 * EsQueryCount via the count and param helpers.
 */
package com.tellera.es;

import com.tellera.es.exception.EsException;
import com.tellera.es.options.ConditionOption;
import com.tellera.es.options.TimeOption;
import com.tellera.es.param.EsQueryParam;
import com.tellera.es.param.EsUpdateByQueryParam;
import com.tellera.es.param.FieldValue;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EsServicesTest {

    /**
     * Keyword name and tag make equality, wildcards and terms buckets work on whole values. The
     * time format must match the strings doc builds, or indexing rejects them.
     */
    static final String MAPPING = "{\"properties\":{\"name\":{\"type\":\"keyword\"},\"tag\":{\"type\":\"keyword\"},"
            + "\"n\":{\"type\":\"integer\"},\"time\":{\"type\":\"date\",\"format\":\"yyyy-MM-dd HH:mm:ss\"}}}";

    static ElasticsearchClusterRunner runner;
    static AnnotationConfigApplicationContext context;

    public static class Doc {
        public String name;
        public int n;
    }

    @BeforeAll
    static void start() throws Exception {
        runner = new ElasticsearchClusterRunner();
        // The real HTTP port is read back from the node's settings in the next steps rather than
        // assumed from baseHttpPort.
        runner.build(ElasticsearchClusterRunner.newConfigs().basePath("target/es-test").numOfNode(1)
                .baseHttpPort(9280).clusterName("es-test"));
        runner.ensureYellow();
        context = context(Integer.parseInt(runner.node().settings().get("http.port")));
        // Tag x is on apple and apricot, y on banana, and n runs from 1 to 3. The times fall on
        // three days in a row, with banana at 23:30 and apricot just after midnight, to probe day
        // edges.
        index("docs",
                doc("apple", "x", 1, "2023-07-10 08:00:00"),
                doc("banana", "y", 2, "2023-07-11 23:30:00"),
                doc("apricot", "x", 3, "2023-07-12 00:10:00"));
    }

    @AfterAll
    static void stop() throws IOException {
        // The context closes first, so its close hook shuts the client while the node still
        // answers; clean then removes the node's files for the next run.
        context.close();
        runner.close();
        runner.clean();
    }

    static AnnotationConfigApplicationContext context(int port) {
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.getEnvironment().getPropertySources().addFirst(
                new MapPropertySource("test", Collections.singletonMap("elasticsearch.port", port)));
        ctx.scan("com.tellera.es");
        ctx.refresh();
        return ctx;
    }

    static Object[] doc(String name, String tag, int n, String time) {
        return new Object[]{"name", name, "tag", tag, "n", n, "time", time};
    }

    static void index(String index, Object[]... docs) throws IOException {
        RestHighLevelClient client = context.getBean(RestHighLevelClient.class);
        client.indices().create(new CreateIndexRequest(index).mapping(MAPPING, XContentType.JSON), RequestOptions.DEFAULT);
        // IMMEDIATE refresh makes the documents searchable once bulk returns, so tests can count
        // right after indexing.
        BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        for (Object[] doc : docs) {
            bulk.add(new IndexRequest(index).source(doc));
        }
        client.bulk(bulk, RequestOptions.DEFAULT);
    }

    static long count(String index, EsQueryParam param) {
        return context.getBean(EsQueryCount.class).queryCount(index, param);
    }

    static EsQueryParam param(String field, Object value, ConditionOption option) {
        EsQueryParam param = new EsQueryParam();
        param.put(field, new FieldValue<>(value, option));
        return param;
    }

    @Test
    void queryCount() {
        assertEquals(2L, count("docs", param("tag", "x", ConditionOption.equal)));
    }

    @Test
    void queryListPagesFromOne() {
        // The page number comes before the size and pages start at one, so page 2 of size 1 skips
        // one hit. The test expects banana, the second document indexed.
        List<Doc> page = context.getBean(EsQueryList.class).queryList("docs", new EsQueryParam(), 2, 1, Doc.class);
        assertEquals(1, page.size());
        assertEquals("banana", page.get(0).name);
        assertEquals(2, page.get(0).n);
    }

    @Test
    void aggregationByBoolQuery() {
        // The empty bool query keeps all three documents, so the buckets are x twice and y once.
        Terms tags = context.getBean(EsAggregations.class).aggregationByBoolQuery("docs", QueryBuilders.boolQuery(),
                AggregationBuilders.terms("tags").field("tag"), 0).getAggregations().get("tags");
        assertEquals(2L, tags.getBucketByKey("x").getDocCount());
        assertEquals(1L, tags.getBucketByKey("y").getDocCount());
    }

    @Test
    void defaultSearch() throws IOException {
        SearchRequest request = new SearchRequest("docs")
                .source(new SearchSourceBuilder().query(QueryBuilders.termQuery("name", "apricot")));
        assertEquals(1L, context.getBean(EsSearch.class).defaultSearch(request).getHits().getTotalHits().value);
    }

    @Test
    void updateByQueryAsync() throws Exception {
        // A separate index keeps the counts on docs fixed for the other tests, whatever order they
        // run in.
        index("updates", doc("apple", "x", 1, "2023-07-10 08:00:00"), doc("banana", "y", 2, "2023-07-11 23:30:00"));
        // The future turns the listener callbacks into a value the test can wait on, whether the
        // update succeeds or fails.
        CompletableFuture<BulkByScrollResponse> done = new CompletableFuture<>();
        context.getBean(EsUpdate.class).updateByQueryAsync(new EsUpdateByQueryParam().index("updates")
                        .queryParams(param("tag", "y", ConditionOption.equal))
                        .scrip("ctx._source.n = params.n").updateFieldAndVal(Collections.singletonMap("n", 99)),
                ActionListener.wrap(done::complete, done::completeExceptionally));
        assertEquals(1L, done.get(60, TimeUnit.SECONDS).getUpdated());
        EsQueryParam updated = param("n", 99, ConditionOption.equal);
        updated.put("name", new FieldValue<>("banana", ConditionOption.equal));
        // Together these two counts show that banana alone got n = 99.
        assertEquals(1L, count("updates", updated));
        assertEquals(1L, count("updates", param("n", 99, ConditionOption.equal)));
    }

    @Test
    void conditionsOnSingleValuesAndLists() {
        // Each line pins one option: equal with a list matches nothing here, while not_equal with
        // the same list leaves only apricot.
        assertEquals(0L, count("docs", param("name", Arrays.asList("apple", "banana"), ConditionOption.equal)));
        assertEquals(1L, count("docs", param("tag", "x", ConditionOption.not_equal)));
        assertEquals(1L, count("docs", param("name", Arrays.asList("apple", "banana"), ConditionOption.not_equal)));
        assertEquals(1L, count("docs", param("name", "apple", ConditionOption.or)));
        // Here or sits beside equal: only apple has both a listed name and tag x, so the count is
        // 1.
        EsQueryParam orBesideMust = param("name", Arrays.asList("apple", "banana"), ConditionOption.or);
        orBesideMust.put("tag", new FieldValue<>("x", ConditionOption.equal));
        assertEquals(1L, count("docs", orBesideMust));
        // ap* finds apple and apricot. With a list, every pattern must match, which leaves only
        // apricot.
        assertEquals(2L, count("docs", param("name", "ap*", ConditionOption.like)));
        assertEquals(1L, count("docs", param("name", Arrays.asList("ap*", "*cot"), ConditionOption.like)));
        // A blank field, a blank value, a null value and a null option are each expected to add no
        // condition, so all three documents count.
        EsQueryParam blank = param(" ", "x", ConditionOption.equal);
        blank.put("tag", new FieldValue<>(" ", ConditionOption.equal));
        blank.put("name", new FieldValue<>(null, ConditionOption.equal));
        blank.put("pkg", new FieldValue<>("apple", null));
        assertEquals(3L, count("docs", blank));
    }

    @Test
    void rangeCoversWholeDays() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The end day counts whole: banana at 23:30 on the second day is included along with
        // apple.
        assertEquals(2L, count("docs", new EsQueryParam(new TimeOption("time")
                .range(day.parse("2023-07-10"), day.parse("2023-07-11")))));
        // A null bound leaves that side open: up to the first day finds apple, and from the third
        // day finds apricot.
        assertEquals(1L, count("docs", new EsQueryParam(new TimeOption("time").range(null, day.parse("2023-07-10")))));
        assertEquals(1L, count("docs", new EsQueryParam(new TimeOption("time").range(day.parse("2023-07-12"), null))));
    }

    @Test
    void relativeTimeFilters() throws IOException {
        DateTimeFormatter stored = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Elasticsearch reads zone-less date strings as UTC, so the stored times are made in UTC.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        LocalDateTime daysAgo = now.minusDays(3);
        LocalDate today = now.toLocalDate();
        // This test uses its own index because these times move with the clock: one now, one three
        // days back, one three months back.
        index("times", doc("now", "t", 1, now.format(stored)),
                doc("days", "t", 2, daysAgo.format(stored)),
                doc("months", "t", 3, now.minusMonths(3).format(stored)));
        assertEquals(1L, count("times", new EsQueryParam(new TimeOption("time").in24h())));
        assertEquals(1L, count("times", new EsQueryParam(new TimeOption("time").currentDay())));
        // The expected counts follow the calendar. On a Wednesday, three days back is Sunday,
        // before this week's Monday, so currentWeek expects 1. In a month's first days the older
        // document falls in the prior month, so currentMonth expects 1.
        assertEquals(daysAgo.toLocalDate().isBefore(today.with(DayOfWeek.MONDAY)) ? 1L : 2L,
                count("times", new EsQueryParam(new TimeOption("time").currentWeek())));
        assertEquals(daysAgo.getMonth() == today.getMonth() ? 2L : 1L,
                count("times", new EsQueryParam(new TimeOption("time").currentMonth())));
        // The three-day-old document is expected outside near(2) but inside near(3); the
        // three-month-old one falls in neither.
        assertEquals(1L, count("times", new EsQueryParam(new TimeOption("time").near(2))));
        assertEquals(2L, count("times", new EsQueryParam(new TimeOption("time").near(3))));
    }

    @Test
    void failuresWhenNothingListens() throws IOException {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try (AnnotationConfigApplicationContext down = context(port)) {
            EsQueryParam param = new EsQueryParam();
            // The services wrap connection failures in EsException: queryCount with the
            // IOException as its cause, and the next two with some cause.
            assertInstanceOf(IOException.class, assertThrows(EsException.class,
                    () -> down.getBean(EsQueryCount.class).queryCount("docs", param)).getCause());
            assertNotNull(assertThrows(EsException.class,
                    () -> down.getBean(EsQueryList.class).queryList("docs", param, 1, 10, Doc.class)).getCause());
            assertNotNull(assertThrows(EsException.class, () -> down.getBean(EsAggregations.class)
                    .aggregationByBoolQuery("docs", QueryBuilders.boolQuery(), AggregationBuilders.terms("t").field("tag"), 0))
                    .getCause());
            // defaultSearch lets the IOException reach the caller unwrapped.
            assertThrows(IOException.class, () -> down.getBean(EsSearch.class).defaultSearch(new SearchRequest("docs")));
        }
    }
}
