/*
 * Checks the notification-channel screen (menu type 6). Each switch is one channel row, a tap
 * sends the chosen channel names to the server's "channels" records, and the state is kept in the
 * Room table so a fresh start shows it again. At start, stored rows are matched to the menu's
 * channels by key: titles follow the menu, stored choices stay, and keys the menu no longer lists
 * are removed. Rebinding rows must keep each row's own title and stored choice.
 */
package com.jalrotec.tac.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.Switch;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotec.tac.AppTestBase;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.roomDb.AppDatabase;
import com.jalrotec.tac.roomDb.NotificationItem;
import com.jalrotec.tac.roomDb.NotificationItemDao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Type 6: the channel switches set push tags, are kept in Room and are saved to the server. */
public class NotificationChannelsTest extends AppTestBase {

	@Test
	public void switchesAreSavedToTheServerAndKeptAcrossRestarts() throws Exception {
		openChannels();
		// News and Scores start on, Tickets and Events off (default_subscription_status).
		assertEquals(Arrays.asList(true, true, false, false), switchStates());
		// Turning News off and Tickets on gives the state [off, on, on, off]. That makes two
		// saves, and the second one lists only the channels that are on.
		channelSwitch(0).performClick();
		channelSwitch(2).performClick();
		waitFor(() -> server.records("channels").size() == 2, 10000);
		JSONObject saved = server.records("channels").get(1);
		assertEquals(DRAWER_APP, saved.getString("app_id"));
		assertEquals("[Scores, Tickets]", saved.getString("select_channel"));

		// Restarting the app rebuilds the screen, so the states read afterwards come from the Room
		// table, not from the old views.
		openChannels();
		assertEquals(Arrays.asList(false, true, true, false), switchStates());
	}

	@Test
	public void startSyncKeepsStoredChoicesByNameAndDropsUnlistedChannels() {
		NotificationItemDao dao = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication()).NotificationItemDao();
		// Clears the table, then stores news under a stale title and an "old" key that the tab
		// app's menu does not have.
		dao.deleteAll();
		NotificationItem news = new NotificationItem("news", "NEWS");
		NotificationItem old = new NotificationItem("old", "Old");
		old.setEnabled(true);
		dao.insertAll(Arrays.asList(news, old));

		startApp(TAB_APP);
		List<String> rows = new ArrayList<>();
		for (NotificationItem item : dao.getAll()) rows.add(item.getChannel_key() + "/" + item.getChannel_name() + "=" + item.isEnabled());
		// After the start, news carries the menu title "News" and the stored off state. "old" is
		// gone, and the menu's other channels are added with their default states.
		assertEquals(Arrays.asList("news/News=false", "scores/Scores=true", "tickets/Tickets=false", "events/Events=false"), rows);
	}

	@Test
	public void rowsShowTheirOwnTitleAndTheStoredChoiceWhenRebound() throws Exception {
		startApp(DRAWER_APP);
		// a row without the optional description, and a channel whose own setting is off
		AppCore.getInstance().getAppSettings().findMenuWithID(104).valueList.set(3, "{\"key\":\"events\",\"value\":\"Events\",\"default_subscription_status\":0}");
		// This sets Tickets off on its own, and Events comes from a row changed to default 0. So
		// the rows start as [on, on, off, off] even though one of them has no description.
		AppCore.getInstance().setNotificationChannel("Tickets", false);
		((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
		tap("Notifications");
		assertTrue(visibleTexts().toString(), visibleTexts().contains("Events"));
		assertEquals(Arrays.asList(true, true, false, false), switchStates());

		channelSwitch(2).performClick();
		waitFor(() -> server.records("channels").size() == 1, 10000);
		assertEquals("[News, Scores, Tickets]", server.records("channels").get(0).getString("select_channel"));
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// Forcing a rebind must not mix up the rows. Tickets stays on after the tap, and the other
		// rows keep their states.
		list.getAdapter().notifyDataSetChanged();
		settle(300);
		assertEquals(Arrays.asList(true, true, true, false), switchStates());
	}

	/** Starts the drawer app, opens its drawer and taps the channel menu. */
	private void openChannels() {
		startApp(DRAWER_APP);
		((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
		tap("Notifications");
	}

	private Switch channelSwitch(int row) {
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// Row indexes are child positions in the RecyclerView, so the rows being read must be laid
		// out.
		return list.getChildAt(row).findViewById(R.id.switch_button);
	}

	private List<Boolean> switchStates() {
		List<Boolean> states = new ArrayList<>();
		// Reads exactly four rows, which matches the four channels both sample menus list.
		for (int i = 0; i < 4; i++) states.add(channelSwitch(i).isChecked());
		return states;
	}
}
