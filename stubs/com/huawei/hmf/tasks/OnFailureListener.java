/*
 * Stand-in for Huawei's hmf OnFailureListener (com.huawei.hmf:tasks; Huawei's own repository).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
