package com.valsafen.android.api.source;

/**
 * The source a caching task caches.
 */
public class SourceDescription {
}
