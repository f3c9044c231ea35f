package com.jalrotec.tac.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for retrieve value from JSONObject for given key and also verify the value as expected.
 *
 */
public abstract class CommonParser_deprecated implements ParserConstants {

    /**
     * Tag to store empty string
     */
    private static final String EMPTY_STRING = "";

    /**
     * @param jsonObject  JSON object to retrieve sting-value
     * @param key         JSON key of string-value
     * @return String value
     */
    public String getValue(JSONObject jsonObject, String key) throws JSONException {

        // A missing key gives an empty string. A present value of any type is stringified, so a
        // JSON null comes back as the text "null".
        String strValue = EMPTY_STRING;
        if (jsonObject.has(key)) {
            strValue = jsonObject.get(key).toString();
        }
        return strValue;
    }

    /**
     * @param jsonObject  JSON object to retrieve sting-value
     * @param key         JSON key of string-value
     * @return String value
     */
    public String getStringValue(JSONObject jsonObject, String key) throws JSONException {
        return getValue(jsonObject, key);
    }

    /**
     * @param jsonObject JSON object to retrieve int-value
     * @param key        JSON key of int-value
     * @return int value
     */
    public int getIntValue(JSONObject jsonObject, String key) throws JSONException {
        // A missing key, or a value getInt cannot convert, gives 0. The error is printed, not
        // rethrown.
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

    /**
     * @param jsonObject JSON object to retrieve long-value
     * @param key        JSON key of long-value
     * @return long value
     */
    public long getLongValue(JSONObject jsonObject, String key) throws JSONException {
        // Same rule as getIntValue: a missing or unconvertible value gives 0.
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
     * @param jsonObject  JSON object to retrieve boolean-value
     * @param key         JSON key of boolean-value
     * @return boolean value
     */
    public boolean getBooleanValue(JSONObject jsonObject, String key) throws JSONException {
        boolean isTrue = false;
        String strValue = getValue(jsonObject, key);
        // Exact case only: "1", "y" and "YES" give true, while "true", "Y" or "yes" give false.
        if (strValue.equals("1") || strValue.equals("y") || strValue.equals("YES")) {
            isTrue = true;

        }
        return isTrue;
    }

    /**
     * @param jsonObject   JSON object to retrieve boolean-value
     * @param key          JSON key of boolean-value
     * @param defaultValue value to return if not found in JSONObject for given key
     * @return value if found else return defaultValue
     */
    public boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue) throws JSONException {
        // The default applies only when the key is absent. A present but unrecognised value gives
        // false, not the default.
        if (jsonObject.has(key))
            return getBooleanValue(jsonObject, key);
        return defaultValue;
    }

    /**
     * @param jsonObject JSON object to retrieve float-value
     * @param key        JSON key of float-value
     * @return float value
     */
    public float getFloatValue(JSONObject jsonObject, String key) throws JSONException {
        float fValue = 0;
        if (jsonObject.has(key)) {
            try {
                // Read as double, then narrowed to float, so precision beyond float is lost.
                fValue = (float) jsonObject.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fValue;
    }

    /**
     * @param jsonObject JSON object to retrieve double-value
     * @param key        JSON key of double-value
     * @return double value
     */
    public double getDoubleValue(JSONObject jsonObject, String key) throws JSONException {
        double dValue = 0;
        if (jsonObject.has(key)) {
            try {
                dValue = jsonObject.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dValue;
    }

    /**
     * @param jsonObject JSON object to retrieve the nested object from
     * @param key        JSON key of the nested object
     * @return nested JSONObject, or null if missing or not an object
     */
    public JSONObject getJSONValue(JSONObject jsonObject, String key) {
        // Returns null when the key is missing or the value is not an object; callers must check.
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

}
