/*
 * Turns one dictation result segment from JSON into plain text.
 */
package cn.dralalio.tujing.util.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads iFlytek's dictation result JSON: {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"w":"word","sc":0}]}]}.
 */
public class JsonParser {

    /**
     * @return the recognised words of one result segment joined together (the first candidate of
     * each word); empty when the JSON cannot be read
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            // Each 'ws' entry is one word slot and 'cw' holds its candidates. Only the first
            // candidate is kept, so slots [a] and [b, c] give 'ab'.
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                if (items.length() > 0) {
                    ret.append(items.getJSONObject(0).getString("w"));
                }
            }
        } catch (JSONException e) {
            // Words appended before the exception are kept, so a slot missing 'cw' after good ones
            // yields a partial string.
            e.printStackTrace();
        }
        return ret.toString();
    }
}
