package com.tellera.es.options;

/**
 * @Desc 查询条件枚举
 **/
public enum ConditionOption {

    /**
     * 等于
     */
    equal,

    /**
     * 不等于
     */
    not_equal,

    /**
     * 包含
     */
    or,

    /**
     * 模糊匹配
     */
    like,
}
