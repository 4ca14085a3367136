/*
 * Pairs a value with the ConditionOption that says how to compare it. The generic type lets one
 * EsQueryParam hold values of different types. The fluent setters return this, so a condition can
 * be built in a single chained expression.
 */
package com.tellera.es.param;

import com.tellera.es.options.ConditionOption;

public class FieldValue<V> {
    private V value;
    private ConditionOption conditionOption;

    public FieldValue<V> value(V value) {
        this.value =value;
        return this;
    }

    public FieldValue<V> conditionOption(ConditionOption conditionOption) {
        this.conditionOption =conditionOption;
        return this;
    }

    public FieldValue(V value, ConditionOption conditionOption) {
        this.value = value;
        this.conditionOption = conditionOption;
    }

    public FieldValue() {
    }

    public V getValue() {
        return value;
    }

    public ConditionOption getConditionOption() {
        return conditionOption;
    }
}
