package com.valsafen.android.api.cache;

/**
 * The parameters a caching task was created with.
 */
public class CachingParameters {
}
