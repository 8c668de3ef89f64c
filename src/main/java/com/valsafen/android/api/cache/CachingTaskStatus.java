/*
 * The two states a caching task can report.
 */
package com.valsafen.android.api.cache;

public enum CachingTaskStatus {
    IDLE,
    LOADING
}
