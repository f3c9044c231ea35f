/*
 * Checks the rules navigation rests on. A comma-separated menu path is saved under "CopyAppState"
 * and replayed on start. Stored click ids in appStoredStateList are replayed by the screen they
 * belong to. The update and rate popups show or stay away according to their settings. freshState
 * resets the shared AppCore before each test, and homeWithPopups rebuilds HomeActivity to see
 * which dialog it shows.
 */
package com.jalrotec.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.buttonMenu.ButtonMenuFragment;
import com.jalrotec.tac.contact.ContactFragment;
import com.jalrotec.tac.home.AnimPanelsFragment;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.rss.RssFeedFragment;
import com.jalrotec.tac.youtube.YouTubeListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The rules the navigation jobs rest on: the saved path, and when the prompts show. */
public class NavRulesTest extends AppTestBase {

	SharedPreferences prefs;

	@Before
	public void freshState() {
		// AppCore lives as long as the process, which here spans the tests.
		AppCore core = AppCore.getInstance();
		// Stored state from an earlier test would otherwise be replayed into this one.
		core.isAppStateMaintain = true;
		core.clearLocalStack();
		core.appStoredStateList.clear();
		// The file the app keeps its saved path in.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tac.application.settings", Context.MODE_PRIVATE);
	}

	Fragment top() {
		return ((HomeActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_layer);
	}

	@Test
	public void savedPathIsKeptAndReplayedDownToThePanelsClick() {
		// "201,2011" is a tab's menu id followed by the row opened inside it. The start replays
		// both, leaving the RSS screen with one back stack entry.
		prefs.edit().putString("CopyAppState", "201,2011").commit();
		startApp(TAB_APP);
		waitFor(() -> top() instanceof RssFeedFragment, 5000);
		assertEquals(1, ((HomeActivity) activity).getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("201,2011", prefs.getString("CopyAppState", ""));

		tap("Quick Links");
		tap("Contact Us");
		// New taps replace the saved path with the ids just opened.
		assertEquals("203,2033", prefs.getString("CopyAppState", ""));
	}

	@Test
	public void buttonMenuReplaysItsStoredClickThoughATabHostedOneIsMadeAfterIt() {
		startApp(TAB_APP);
		// The false instance is the one shown. The tab-hosted instance made after it must not take
		// the stored click away from it.
		Fragment menu = ButtonMenuFragment.Companion.newInstance(203, false);
		ButtonMenuFragment.Companion.newInstance(203, true);
		AppCore.getInstance().appStoredStateList.add(2033);
		((HomeActivity) activity).replaceFragment(menu, "BUTTON_MENU");
		settle(1000);
		assertTrue(top() instanceof ContactFragment);
	}

	@Test
	public void imageMenuReplaysTheStoredAreaByItsMenuNotItsPlace() {
		startApp(TAB_APP);
		// Reversing the areas moves 2043 to another place. The replay must still open it, so it
		// has to look the area up by menu id.
		Collections.reverse(AppCore.getInstance().getAppSettings().findMenuWithID(204).selectedAreaList);
		AppCore.getInstance().appStoredStateList.add(2043);
		tap("Stadium Map");
		settle(500);
		assertTrue(top() instanceof YouTubeListFragment);
	}

	@Test
	public void savedPathThatNoLongerResolvesIsDropped() {
		// 999 is no menu, so the start stays on the panels. The stored copy is cut down to "201"
		// and AppState is left empty.
		prefs.edit().putString("CopyAppState", "999,2011").commit();
		startApp(TAB_APP);
		assertTrue(top() instanceof AnimPanelsFragment);
		assertEquals("", prefs.getString("AppState", ""));
		assertEquals("201", prefs.getString("CopyAppState", ""));
	}

	@Test
	public void savedPathIsIgnoredWhenTheSettingsDoNotRememberIt() {
		// The drawer app's settings do not keep state, so a saved path is not replayed.
		prefs.edit().putString("CopyAppState", "110").commit();
		startApp(DRAWER_APP);
		assertTrue(top() instanceof AnimPanelsFragment);
	}

	/** HomeActivity opened again, as the launcher opens it, with these popups in the settings. */
	Dialog homeWithPopups(String popups) {
		AppCore.getInstance().setPopupSettings(popups);
		// Resetting first means getLatestDialog can only return a dialog this new activity made.
		ShadowDialog.reset();
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was built but is not showing counts as no prompt.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String update(double version) {
		return "{\"auto_upgrade_popup\":{\"title\":\"Update available\",\"message\":\"m\",\"isShow\":true,\"buttonName\":\"Update\","
				+ "\"application\":{\"android\":{\"version\":" + version + "}}}}";
	}

	static String rate(int uses) {
		return "{\"rate_popup\":{\"isShow\":true,\"uses_until_prompt\":" + uses + ",\"title\":\"Rate us\",\"message\":\"m\","
				+ "\"rateThisButton\":\"Rate\",\"cancelButton\":\"Never\",\"remindLaterButton\":\"Later\"}}";
	}

	@Test
	public void updatePromptShowsOnlyForAHigherVersionAndStaysUntilTheStoreOpens() {
		startApp(DRAWER_APP);
		// 5.4 is not above the installed version, so no prompt appears.
		assertEquals(null, homeWithPopups(update(5.4)));

		AlertDialog dialog = (AlertDialog) homeWithPopups(update(5.5));
		assertTrue(visibleTexts().contains("Update available"));
		// The negative button opens the store page of the app's package. The dialog stays up
		// afterwards, so the update cannot be dismissed.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.nga.uscgameday", store.getDataString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void ratePromptShowsEveryNthLaunchUntilTheUserSaysNever() {
		startApp(DRAWER_APP);
		// The first start counts as launch 1. With uses_until_prompt 2, launch 1 gets no prompt
		// and launch 2 does.
		assertEquals(1, AppCore.getInstance().getLaunchCount());
		assertEquals(null, homeWithPopups(rate(2)));
		AppCore.getInstance().increaseLaunchCount();

		AlertDialog dialog = (AlertDialog) homeWithPopups(rate(2));
		assertTrue(visibleTexts().contains("Rate us"));
		// After the neutral button the prompt does not return, even on a launch where the count
		// would allow it.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle(100);
		assertFalse(dialog.isShowing());
		assertEquals(null, homeWithPopups(rate(2)));
	}

	@Test
	public void updatePromptComparesAVersionNameWithTwoDots() {
		startApp(DRAWER_APP);
		Application app = RuntimeEnvironment.getApplication();
		// With "5.4.1" installed, 5.4 counts as no newer and 5.5 as newer, so a three-part version
		// name must compare correctly.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.4.1";
		assertEquals(null, homeWithPopups(update(5.4)));
		assertTrue(homeWithPopups(update(5.5)) != null);
	}
}
