/*
 * Each test starts from MainActivity showing the stub server's app list. One taps an entry and
 * expects HomeActivity with that sample's menu texts. The other passes checkValidAppID an unknown
 * code and expects the failure message with no activity started.
 */
package com.jalrotec.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.jalrotec.tac.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The app picker: an app built with the app-list code lists the apps and opens the one tapped. */
public class AppPickerTest extends AppTestBase {

	@Before
	public void startWithTheAppListCode() throws Exception {
		startWithAppList();
	}

	@Test
	public void listsTheAppsAndOpensTheOneTapped() {
		assertEquals(Arrays.asList("Drawer sample", "100001", "Tab sample", "100002"), visibleTexts());
		tap("Tab sample");
		// followStartedActivity builds any newly started activity on each poll, so the loop ends
		// once HomeActivity has become current.
		waitFor(() -> followStartedActivity() instanceof HomeActivity, 15000);
		assertTrue(visibleTexts().toString(), visibleTexts().containsAll(Arrays.asList("Home", "Sections", "Quick Links")));
	}

	@Test
	public void unknownCodeIsRefusedWithAMessage() {
		((MainActivity) activity).checkValidAppID("999999", true);
		TextView message = activity.findViewById(R.id.txt_message);
		waitFor(message::isShown, 10000);
		assertEquals(activity.getString(R.string.settings_failed, "999999"), message.getText().toString());
		// No intent is queued, so the refused code never left the picker.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
