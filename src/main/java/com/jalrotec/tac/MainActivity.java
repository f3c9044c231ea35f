/*
 * Startup runs in onCreate. It stores the display metrics in AppCore, counts the launch, and then
 * sends one of two requests depending on the app code that AppCore reports. Both requests go
 * through load, which refuses when DataSource reports the device offline and otherwise shows the
 * progress view. Every result or error path ends in showMessage, which hides that view again.
 */
package com.jalrotec.tac;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.app.AsyncCallback;
import com.jalrotec.tac.app.DataSource;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. It loads the settings JSON of the app code in assets/tac_settings.json, keeps what it
 * parses in AppCore and opens HomeActivity. For the app-list code it lists the apps to choose from
 * instead, and loads the one that is tapped.
 */
public class MainActivity extends AppCompatActivity implements AppConstants {

    /**
     * Both views are looked up once in onCreate. load and showMessage use them, so neither may run
     * before setContentView.
     */
    private View progressView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressView = findViewById(R.id.progress);
        messageView = findViewById(R.id.txt_message);

        // Display size and density go into AppCore before any request starts, so screens opened
        // later can read them there.
        AppCore core = AppCore.getInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        core.setDisplayMetrics(metrics);
        core.setDeviceWidth(metrics.widthPixels);
        core.setDeviceHeight(metrics.heightPixels);
        core.setDeviceDensity(metrics.density);
        core.increaseLaunchCount();

        String appCode = core.getAppCodeParam();
        // The constant comes first in equals, so a null app code falls through to checkValidAppID
        // instead of throwing.
        if (APP_LIST_CODE.equals(appCode)) {
            loadAppList();
        }
        else {
            checkValidAppID(appCode, false);
        }
    }

    private void loadAppList() {
        load(GET_APP_LIST_URL, new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    // Expects {"data":[{app_name, app_code, app_icon?}]}. A missing name or code
                    // throws JSONException, which drops the whole list and shows the failure
                    // message; a missing icon becomes null.
                    JSONArray data = new JSONObject(result).getJSONArray("data");
                    List<AppItem> apps = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject app = data.getJSONObject(i);
                        apps.add(new AppItem(app.getString("app_name"), app.getString("app_code"), app.optString("app_icon", null)));
                    }
                    // The adapter gets this activity as its parent along with the lifecycle.
                    // showMessage(null) then hides the progress view over the filled list.
                    AppListAdapter adapter = new AppListAdapter(apps, getLifecycle());
                    adapter.setParent(MainActivity.this);
                    RecyclerView list = findViewById(R.id.app_list);
                    list.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    list.setAdapter(adapter);
                    showMessage(null);
                }
                catch (JSONException e) {
                    showMessage(getString(R.string.app_list_failed));
                }
            }

            @Override
            public void onError(String error, Throwable t) {
                showMessage(getString(R.string.app_list_failed));
            }
        });
    }

    /**
     * Loads the settings of an app code and opens its home screen; an unknown code is refused with a
     * message.
     * @param isAppListCode true when the code was chosen from the app list, which then stays below
     *                      the home screen
     */
    public void checkValidAppID(final String appCode, final boolean isAppListCode) {
        // A list choice builds the address from APP_URL, with the code filled into both
        // placeholders. A launch code asks AppCore for its settings address.
        String url = isAppListCode ? String.format(APP_URL, appCode, appCode) : AppCore.getInstance().getSettingsUrl(appCode);
        load(url, new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    AppCore core = AppCore.getInstance();
                    // All three parts are parsed from the same root. If one parser throws,
                    // whatever the earlier setters stored stays in AppCore and the home screen is
                    // not opened.
                    core.setAppSettings(JsonParser.parseAppSettings(root));
                    core.setUiSettings(JsonParser.parseUiSettings(root));
                    core.setPopupSettings(JsonParser.parsePopupSettings(root));
                }
                catch (JSONException e) {
                    showMessage(getString(R.string.settings_invalid, appCode));
                    return;
                }
                showMessage(null);
                // The flag travels to HomeActivity in the intent. Only a launch code finishes this
                // activity, so after a list choice the list activity stays on the back stack.
                startActivity(new Intent(MainActivity.this, HomeActivity.class).putExtra(IS_APP_LIST_CODE, isAppListCode));
                if (!isAppListCode) {
                    finish();
                }
            }

            @Override
            public void onError(String error, Throwable t) {
                showMessage(getString(R.string.settings_failed, appCode));
            }
        });
    }

    private void load(String url, AsyncCallback<String> callback) {
        // When offline, the callback is never called and nothing in this class retries the
        // request.
        if (!DataSource.getInstance().isOnline()) {
            showMessage(getString(R.string.no_connection));
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        DataSource.getInstance().getData(callback, url);
    }

    /**
     * null hides the message view. The progress view is hidden in both cases, which is how every
     * request path stops its spinner.
     */
    private void showMessage(String message) {
        progressView.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }
}
