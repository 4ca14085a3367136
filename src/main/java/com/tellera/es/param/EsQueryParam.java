/*
 * Maps each field name to one FieldValue condition and also carries an optional TimeOption.
 * Putting a field twice replaces its earlier condition.
 */
package com.tellera.es.param;

import com.tellera.es.options.TimeOption;

import java.util.HashMap;

/**
 * @Desc 普通查询参数对
 **/
public class EsQueryParam extends HashMap<String, FieldValue<?>> {

    /**
     * es time序列参数组
     */
    private TimeOption timeOption;

    /**
     * Returns this so the time option can be chained onto a new instance.
     */
    public EsQueryParam timeOption(TimeOption timeOption) {
        this.timeOption = timeOption;
        return this;
    }

    public TimeOption getTimeOption() {
        return timeOption;
    }

    public EsQueryParam(TimeOption timeOption) {
        this.timeOption = timeOption;
    }

    public EsQueryParam() {
    }
}
