package com.valsafen.android.internal.exoplayer;

import android.net.Uri;

import java.io.File;

public class TheoDataSource {
    public void remove(Uri uri) {
        throw new UnsupportedOperationException("TODO");
    }

    public static class Factory {
        public Factory(File segmentsDir) {
        }
    }
}
