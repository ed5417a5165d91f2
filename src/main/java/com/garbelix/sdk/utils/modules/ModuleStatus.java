/*
 * Lifecycle stages with numeric codes; CREATED through INITED run from 1 to 5 in init order.
 */
package com.garbelix.sdk.utils.modules;

public enum ModuleStatus {
    UNKNOWN(-1), // 默认无状态
    CREATED(1),
    PREINITED(2), // 预初始化
    ASYNCINITED(3), // 异步初始化
    DELAYED_INITED(4), // 延迟初始化
    INITED(5);// 初始化完成

    private int value;

    ModuleStatus(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }
}
