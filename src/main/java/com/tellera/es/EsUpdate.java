/*
 * Starts an asynchronous update-by-query on one index. Documents that match a bool query built
 * from the param's EsQueryParam are rewritten by an inline painless script, and the param's
 * updateFieldAndVal map is passed to that script as its params. The method returns at once, and
 * the result or failure is delivered to the listener passed as an argument.
 */
package com.tellera.es;

import com.tellera.es.client.EsClient;
import com.tellera.es.param.EsUpdateByQueryParam;
import com.tellera.es.param_builder.ParamQueryBuilder;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.UpdateByQueryRequest;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EsUpdate {

    private static final Logger log = LoggerFactory.getLogger(EsUpdate.class);

    @Autowired
    private RestHighLevelClient client;

    /**
     * <p>Description: update by query</p>
     */
    public void updateByQueryAsync(EsUpdateByQueryParam param, ActionListener<BulkByScrollResponse> listener) {
        UpdateByQueryRequest request = new UpdateByQueryRequest(param.getIndex());
        // The work is split into 6 slices that the cluster runs in parallel over the matching
        // documents.
        request.setSlices(6);
        // With "proceed", documents that change during the run are counted as version conflicts
        // rather than aborting the whole request.
        request.setConflicts("proceed");
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        ParamQueryBuilder.paramBoolQueryBuilder(queryBuilder, param.getQueryParam());
        QueryBuilder query = new SearchSourceBuilder()
                .query(queryBuilder)
                .fetchSource(param.getIncludes() != null ? param.getIncludes() : new String[0], new String[0])
                .query();
        request.setQuery(query);
        // The script reads the map's entries as params.<key>, so the keys must match the names the
        // script source uses.
        request.setScript(new Script(ScriptType.INLINE, "painless", param.getScript(),
                param.getUpdateFieldAndVal()));
        // Each scroll batch fetches up to 6000 documents before they are updated.
        request.setBatchSize(6000);
        // The scroll context is kept alive for 10 minutes between batches, so a slow batch must
        // finish within that window.
        request.setScroll(TimeValue.timeValueMinutes(10));
        request.setTimeout(TimeValue.timeValueMinutes(20));
        // A refresh after the update makes the changed documents visible to the searches that
        // follow.
        request.setRefresh(true);
        client.updateByQueryAsync(request, EsClient.COMMON_OPTIONS, listener);
    }
}
