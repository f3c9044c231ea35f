package com.jalrotec.tac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.constants.ServerConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as a user does, from the launcher, against the replacement server of stubs/, and
 * follows it from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String DRAWER_APP = "100001", TAB_APP = "100002";
	protected static StubServer server;
	/** The activity on top: the last one started. */
	protected Activity activity;
	private Bitmap frame;
	private final Map<WebView, String> loadedPages = new WeakHashMap<>();
	/** false leaves page loads to the test, which then plays the page's callbacks itself. */
	protected boolean browserLoadsPages = true;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("tac.server", server.origin());
		}
	}

	@Before
	public void setUp() throws Exception {
		server.reset();
		server.setSample(null);
		// Android creates the manifest's content providers (Picasso's among them) as the app starts;
		// Robolectric only when one is first asked for.
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			app.getContentResolver().acquireContentProviderClient(provider.authority).close();
		}
	}

	/** Starts MainActivity, which loads the settings of app (the drawer or the tab sample), and waits for its next screen. */
	protected Activity startApp(String app) {
		server.setSample(app);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> followStartedActivity() != null && !(activity instanceof MainActivity), 15000);
		return activity;
	}

	/**
	 * Starts MainActivity as a build whose tac_settings.json names the app-list code does (AppCore gets
	 * such assets), and waits for the list of apps.
	 */
	protected void startWithAppList() throws Exception {
		File apk = File.createTempFile("applist", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/tac_settings.json"));
			zip.write(("{\"application_id\": \"" + ServerConstants.APP_LIST_CODE + "\", \"json_version\": \"1.0\"}").getBytes(StandardCharsets.UTF_8));
		}
		AssetManager assets = AssetManager.class.getConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
		AppCore.getInstance().init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> visibleTexts().contains("Tab sample"), 10000);
	}

	/** Builds the activity the current one last started, if any, and makes it current. */
	protected Activity followStartedActivity() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
			}
			catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		return activity;
	}

	/** Runs the main looper until the condition holds, letting background work (network, images) go on. */
	protected void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// the app's clock moves with the real one, so animations and delayed posts run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawFrame();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Draws the current screen as Android does each frame, which moves scrolls and slides (the drawer's) on. */
	private void drawFrame() {
		if (activity == null || activity.getWindow() == null) return;
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		root.draw(new Canvas(frame));
		finishPageLoads(root);
	}

	/** Robolectric's WebView loads nothing: tell each page's client that the page it was given has loaded. */
	private void finishPageLoads(View view) {
		if (view instanceof WebView && browserLoadsPages) {
			WebView web = (WebView) view;
			String url = shadowOf(web).getLastLoadedUrl();
			WebViewClient client = shadowOf(web).getWebViewClient();
			if (url != null && client != null && !url.equals(loadedPages.put(web, url))) {
				client.onPageStarted(web, url, null);
				client.onPageFinished(web, url);
			}
		}
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) finishPageLoads(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Lets the app settle for a while: pending network answers and images arrive. */
	protected void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	/** Waits until no progress overlay shows and the texts on the screen have stayed the same for a second. */
	protected void settleScreen() {
		final List<String>[] last = new List[]{visibleTexts()};
		final long[] since = {System.currentTimeMillis()};
		waitFor(() -> {
			List<String> now = visibleTexts();
			if (!now.equals(last[0]) || showing(R.id.progress_view) || showing(R.id.progress)) {
				last[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 1000;
		}, 30000);
	}

	private boolean showing(int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	/** The texts shown on the current screen and in an open dialog, in layout order. */
	protected List<String> visibleTexts() {
		return visibleTexts(false);
	}

	/** As visibleTexts, leaving out views outside the window (the pages beside a pager's current one). */
	protected List<String> visibleTexts(boolean onScreenOnly) {
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts, onScreenOnly);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) collectTexts(dialog.getWindow().getDecorView(), texts, onScreenOnly);
		return texts;
	}

	/** The texts of the visible views inside root (which may itself lie in a hidden drawer). */
	protected static List<String> textsIn(View root) {
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts, false);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts, boolean onScreenOnly) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (onScreenOnly && !view.getGlobalVisibleRect(new Rect())) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!coveredByLaterSibling(group, i)) collectTexts(group.getChildAt(i), texts, onScreenOnly);
			}
		}
	}

	/** A screen pushed on top (a shown sibling drawn later, with a background) hides the one below. */
	private static boolean coveredByLaterSibling(ViewGroup group, int index) {
		View child = group.getChildAt(index);
		for (int j = index + 1; j < group.getChildCount(); j++) {
			View top = group.getChildAt(j);
			if (top.getVisibility() == View.VISIBLE && top.getBackground() != null && top.getWidth() > 0
					&& top.getLeft() <= child.getLeft() && top.getTop() <= child.getTop()
					&& top.getRight() >= child.getRight() && top.getBottom() >= child.getBottom()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Taps the visible view that shows this text (a drawer row, a tab, a list row, a button), as a
	 * user does, then follows a started activity and lets the screen settle.
	 */
	protected void tap(String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		View menuButton = activity.findViewById(R.id.btn_menu);
		if (view == null && menuButton != null && menuButton.isShown()) {
			// not on the screen: look in the side drawer, which the header's menu button opens
			menuButton.performClick();
			settle(500);
			view = findText(activity.getWindow().getDecorView(), text);
		}
		if (view == null) throw new AssertionError("nothing shows \"" + text + "\" in " + visibleTexts());
		while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
		view.performClick();
		settle(300);
		followStartedActivity();
		settleScreen();
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
