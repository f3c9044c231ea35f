/*
 * Process-wide singleton holding shared app state: the Context given to init, device display
 * values, lazily created settings bundles, and typed accessors over one private SharedPreferences
 * file. init must run before the preference methods and asset reads, since they dereference
 * rootPrefs and context; CoreApplication.onCreate calls it first. The app code and settings
 * version are read from the bundled tac_settings.json asset and fed into URL templates. A stack of
 * integer screen states is kept in memory and mirrored to preferences as a comma-separated string,
 * but only while isAppStateMaintain is true.
 */
package com.jalrotec.tac.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.jalrotec.tac.analytics.TACAnalytics;
import com.jalrotec.tac.common.entities.AppSettings;
import com.jalrotec.tac.constants.AppConstants;
import com.jalrotec.tac.model.UiSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCore {

	/*
	 * ------------------------------------------------------------------------
	 *  Mode Settings
	 * ------------------------------------------------------------------------
	 */
	public static final String FLAVOR_MODE_LIBERTY = "liberty";
	public static final String FLAVOR_MODE_NATIONAL_CONSUMER_VOICE = "nationalconsumervoice";
	public final static String FLAVOR_MODE_RATIONAL_TRAINING = "rationalTraining";
	public final static String FLAVOR_MODE_BINGOSWHERE = "bingoswhere";
	public final static String FLAVOR_MODE_BKDS = "bkds";
	public final static String FLAVOR_MODE_USC_TROJANS_GAMEDAY = "uscTrojansGameday";
	public final static String FLAVOR_MODE_JOES_ICE = "joes_ice";
	public final static String FLAVOR_MODE_NYBB = "nybb";
	private final static String FLAVOR_MODE_TAC_PREVIEW = "tac_preview";
	private final static String TUTORIAL_SHOWN = "TUTORIAL_SHOWN";
	private final static String TAC_INSTALL = "tac_install";
	public static int RELOAD_COUNT = 0;
	public static HashMap<DatabaseReference, ValueEventListener> mListenerMap = new HashMap<DatabaseReference, ValueEventListener>();

	/* Supplies the context each time the CoreApplication is created. */
	private Context context;
	private static final String NOTIFICATION_SOUND = "notification_sound";

	private static final String NOTIFICATION_MESSAGE = "notification_message";

	public SharedPreferences rootPrefs;

	private static final String RW_TOKEN_KEY = "reward_token";
	private String rewardToken;

	private static final String RW_TOTALPOINT_KEY = "reward_points";
	private int totalPoints;

	private float deviceDensity;
	private int deviceWidth;
	private int deviceHeight;
	private DisplayMetrics displayMetrics;
	private boolean isPhoneDisabled;
	private boolean isTablet;
	private static final String FLAVOR_MODE_DEV_QA = "dev_QA";

	/** App settings bundle */
	private AppSettings appSettings;
	private UiSettings uiSettings;

	private TACAnalytics tacAnalytics;
	private boolean tutorialShown;
	private String popupSettings;

	private AppCore() {
	}

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
	 * initialization makes that creation happen once even across threads.
	 */
	private static class AppCoreHolder {
		private static final AppCore instance = new AppCore();
	}

	public static AppCore getInstance() {
		return AppCoreHolder.instance;
	}

	/**
	 * Always false, so every isDemoMode branch in this class takes the non-demo path and
	 * getAppBaseUrl always emits "LIVE".
	 */
	public static boolean isDemoMode() {
		return false;
	}

	public static boolean enableFacebookSDK() {
		return true;
	}

	public static boolean enableGoogleAnalytics() {
		return true;
	}

	public static boolean enableOneSignal() {
		return true;
	}

	/**
	 * Each call re-reads and re-parses the asset; null is returned when the JSON can't be parsed
	 * or lacks "application_id".
	 */
	public String getAppCodeParam() {
		if (AppCore.isDemoMode()) {
			return AppConstants.APP_CODE_PARAM;
		}
		else {
			try {
				return getAppCodeFromJson();
			}
			catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public String getSettingsUrl(String baseVersion) {
		String url;
		if (AppCore.isDemoMode()) {
			// The preview project uses a different settings JSON version.
			if (baseVersion.equals(AppConstants.APP_CODE_PARAM_LIBERTY)) {
				url = AppCore.getAppBaseUrl(AppConstants.LIBERTY_VERSION);
			}
			else {
				url = AppCore.getAppBaseUrl(AppConstants.DEFAULT_VERSION);
			}
			// Both %s placeholders receive baseVersion, filling the project folder and the file
			// name alike.
			return String.format(url, baseVersion, baseVersion);
		}
		else {
			// In the live path baseVersion is ignored; the app code from the asset fills both
			// placeholders, and the asset is read twice, once per call.
			return String.format(AppConstants.APP_URL, getAppCodeParam(), getAppCodeParam());
		}
	}

	public static String getVersionUrl(String baseVersion) {
		return String.format(AppConstants.BASE_URL + "/projects/%s/version.json", baseVersion);
	}

	public Context getAppContext() {
		return context;
	}

	/** @return Returns the width of the device. */
	public int getDeviceWidth() {
		return deviceWidth;
	}

	/** @param deviceWidth Sets width of the device. */
	public void setDeviceWidth(final int deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	/** @return Returns the height of the device. */
	public int getDeviceHeight() {
		return deviceHeight;
	}

	/** @param deviceHeight Sets height of the device. */
	public void setDeviceHeight(final int deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	/** @return Returns the density of the device. */
	public float getDeviceDensity() {
		return deviceDensity;
	}

	/** @param deviceDensity Sets density of the device. */
	public void setDeviceDensity(final float deviceDensity) {
		this.deviceDensity = deviceDensity;
	}

	/** @return Returns the DisplayMetrics of the device. */
	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/** @param displayMetrics Sets DisplayMetrics of the device. */
	public void setDisplayMetrics(final DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}

	public boolean isPhoneDisabled() {
		return isPhoneDisabled;
	}

	public boolean isTablet() {
		return isTablet;
	}

	/**
	 * @return Returns the App settings.
	 */
	public AppSettings getAppSettings() {
		// Create only if it hasn't been initialized yet.
		if (appSettings == null) {
			appSettings = new AppSettings();
		}

		// Never null for callers; after clear() the next call makes a fresh empty bundle.
		return appSettings;
	}

	/**
	 * Sets the settings for the application.
	 * @param appSettings The AppSettings bundle.
	 */
	public void setAppSettings(AppSettings appSettings) {
		// A null argument is ignored, so this cannot reset the bundle; clear() does that.
		if (appSettings != null) {
			this.appSettings = appSettings;
		}
	}

	/**
	 * Each call replaces the context and creates a new TACAnalytics; until the first call
	 * rootPrefs is null and every preference accessor below would throw.
	 */
	public void init(Context context) {
		this.context = context;
		tacAnalytics = new TACAnalytics(context);
		this.rootPrefs = this.context.getSharedPreferences(AppConstants.SETTINGS_ROOT_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the two settings bundles are dropped; context, preferences and the state stacks stay as
	 * they were.
	 */
	public void clear() {
		appSettings = null;
		uiSettings = null;
	}

	/**
	 * @return Returns the UI settings.
	 */
	public UiSettings getUiSettings() {
		// Create only if it hasn't been initialized yet.
		if (uiSettings == null) {
			uiSettings = new UiSettings();
		}

		return uiSettings;
	}

	/**
	 * Sets the UI settings for the application.
	 * @param uiSettings The UiSettings bundle.
	 */
	public void setUiSettings(UiSettings uiSettings) {
		if (uiSettings != null) {
			this.uiSettings = uiSettings;
		}
	}
	public TACAnalytics getTacAnalytics() {
		return tacAnalytics;
	}

	/**
	 * Defaults to true, so a channel counts as enabled until explicitly set false; the caller's
	 * key shares the namespace with the fixed keys in this file.
	 */
	public boolean getNotificationChannel(String key) {
		return rootPrefs.getBoolean(key, true);
	}

	public void setNotificationChannel(String key, boolean val){
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putBoolean(key, val);
		// commit writes synchronously before returning; its boolean result is ignored here and in
		// the other setters.
		editor.commit();
	}

	public boolean getNotificationSound(){
		return rootPrefs.getBoolean(NOTIFICATION_SOUND, true);
	}

	public void setNotificationSound(boolean val){
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putBoolean(NOTIFICATION_SOUND, val);
		editor.commit();
	}

	public boolean getNotificationMessage(){
		return rootPrefs.getBoolean(NOTIFICATION_MESSAGE, true);
	}

	public void setNotificationMessage(boolean val){
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putBoolean(NOTIFICATION_MESSAGE, val);
		editor.commit();
	}

	public String getRewardToken(){
		// Preferences are the source of truth: the field is overwritten on every read and is null
		// when no token was ever saved.
		rewardToken = rootPrefs.getString(RW_TOKEN_KEY, null);
		return rewardToken;
	}

	public void setRewardToken(String token){
		this.rewardToken = token;
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putString(RW_TOKEN_KEY, token);
		editor.commit();
	}

	public int getTotalRWPoints(){
		totalPoints = rootPrefs.getInt(RW_TOTALPOINT_KEY, 0);
		return totalPoints;
	}

	public void setTotalRWPoints(int points){
		this.totalPoints = points;
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putInt(RW_TOTALPOINT_KEY, points);
		editor.commit();
	}

	public boolean getTutorialShown(){
		tutorialShown = rootPrefs.getBoolean(TUTORIAL_SHOWN, false);
		return tutorialShown;
	}

	public void setTutorialShown(boolean tutorialShown){
		this.tutorialShown = tutorialShown;
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putBoolean(TUTORIAL_SHOWN, this.tutorialShown);
		// Unlike most setters here, apply writes asynchronously, so the value may not be on disk
		// when this returns.
		editor.apply();
	}

	public void increaseLaunchCount() {
		// Reads the stored count and writes it back plus one; on first launch 0 becomes 1.
		int count = getLaunchCount() + 1;
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putInt("launch_count", count);
		editor.commit();
	}

	public int getLaunchCount() {
		return rootPrefs.getInt("launch_count", 0);
	}

	public void setNoRateOption() {
		SharedPreferences.Editor editor = rootPrefs.edit();
		// One-way: nothing in this class sets the flag back to false.
		editor.putBoolean("dontshowagain_rate", true);
		editor.commit();
	}

	public boolean getNotShowRateDlgFlag() {
		return rootPrefs.getBoolean("dontshowagain_rate", false);
	}

	public String getPopupSettingJson() {
		return popupSettings;
	}

	public void setPopupSettings(String popupSettingsJson) {
		popupSettings = popupSettingsJson;
	}

	public void setLocationInfo(final double latitude, final double longitude) {
		SharedPreferences.Editor editor = rootPrefs.edit();
		// The doubles are narrowed to float, so between 32 and 64 degrees the stored value is only
		// accurate to about 0.0000038 degrees.
		editor.putFloat("latitude", (float) latitude);
		editor.putFloat("longitude", (float) longitude);
		editor.apply();
	}

	public double getLatitude() {
		// Returns 0.0 when nothing was stored, which cannot be told apart from a real coordinate
		// of 0.
		return rootPrefs.getFloat("latitude", 0);
	}

	public double getLongitude() {
		return rootPrefs.getFloat("longitude", 0);
	}

	public void saveCountryCode(String code) {
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putString("country_code", code);
		editor.commit();
	}

	public String getCountryCode() {
		return rootPrefs.getString("country_code", "");
	}

	public void setInstallFlag() {
		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putBoolean(TAC_INSTALL, true);
		editor.commit();
	}

	public boolean getInstallFlag() {
		return rootPrefs.getBoolean(TAC_INSTALL, false);
	}

	public boolean isAnyConnectionAvailable() {
		// False before init, when no network is active, or when the active one is not connected;
		// this says nothing about whether a given server can be reached.
		if(context == null) return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isOnline = false;
        if (connectivityManager != null) {
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
			if(active != null && active.isConnected()) {
				isOnline = true;
			}
        }
        return isOnline;
	}

	/**
	 * Local states are pushed and popped at the end of the list; stored states are consumed from
	 * the front by removeStoredStackItem.
	 */
	public List<Integer> appLocalStateList = new ArrayList<>();
	public List<Integer> appStoredStateList = new ArrayList<>();
	/**
	 * Comma-separated mirror of appLocalStateList, the form written to preferences.
	 */
	private String strAppState = "";
	/**
	 * Defaults to false, which turns every stack method below into a no-op until a caller sets it.
	 */
	public boolean isAppStateMaintain = false;

	public void clearLocalStack() {
		if(!isAppStateMaintain) {
			return;
		}

		appLocalStateList.clear();
		strAppState = "";
		// Persists the empty string, so the saved copy is cleared along with the list.
		setLocalAppState(strAppState);
	}

	public void removeStoredStackItem() {
		if(!isAppStateMaintain) {
			return;
		}
		
		// The list must be non-empty: remove(0) on an empty list throws IndexOutOfBoundsException.
		appStoredStateList.remove(0);
	}

	public void removeLocalStackItem() {
		if(!isAppStateMaintain) {
			return;
		}

		// On an empty list the index is -1 and remove throws; otherwise the string is rebuilt from
		// the shortened list.
		appLocalStateList.remove(appLocalStateList.size() - 1);
		setLocalAppState(generateLocalStateString());
		Log.d("AppState", "removeLocalStackItem: " + strAppState);
	}

	public void addLocalStackItem(int state) {
		if(!isAppStateMaintain) {
			return;
		}
		// Appends to the existing string instead of rebuilding it, relying on it matching the
		// list: with [3,7] and "3,7", adding 5 gives "3,7,5".
		if(strAppState.isEmpty()) {
			strAppState = String.valueOf(state);
		}else {
			strAppState += "," + state;
		}
		
		appLocalStateList.add(state);
		setLocalAppState(strAppState);
		Log.d("AppState", "addLocalStackItem: " + strAppState);
	}

	public void updateLocalStackItem(int pos, int state) {
		if(!isAppStateMaintain) {
			return;
		}

		// pos must lie in 0..size-1 or set throws; the whole string is then rebuilt.
		appLocalStateList.set(pos, state);
		setLocalAppState(generateLocalStateString());
		Log.d("AppState", "updateLocalStackItem: " + strAppState);
	}

	/**
	 * Also assigns strAppState as a side effect, which is why the callers' log lines show the new
	 * value. Example: [1,4,2] yields "1,4,2"; an empty list yields "".
	 */
	private String generateLocalStateString() {
		strAppState = "";
		for(int i = 0; i < appLocalStateList.size(); i++) {
			if(i == 0) {
				strAppState = strAppState + String.valueOf(appLocalStateList.get(i));
			}else {
				strAppState = strAppState + "," + String.valueOf(appLocalStateList.get(i));
			}
		}

		return strAppState;
	}

	private void setLocalAppState(String state) {
		if(!isAppStateMaintain) {
			return;
		}

		SharedPreferences.Editor editor = rootPrefs.edit();
		editor.putString(AppConstants.COPY_APP_STATE_LIST, state);
		// Saved asynchronously with apply under the COPY_APP_STATE_LIST key.
		editor.apply();
	}

	public void getStoredAppState() {
		if(!isAppStateMaintain) {
			return;
		}
		
		// Values are appended without clearing the list first, so a second call duplicates them;
		// "2,5" adds 2 and 5, and a non-numeric token makes Integer.valueOf throw
		// NumberFormatException.
		String strState = rootPrefs.getString(AppConstants.APP_STATE_LIST, "");
		if(!strState.isEmpty()) {
			String[] array = strState.split(",");
			for(String state: array) {
				appStoredStateList.add(Integer.valueOf(state));
			}
		}
	}

	private String getAppCodeFromJson() throws JSONException {
		String json = loadJSONFromAsset();
		JSONObject jObject = new JSONObject(json);
		// getString throws JSONException when the key is missing, which getAppCodeParam turns into
		// null.
		return jObject.getString("application_id");
	}

	public String getAppVersionFromJson() {
		String json;
		String version;
		// Any failure, including a missing asset or key, falls back to DEFAULT_VERSION.
		try {
			json = loadJSONFromAsset();
			JSONObject jObject = new JSONObject(json);
			version = jObject.getString("json_version");
		}
		catch (Exception e) {
			e.printStackTrace();
			version = AppConstants.DEFAULT_VERSION;
		}
		return version;
	}

	public static String getAppBaseUrl(String version) {
		// For version "3" this gives BASE_URL + "/projects/%s/json-3-%s-LIVE.json", leaving two
		// placeholders for the caller's String.format.
		return AppConstants.BASE_URL + "/projects/%s/json-" + version + "-%s-"
				+ (isDemoMode() ? "STAGING" : "LIVE") + ".json";
	}

	private String loadJSONFromAsset() {
		String json = null;
		try {
			InputStream is = context.getAssets().open("tac_settings.json");
			// The buffer is sized from available() and filled with a single read, then decoded as
			// UTF-8; if opening or reading fails, null is returned.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
}
