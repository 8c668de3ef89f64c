/*
 * Wraps an org.json object so that a failed lookup prints its stack trace and returns null instead
 * of throwing. Text that cannot be parsed becomes an empty object, so every later lookup on it
 * returns null. Callers must therefore check each result for null.
 */
package com.valsafen.android.internal.util.json.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object whose getters print a missing or mistyped member's exception and give null.
 */
public class ExceptionPrintingJSONObject {
    private final JSONObject jsonObject;

    public ExceptionPrintingJSONObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public ExceptionPrintingJSONObject(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            parsed = new JSONObject();
        }
        this.jsonObject = parsed;
    }

    public JSONObject getJSONObject(String name) {
        try {
            return jsonObject.getJSONObject(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
