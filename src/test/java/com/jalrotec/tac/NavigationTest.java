package com.jalrotec.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.Tracker;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.app.CoreApplication;
import com.jalrotec.tac.buttonMenu.ButtonMenuFragment;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.contact.ContactFragment;
import com.jalrotec.tac.home.AnimPanelAdapter;
import com.jalrotec.tac.home.AnimPanelsFragment;
import com.jalrotec.tac.home.AnimatedPanelItemView;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.imageMenu.ImageMenuFragment;
import com.jalrotec.tac.menu.MenuListFragment;
import com.jalrotec.tac.menu.SideMenuItemView;
import com.jalrotec.tac.notification.NotificationListFragment;
import com.jalrotec.tac.reward.RequestQueueSingleton;
import com.jalrotec.tac.reward.RewardLoginFragment;
import com.jalrotec.tac.rss.RssFeedFragment;
import com.jalrotec.tac.subTabMenu.ImagesRunnable;
import com.jalrotec.tac.subTabMenu.ImagesTarget;
import com.jalrotec.tac.subTabMenu.TabMenuFragment;
import com.jalrotec.tac.web.WebViewFragment;
import com.jalrotec.tac.youtube.YouTubeActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The jobs, each from the launcher against the replacement server, as a user goes. */
public class NavigationTest extends AppTestBase {

	HomeActivity home() {
		return (HomeActivity) activity;
	}

	/** The screen on top of main_layer. */
	Fragment top() {
		return home().getSupportFragmentManager().findFragmentById(R.id.main_layer);
	}

	/** Lets the main looper's clock run on, so that animations (the drawer's) come to their end. */
	static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the drawer, as the header's menu button does, without the slide (no frames are drawn here). */
	void openDrawer() {
		((DrawerLayout) activity.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
		settle(200);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		settle(300);
		advance(1000);
	}

	SideMenuItemView row(String title) {
		ViewGroup rows = activity.findViewById(R.id.menu_form_container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			SideMenuItemView row = (SideMenuItemView) rows.getChildAt(i);
			if (title.equals(row.getMenuInfo().title)) return row;
		}
		throw new AssertionError("no drawer row " + title);
	}

	int textColor(View view, String text) {
		return ((TextView) find(view, text)).getCurrentTextColor();
	}

	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void drawerRowsAreStyledExpandInPlaceAndOpenTheirScreens() {
		startApp(DRAWER_APP);
		assertTrue(top() instanceof AnimPanelsFragment);
		openDrawer();
		int selected = AppCore.getInstance().getUiSettings().getSideMenu_main_selectedFontColor();
		assertEquals(selected, textColor(row("Home"), "Home"));
		assertEquals(View.GONE, row("About Us").getVisibility());

		tap("More");
		assertEquals(View.VISIBLE, row("About Us").getVisibility());
		tap("Links");
		assertTrue(top() instanceof MenuListFragment);
		assertEquals(AppCore.getInstance().getUiSettings().getSideMenu_sub_selectedFontColor(), textColor(row("Links"), "Links"));
		assertEquals(AppCore.getInstance().getUiSettings().getSideMenu_main_nonSelectedFontColor(), textColor(row("Home"), "Home"));

		tap("More");
		assertEquals(View.GONE, row("About Us").getVisibility());
	}

	@Test
	public void tabsOpenTheirScreensAndTheFifthListsTheRest() {
		startApp(TAB_APP);
		assertTrue(top() instanceof AnimPanelsFragment);
		tap("Latest News");
		tap("Sections");
		assertTrue(top() instanceof TabMenuFragment);
		assertEquals(0, home().getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
		assertTrue(find(activity.findViewById(R.id.tab_item_02), "Sections").isSelected());
		assertTrue(!find(activity.findViewById(R.id.tab_item_01), "Home").isSelected());

		View list = activity.findViewById(R.id.menu_list_layer);
		tap("More");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(visibleTexts().containsAll(List.of("Rewards", "Notifications", "More Links")));
		tap("More Links");
		assertEquals("More Links", ((TextView) activity.findViewById(R.id.menu_list_title)).getText().toString());
		assertTrue(visibleTexts().containsAll(List.of("About Us", "How It Works")));
		click(R.id.menu_list_top_back);
		assertTrue(visibleTexts().contains("Notifications"));

		tap("Notifications");
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(top() instanceof NotificationListFragment);
		assertTrue(find(activity.findViewById(R.id.tab_item_05), "More").isSelected());
	}

	@Test
	public void backArrowPopsPushedScreensAndProgressOverlayShows() {
		startApp(DRAWER_APP);
		View back = activity.findViewById(R.id.btn_back), menu = activity.findViewById(R.id.btn_menu);
		View progress = activity.findViewById(R.id.progress_view);
		assertEquals(View.GONE, progress.getVisibility());
		tap("Latest News");
		assertTrue(top() instanceof RssFeedFragment);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());

		click(R.id.btn_back);
		assertEquals(0, home().getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(top() instanceof AnimPanelsFragment);
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());

		home().showProgress(true);
		assertEquals(View.VISIBLE, progress.getVisibility());
		home().showProgress(false);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void lastOpenedSubTabIsOpenedAgainOnTheNextStart() {
		startApp(TAB_APP);
		tap("Sections");
		tap("Schedule");
		activity.finish();

		startApp(TAB_APP);
		settle(1500);
		assertTrue(top() instanceof TabMenuFragment);
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
		assertTrue(find(activity.findViewById(R.id.tab_item_02), "Sections").isSelected());
	}

	@Test
	public void animatedPanelsShowImagesTitlesArrowsAndOpenTheirMenus() {
		startApp(DRAWER_APP);
		ViewGroup panels = activity.findViewById(R.id.list_layout);
		assertEquals(home().mAppSettings.findMenuWithID(101).subMenuList.size(), panels.getChildCount());
		AnimatedPanelItemView panel = (AnimatedPanelItemView) panels.getChildAt(1);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Match Highlights", panel.txtItemName.getText().toString());
		assertNotNull(panel.imgViewContent.getDrawable());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.ic_detail).getVisibility());

		tap("Match Highlights");
		assertTrue(activity instanceof YouTubeActivity);
	}

	@Test
	public void listMenuOpensTheRowsMenu() {
		startApp(DRAWER_APP);
		openDrawer();
		tap("More");
		tap("Links");
		assertTrue(visibleTexts().containsAll(List.of("Team Site", "Season Guide (PDF)")));
		tap("Team Site");
		assertTrue(top() instanceof WebViewFragment);
		assertEquals(1, home().getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void subTabMenuShowsPagesAndChangesItsHeaderImages() {
		startApp(TAB_APP);
		tap("Sections");
		TabMenuFragment tabs = (TabMenuFragment) top();
		assertTrue(visibleTexts().containsAll(List.of("News", "Videos", "Schedule")));
		tap("Videos");
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

		waitFor(() -> ((ImageView) ((ImageSwitcher) activity.findViewById(R.id.img_top_tab)).getCurrentView()).getDrawable() != null, 15000);
		int shown = tabs.getImageDisplayPosition();
		advance(4000);
		// the slideshow wraps round after the last image
		assertEquals(shown % tabs.getCurrentMenu().tabMenuTopImagesList.size() + 1, tabs.getImageDisplayPosition());
	}

	@Test
	public void imageMenuAreaOpensItsMenu() {
		startApp(TAB_APP);
		tap("Stadium Map");
		assertTrue(top() instanceof ImageMenuFragment);
		waitFor(() -> activity.findViewById(R.id.constraint_main).findViewWithTag(2041) != null, 5000);
		activity.findViewById(R.id.constraint_main).findViewWithTag(2041).performClick();
		settle(500);
		assertTrue(top() instanceof WebViewFragment);
	}

	@Test
	public void buttonMenuShowsButtonsUnderItsHeaderAndOpensThem() {
		startApp(TAB_APP);
		tap("Quick Links");
		assertTrue(top() instanceof ButtonMenuFragment);
		assertTrue(visibleTexts().containsAll(List.of("Fan Form", "Season Guide", "Contact Us", "Highlights")));
		waitFor(() -> ((ImageView) ((ImageSwitcher) activity.findViewById(R.id.image_switcher_button_menu)).getCurrentView()).getDrawable() != null, 5000);
		tap("Contact Us");
		assertTrue(top() instanceof ContactFragment);
	}

	@Test
	public void openedMenusAreRecordedByTheServerAndSentAsScreenViews() throws Exception {
		startApp(TAB_APP);
		tap("Quick Links");
		waitFor(() -> server.records("analytics").stream().anyMatch(r -> r.optInt("item_id") == 203), 5000);
		JSONObject record = server.records("analytics").stream().filter(r -> r.optInt("item_id") == 203).findFirst().get();
		assertEquals(203, record.getInt("item_id"));
		assertEquals("Quick Links", record.getString("item_name"));
		assertEquals("menu", record.getString("item_type"));
		assertEquals(100002, record.getInt("app_id"));

		Tracker tracker = CoreApplication.getInstance().getDefaultTracker();
		assertEquals("Quick Links", tracker.sentHits.get(tracker.sentHits.size() - 1).get("&cd"));
	}

	// Home screen, drawer and tab navigation: replayed clicks, rebuilt panels, font threads, the reward settings answer

	@Test
	public void storedClickIsReplayedByPanelsAndByAListWhoseRowIsBelowTheScreen() {
		startApp(TAB_APP);
		List<Integer> stored = AppCore.getInstance().appStoredStateList;
		stored.clear();
		stored.add(2011);
		Fragment panels = AnimPanelsFragment.newInstance(201, false);
		AnimPanelsFragment.newInstance(201, true); // a sub-tab page made meanwhile
		home().addFragment(panels, "HOME_FRM");
		settleScreen();
		assertTrue(top() instanceof RssFeedFragment);

		Menu list = home().mAppSettings.findMenuWithID(207);
		for (int i = 0; i < 30; i++) {
			Menu row = new Menu();
			row.id = 9000 + i;
			row.title = "Row " + i;
			list.subMenuList.add(0, row);
		}
		stored.add(2071);
		Fragment rows = MenuListFragment.newInstance(207, false);
		MenuListFragment.newInstance(207, true);
		home().addFragment(rows, "MenuList_Frm");
		settleScreen();
		assertTrue(top() instanceof WebViewFragment);
	}

	@Test
	public void panelsAreBuiltAgainWithTheirViewAndProgressHidesWithNoPanels() {
		startApp(DRAWER_APP);
		settleScreen();
		FragmentManager fm = home().getSupportFragmentManager();
		Fragment panels = top();
		fm.beginTransaction().detach(panels).commitNow();
		fm.beginTransaction().attach(panels).commitNow();
		settleScreen();
		assertEquals(3, ((ViewGroup) panels.getView().findViewById(R.id.list_layout)).getChildCount());

		Menu empty = home().mAppSettings.findMenuWithID(101);
		empty.subMenuList = new ArrayList<>();
		home().menuActionInPage(empty);
		settle(500);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
	}

	@Test
	public void recycledPanelRowShowsItsNewItem() {
		startApp(DRAWER_APP);
		Menu menu = home().mAppSettings.findMenuWithID(101);
		AnimPanelAdapter adapter = new AnimPanelAdapter(activity, menu.subMenuList);
		adapter.setUIParams(menu.kbSettings);
		adapter.setDimension(1080);
		ListView parent = new ListView(activity);
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("Match Highlights", ((TextView) row.findViewById(R.id.txt_itemName)).getText().toString());
	}

	/** The live threads that fonts are requested on. */
	static long fontThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("fonts")).count();
	}

	@Test
	public void drawerRowsPanelsListRowsAndTabsStartNoNewFontThreadsWhenBuiltAgain() {
		startApp(DRAWER_APP);
		startApp(TAB_APP);
		tap("More");
		long threads = fontThreads();
		startApp(DRAWER_APP);
		startApp(TAB_APP);
		tap("More");
		assertEquals(threads, fontThreads());
	}

	@Test
	public void rewardSettingsArrivingWhileTheAppIsAwayOpenTheRewardScreen() {
		startApp(DRAWER_APP);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		settleScreen();
		home().processSideMenuAction(home().mAppSettings.findMenuWithID(107));
		controller.pause().saveInstanceState(new Bundle()).stop();
		waitFor(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE, 10000);
		controller.start().resume();
		settleScreen();
		assertTrue(top() instanceof RewardLoginFragment);
	}

	@Test
	public void screenNamesKeepTheParentAfterARewardFlowOpenedInsideItIsLeft() {
		startApp(DRAWER_APP);
		tap("Quick Links");
		tap("Rewards Program");
		assertTrue(top() instanceof RewardLoginFragment);
		click(R.id.btn_back);
		tap("Fan Form");
		Tracker tracker = CoreApplication.getInstance().getDefaultTracker();
		assertEquals("Quick Links -> Fan Form", tracker.sentHits.get(tracker.sentHits.size() - 1).get("&cd"));
	}

	// Button, image and sub-tab menu screens: their layout, and leaving them while they still load

	@Test
	public void buttonMenuButtonsAllTakeTheTallestOnesHeight() {
		startApp(TAB_APP);
		home().mAppSettings.findMenuWithID(2032).title = "Season Guide\nwith every fixture";
		tap("Quick Links");
		ViewGroup buttons = activity.findViewById(R.id.recycler_button_menu);
		int tallest = buttons.getChildAt(1).findViewById(R.id.tv_button_menu_name).getHeight();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			assertEquals(tallest, buttons.getChildAt(i).findViewById(R.id.tv_button_menu_name).getHeight());
		}
	}

	@Test
	public void imageMenuAreasLieOverTheImageAsTheViewFitsIt() {
		startApp(TAB_APP);
		tap("Stadium Map");
		waitFor(() -> activity.findViewById(R.id.constraint_main).findViewWithTag(2041) != null, 5000);
		ImageView image = activity.findViewById(R.id.img_menu);
		RectF shown = new RectF(image.getDrawable().getBounds());
		image.getImageMatrix().mapRect(shown);
		View areas = (View) activity.findViewById(R.id.constraint_main).findViewWithTag(2041).getParent();
		assertEquals(shown.left, areas.getLeft(), 1);
		assertEquals(shown.top, areas.getTop(), 1);
		assertEquals(shown.width(), areas.getWidth(), 1);
		assertEquals(shown.height(), areas.getHeight(), 1);
	}

	@Test
	public void imageMenuLeftBeforeItsImageArrivesStaysLeft() {
		startApp(TAB_APP);
		Picasso.get().invalidate(server.origin() + "/static/img/imagemenu.png");
		// both taps within one step of the main thread, before the download can be handed back
		activity.findViewById(R.id.tab_item_04).performClick();
		home().getSupportFragmentManager().executePendingTransactions();
		Fragment left = top(); // held, as Picasso holds the screen's target weakly
		assertTrue(left instanceof ImageMenuFragment);
		activity.findViewById(R.id.tab_item_01).performClick();
		home().getSupportFragmentManager().executePendingTransactions();
		settle(2000);
		assertTrue(top() instanceof AnimPanelsFragment);
	}

	@Test
	public void subTabMenuLeftBeforeItsRewardSettingsOrHeaderImageArriveStaysLeft() {
		startApp(TAB_APP);
		RequestQueue queue = RequestQueueSingleton.getInstance(activity.getApplicationContext()).getRequestQueue();
		queue.stop(); // the reward settings request of the "Rewards Card" tab waits until the screen is left
		click(R.id.tab_item_02);
		TabMenuFragment tabs = (TabMenuFragment) top();
		click(R.id.tab_item_01);
		queue.start();
		settle(2000);
		new ImagesTarget(new ImagesRunnable(tabs)).onBitmapLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
		assertTrue(top() instanceof AnimPanelsFragment);
	}
}
