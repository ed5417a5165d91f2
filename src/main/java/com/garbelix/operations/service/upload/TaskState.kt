/*
 * Immutable snapshot of one upload task's progress, completion, result and file path, with a
 * custom string form for logs.
 */
package com.garbelix.operations.service.upload

data class TaskState(
    val id: String,
    val itemId: String,
    val tid: String,
    val progress: Float,
    val isComplete: Boolean,
    val result: String,
    val path: String
) {
    override fun toString(): String =
        "TaskState(id=$id, itemId=$itemId$tid, progress=$progress, isComplete=$isComplete, result=$result, path=$path)"
}
