/*
 * Adds clauses to a caller-supplied Elasticsearch bool query from an EsQueryParam, changing that
 * query in place and returning nothing. Each key/value pair that EsQueryParam's forEach visits
 * becomes term or wildcard clauses on field k, chosen by the value's condition option. A list
 * value gives one clause per element. After all pairs, an optional time option adds an inclusive
 * range clause.
 */
package com.tellera.es.param_builder;

import com.tellera.es.param.EsQueryParam;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;

/**
 * queryBuilder工具类
 *
 */
public class ParamQueryBuilder {

    /**
     * 构建查询参数
     * @param queryBuilder    目标queryBuilder
     * @param esQueryParam    查询条件
     */
    public static void paramBoolQueryBuilder(final BoolQueryBuilder queryBuilder, final EsQueryParam esQueryParam) {
        // If either argument is null, the call does nothing and does not throw.
        if (queryBuilder == null || esQueryParam == null) {
            return;
        }
        // 查询条件
        esQueryParam.forEach((k, v) -> {
            // Skip entries with a blank key, no value, no compare option, or a blank string value; a
            // non-string value such as an empty list passes and then adds no clause.
            if (StringUtils.isBlank(k) ||
                    v == null ||
                    v.getValue() == null ||
                    v.getConditionOption() == null ||
                    (v.getValue() instanceof String &&
                            StringUtils.isBlank(String.valueOf(v.getValue())))
            ) {
                return;
            }
            // An option that matches none of these cases adds no clause.
            switch (v.getConditionOption()) {
                // 相等
                case equal:
                    // Each list element becomes its own must clause, so all of them are required.
                    // For example, [a, b] matches only documents whose field k holds both a and b.
                    if (v.getValue() instanceof List) {
                        final List<?> list = (List<?>) v.getValue();
                        list.forEach(e ->
                                queryBuilder.must(QueryBuilders.termQuery(k, e))
                        );
                    } else {
                        queryBuilder.must(QueryBuilders.termQuery(k, v.getValue()));
                    }
                    break;
                // 不等
                case not_equal:
                    // Each element becomes its own mustNot clause, so a document that holds any
                    // listed value is excluded.
                    if (v.getValue() instanceof List) {
                        final List<?> list = (List<?>) v.getValue();
                        list.forEach(e ->
                                queryBuilder.mustNot(QueryBuilders.termQuery(k, e))
                        );
                    } else {
                        queryBuilder.mustNot(QueryBuilders.termQuery(k, v.getValue()));
                    }
                    break;
                // 或
                case or:
                    if (v.getValue() instanceof List) {
                        final List<?> list = (List<?>) v.getValue();
                        list.forEach(e ->
                                queryBuilder.should(QueryBuilders.termQuery(k, e))
                        );
                    } else {
                        queryBuilder.should(QueryBuilders.termQuery(k, v.getValue()));
                    }
                    // This setting applies to the whole bool query, so should clauses from every
                    // or-entry are pooled. Matching one value on any such field is enough, even
                    // when must clauses are also present.
                    queryBuilder.minimumShouldMatch(1);
                    break;
                // 模糊
                case like:
                    // The pattern is the value's toString, so non-string values are matched by
                    // their text. Filter clauses do not affect scoring.
                    if (v.getValue() instanceof List) {
                        final List<?> list = (List<?>) v.getValue();
                        list.forEach(e ->
                                queryBuilder.filter(QueryBuilders.wildcardQuery(k, e.toString()))
                        );
                    } else {
                        queryBuilder.filter(QueryBuilders.wildcardQuery(k, v.getValue().toString()));
                    }
                    break;
            }
        });
        // 时间查询
        if (esQueryParam.getTimeOption() != null) {
            // gte and lte make both the start and end times inclusive bounds on the time option's
            // field.
            final RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery(esQueryParam.getTimeOption().getField());
            rangeQueryBuilder.gte(esQueryParam.getTimeOption().getStartTime());
            rangeQueryBuilder.lte(esQueryParam.getTimeOption().getEndTime());
            queryBuilder.must(rangeQueryBuilder);
        }
    }

}
