/*
 * Static helpers that read typed values from a JSONObject and return a default instead of throwing
 * when a key is missing: "" for strings, 0 for numbers, false for booleans, null for objects and
 * arrays. A present value of the wrong type also gives 0 or null, with the error printed, except
 * in getDoubleValue, which prints nothing. The string getters turn any present value into text
 * with toString, so a number 5 becomes "5".
 */
package com.jalrotec.tac.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for retrieve value from JSONObject for given key and also verify the value as expected.
 *
 */
public abstract class JsonParserCommon implements ParserConstants {

    /**
     * Tag to store empty string
     */
    private static final String EMPTY_STRING = "";

    /**
     * Missing key gives an empty string.
     */
    public static String getValue(JSONObject jsonObject, String key) throws JSONException {
        return getValue(jsonObject, key, EMPTY_STRING);
    }

    /**
     * Any present value is turned into text, including nested objects and arrays.
     */
    public static String getValue(JSONObject jsonObject, String key, String defaultValue) throws JSONException {

        String strValue = defaultValue;
        if (jsonObject.has(key)) {
            strValue = jsonObject.get(key).toString();
        }
        return strValue;
    }

    /**
     * A null object gives null, not the empty-string default.
     */
    public static String getStringValue(JSONObject jsonObject, String key) throws JSONException {
        if(jsonObject==null) {
            return null;
        }
        return getValue(jsonObject, key);
    }

    /**
     * Unlike the two-argument form, this one does not check for a null object.
     */
    public static String getStringValue(JSONObject jsonObject, String key, String defaultValue) throws JSONException {
        return getValue(jsonObject, key, defaultValue);
    }

    public static int getIntValue(JSONObject jsonObject, String key) throws JSONException {
        int nValue = 0;
        if (jsonObject.has(key)) {
            try {
                nValue = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return nValue;
    }

    public static long getLongValue(JSONObject jsonObject, String key) throws JSONException {
        long lValue = 0;
        if (jsonObject.has(key)) {
            try {
                lValue = jsonObject.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lValue;
    }

    /**
     * Reads the value as text, so a JSON true gives "true" and 1 gives "1", both true; "2" or a
     * missing key gives false.
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key) throws JSONException {
        if(jsonObject==null) {
            return false;
        }
        boolean isTrue = false;
        String strValue = getValue(jsonObject, key);
        // "1" must match exactly; the other accepted words ignore case, so "Yes" and "TRUE" also
        // count as true.
        if (strValue.equals("1") || strValue.equalsIgnoreCase("y") || strValue.equalsIgnoreCase("YES")
                || strValue.equalsIgnoreCase("true")) {
            isTrue = true;

        }
        return isTrue;
    }

    /**
     * jsonObject must be non-null here; only the two-argument overload checks for null.
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue) throws JSONException {
        if (jsonObject.has(key))
            return getBooleanValue(jsonObject, key);
        return defaultValue;
    }

    /**
     * The value is read as a double and narrowed to float, which can lose precision.
     */
    public static float getFloatValue(JSONObject jsonObject, String key) throws JSONException {
        float fValue = 0;
        if (jsonObject.has(key)) {
            try {
                fValue = (float) jsonObject.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fValue;
    }

    /**
     * A value that cannot be read as a double gives 0, and nothing is printed.
     */
    public static double getDoubleValue(JSONObject jsonObject, String key) throws JSONException {
        double dValue = 0;
        if (jsonObject.has(key)) {
            try {
                dValue = jsonObject.getDouble(key);
            } catch (JSONException e) {
            }
        }
        return dValue;
    }

    /**
     * Returns null both when the key is missing and when its value is not an object.
     */
    public static JSONObject getJSONValue(JSONObject jsonObject, String key) {
        JSONObject jsonObjectReturn = null;
        try {
            if (jsonObject.has(key)) {
                jsonObjectReturn = jsonObject.getJSONObject(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObjectReturn;
    }

    /**
     * Returns null both when the key is missing and when its value is not an array.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        JSONArray jsonArray = null;
        try {
            if (jsonObject.has(key)) {
                jsonArray = jsonObject.getJSONArray(key);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

}
