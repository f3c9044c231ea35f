/*
 * Launches the app through MainActivity against the stub server and checks the home screen of both
 * sample apps. The drawer app lists its menus in the drawer and the tab app shows its tabs. A
 * stopped server leads to the settings_failed message instead.
 */
package com.jalrotec.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalrotec.tac.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.Arrays;

import stubserver.StubServer;

/** The start: the launcher loads the asset's app from the server and opens its home screen. */
public class LauncherTest extends AppTestBase {

	@Test
	public void drawerAppOpensHomeWithItsMenusInTheDrawer() {
		startApp(DRAWER_APP);
		assertTrue(activity instanceof HomeActivity);
		activity.findViewById(R.id.btn_menu).performClick();
		settleScreen();
		assertTrue(visibleTexts().toString(), visibleTexts().containsAll(Arrays.asList("Home", "Videos", "More", "Feedback Form")));
	}

	@Test
	public void tabAppOpensHomeWithItsTabs() {
		startApp(TAB_APP);
		settleScreen();
		assertTrue(activity instanceof HomeActivity);
		assertTrue(visibleTexts().toString(), visibleTexts().containsAll(Arrays.asList("Home", "Sections", "Quick Links", "Stadium Map")));
	}

	@Test
	public void serverDownTellsTheUser() throws Exception {
		// The port is kept so that the finally block restarts the server where the base class's
		// origin still points.
		int port = URI.create(server.origin()).getPort();
		server.stop();
		try {
			// The launcher is built here directly, so it meets the stopped server.
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			TextView message = activity.findViewById(R.id.txt_message);
			waitFor(message::isShown, 10000);
			// The message is the settings_failed string formatted with the app name it tried to
			// load.
			assertEquals(activity.getString(R.string.settings_failed, DRAWER_APP), message.getText().toString());
		}
		finally {
			server = StubServer.start(port);
		}
	}
}
