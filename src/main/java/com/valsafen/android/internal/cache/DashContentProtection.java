/*
 * Carries the content protection data page script sends for a license request.
 */
package com.valsafen.android.internal.cache;

/**
 * A DASH ContentProtection element as page script hands it on: its scheme data, Base64 data each.
 */
class DashContentProtection {
    private SchemeData[] schemeDatas;

    SchemeData[] getSchemeDatas() {
        return schemeDatas;
    }

    /**
     * One scheme's UUID, MIME type and Base64 data, read through getters only.
     */
    static class SchemeData {
        private String uuid;
        private String mimeType;
        private String data;

        String getUuid() {
            return uuid;
        }

        String getMimeType() {
            return mimeType;
        }

        String getData() {
            return data;
        }
    }
}
