/*
 * Holds the inputs for an update-by-query: the index, the query param, the returned fields, the
 * painless script source and the values passed to it. Each setter returns this, so a request can
 * be built by chaining calls, or the all-arguments constructor can set every field at once.
 * EsUpdate reads the index, query param, includes, script and update values from this object.
 */
package com.tellera.es.param;

import com.tellera.es.options.TimeOption;

import java.util.Map;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.index.reindex.BulkByScrollResponse;

public class EsUpdateByQueryParam {

    private static final long serialVersionUID = 1L;

    private String index;

    private EsQueryParam queryParam;

    private TimeOption timeOption;

    /**
     * 查询后需要返回的字段
     */
    private String[] includes = new String[0];


    /**
     * This map becomes the script's params, so a key named k is read in the script as params.k.
     */
    private Map<String, Object> updateFieldAndVal;

    /**
     * 函数式脚本，语言选择painless
     */
    private String script;

    /**
     * Stored and returned only; EsUpdate takes its listener as a separate argument.
     */
    private ActionListener<BulkByScrollResponse> listener;

    public EsUpdateByQueryParam index(String index) {
        this.index = index;
        return this;
    }

    public EsUpdateByQueryParam queryParams(EsQueryParam queryParam) {
        this.queryParam = queryParam;
        return this;
    }

    public EsUpdateByQueryParam timeOption(TimeOption timeOption) {
        this.timeOption = timeOption;
        return this;
    }

    /**
     * Includes starts as an empty array, but this setter and the constructor can store null;
     * EsUpdate puts an empty array in place of a null.
     */
    public EsUpdateByQueryParam includes(String[] includes) {
        this.includes = includes;
        return this;
    }

    public EsUpdateByQueryParam updateFieldAndVal(Map<String, Object> updateFieldAndVal) {
        this.updateFieldAndVal = updateFieldAndVal;
        return this;
    }

    /**
     * Sets the painless script source that EsUpdate runs inline on each matching document.
     */
    public EsUpdateByQueryParam scrip(String script) {
        this.script = script;
        return this;
    }

    public EsUpdateByQueryParam listener(ActionListener<BulkByScrollResponse> listener) {
        this.listener = listener;
        return this;
    }

    public String getIndex() {
        return index;
    }

    public EsQueryParam getQueryParam() {
        return queryParam;
    }

    public TimeOption getTimeOption() {
        return timeOption;
    }

    public String[] getIncludes() {
        return includes;
    }

    public Map<String, Object> getUpdateFieldAndVal() {
        return updateFieldAndVal;
    }

    public String getScript() {
        return script;
    }

    public ActionListener<BulkByScrollResponse> getListener() {
        return listener;
    }

    /**
     * Every field is assigned exactly as passed, with no defaults applied, so includes may be null
     * here.
     */
    public EsUpdateByQueryParam(String index, EsQueryParam queryParam, TimeOption timeOption, String[] includes,
                                Map<String, Object> updateFieldAndVal, String script, ActionListener<BulkByScrollResponse> listener) {
        this.index = index;
        this.queryParam = queryParam;
        this.timeOption = timeOption;
        this.includes = includes;
        this.updateFieldAndVal = updateFieldAndVal;
        this.script = script;
        this.listener = listener;
    }

    public EsUpdateByQueryParam() {
    }
}
