package com.jalrotec.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.widget.TextView;

import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.constants.ServerConstants;
import com.jalrotec.tac.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app picker: an app built with the app-list code lists the apps and opens the one tapped. */
public class AppPickerTest extends AppTestBase {

	/** Gives AppCore assets whose tac_settings.json names the app-list code, as such a build ships. */
	@Before
	public void appListAsset() throws Exception {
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

	@Test
	public void listsTheAppsAndOpensTheOneTapped() {
		assertEquals(Arrays.asList("Drawer sample", "100001", "Tab sample", "100002"), visibleTexts());
		tap("Tab sample");
		waitFor(() -> followStartedActivity() instanceof HomeActivity, 15000);
		assertTrue(visibleTexts().toString(), visibleTexts().containsAll(Arrays.asList("Home", "Sections", "Quick Links")));
	}

	@Test
	public void unknownCodeIsRefusedWithAMessage() {
		((MainActivity) activity).checkVaildAppID("999999", true);
		TextView message = activity.findViewById(R.id.txt_message);
		waitFor(message::isShown, 10000);
		assertEquals(activity.getString(R.string.settings_failed, "999999"), message.getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
