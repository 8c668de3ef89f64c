/*
 * Reads segment and initializer bytes from files on disk, one byte range of one file per open.
 * open resolves the URI to a file inside the segments folder, seeks to the requested position and
 * works out how many bytes remain. read copies at most that many bytes, and close releases the
 * file and ends the transfer. remove resolves URIs the same way before it deletes.
 */
package com.valsafen.android.internal.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the segment: URIs of ExoSourceBuffer from the files page script cached in the segments
 * folder. The URI path is relative to that folder or an absolute path inside it.
 */
public class TheoDataSource extends BaseDataSource {
    private final File segmentsDir;

    private RandomAccessFile file;
    private Uri uri;
    private long bytesRemaining;

    TheoDataSource(File segmentsDir) {
        // The false argument means the transfer is not reported as network traffic.
        super(false);
        this.segmentsDir = segmentsDir;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        file = new RandomAccessFile(toFile(uri), "r");
        file.seek(dataSpec.position);
        // With no length given, the rest of the file is read: a 1000-byte file opened at position
        // 200 leaves 800 bytes.
        bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        // A read never goes past bytesRemaining, so a range that ends partway through the file
        // stops there. The minimum fits in an int because length does.
        final int read = bytesRemaining == 0 ? -1 : file.read(buffer, offset, (int) Math.min(bytesRemaining, length));
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRemaining -= read;
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        // transferEnded fires only for a source that actually opened a file, which pairs it with
        // transferStarted.
        if (file != null) {
            file.close();
            file = null;
            transferEnded();
        }
    }

    /**
     * Deletes the segment's file; a path outside the segments folder is left alone.
     */
    public void remove(Uri uri) {
        try {
            toFile(uri).delete();
        } catch (IOException e) {
            // Not a segment file: nothing to delete
        }
    }

    private File toFile(Uri uri) throws IOException {
        // The URI builder puts a slash before a relative path too: "/online/<uuid>".
        final String path = uri.getPath();
        // An absolute path under segmentsDir is used as it is. Any other path is joined to the
        // folder, so "/online/x" becomes segmentsDir/online/x.
        final File file = path.startsWith(segmentsDir.getPath() + File.separator) ? new File(path) : new File(segmentsDir, path);
        // The path comes from page script: files outside the segments folder are refused.
        if (!file.getCanonicalPath().startsWith(segmentsDir.getCanonicalPath() + File.separator)) {
            throw new FileNotFoundException(path);
        }
        return file;
    }

    public static class Factory implements DataSource.Factory {
        private final File segmentsDir;

        public Factory(File segmentsDir) {
            this.segmentsDir = segmentsDir;
        }

        @Override
        public TheoDataSource createDataSource() {
            return new TheoDataSource(segmentsDir);
        }
    }
}
