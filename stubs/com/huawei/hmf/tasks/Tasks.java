/*
 * Stand-in for Huawei's hmf Tasks (com.huawei.hmf:tasks; Huawei's own repository): makes
 * completed Tasks for the other Huawei stand-ins.
 */
package com.huawei.hmf.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Task<>(null, e);
    }
}
