/*
 * Sends one analytics event per logEvent call as a JSON POST through the shared Volley request
 * queue. The constructor captures the package name, ANDROID_ID and the default language once. Each
 * call reads location, country code and app ID from AppCore at that moment. Requests carry the
 * REQ_TAG tag, which Volley can cancel as a group. Responses are only checked for a status field,
 * and failures are just logged.
 */
package com.jalrotec.tac.analytics;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.reward.RequestQueueSingleton;
import com.jalrotec.tac.constants.AppConstants;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TACAnalytics {

    private static String ANALYTICS_API = "analytics/record_action";
    static final String REQ_TAG = "TAC_ANAL";
    private Context mContext;
    private RequestQueue requestQueue;
    private String strPackageName;
    private String strDeviceID;
    private String strLocale;

    public TACAnalytics(Context ctx) {
        this.mContext = ctx;
        requestQueue = RequestQueueSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue();
        strPackageName = mContext.getApplicationContext().getPackageName();
        strDeviceID = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        strLocale = Locale.getDefault().getLanguage();
    }

    public void logEvent(String action, int itemID, String itemType, String itemName) {

        // The base URL is a format string, and the API path is filled into its placeholder.
        String strReqEndpoint = String.format(AppConstants.BASE_URL_TAC_ANALYTICS, ANALYTICS_API);
        double dLatitude = AppCore.getInstance().getLatitude();
        double dLongitude = AppCore.getInstance().getLongitude();
        // The request sends the AppCore country code, not the language read in the constructor.
        String strCountryCode = AppCore.getInstance().getCountryCode();
        String strAppID = AppCore.getInstance().getAppSettings().getAppID();

        //Building request object
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("action", action);
            // A non-numeric app ID throws NumberFormatException, which the JSONException catch
            // does not handle, so it escapes logEvent before any request is queued.
            reqObj.put("app_id", Integer.parseInt(strAppID));
            reqObj.put("bundle_id", strPackageName);
            reqObj.put("platform", "android");
            // device_type carries the ANDROID_ID value read in the constructor.
            reqObj.put("device_type", strDeviceID);
            reqObj.put("locale", strCountryCode);
            reqObj.put("location_lat", dLatitude);
            reqObj.put("location_lon", dLongitude);
            reqObj.put("item_id", itemID);
            reqObj.put("item_name", itemName);
            reqObj.put("item_type", itemType);
        } catch (JSONException e) {
            // After a failed put, the request is still sent with the fields already added.
            e.printStackTrace();
        }

        //Building request
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                strReqEndpoint, reqObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The status value is read and discarded; a missing status only prints
                            // a stack trace.
                            response.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(REQ_TAG, "Error Sending Event");
            }
        });
        jsonObjReq.setTag(REQ_TAG);
        // Volley performs the request off the main thread and delivers both listeners on the main
        // thread.
        requestQueue.add(jsonObjReq);
    }
}
