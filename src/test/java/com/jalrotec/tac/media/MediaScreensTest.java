/*
 * Opens the drawer sample's media screens from its home screen and drawer, against the replacement
 * server. It checks a single video, a playlist list, a photo grid and the tutorial pager. For
 * failure paths, some tests rewrite a menu's value in AppCore's settings after the app has started
 * but before the menu opens, so the screen reads the changed value. The last test starts
 * YouTubeActivity directly with its two extras.
 */
package com.jalrotec.tac.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrotec.tac.AppTestBase;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.tutorial.TutorialActivity;
import com.jalrotec.tac.youtube.YouTubeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The media screens (types 2, 3, 7, 10) reached from the drawer sample's home screen and drawer. */
public class MediaScreensTest extends AppTestBase {

	private void startDrawerApp() {
		startApp(DRAWER_APP);
		// The home screen counts as ready once its "Photo Gallery" entry is visible. Every drawer
		// test waits for this first.
		waitFor(() -> visibleTexts().contains("Photo Gallery"), 20000);
	}

	private void openDrawerRow(String title) {
		activity.findViewById(R.id.btn_menu).performClick();
		// Gives the drawer time to open before tapping, so the row's title is on screen.
		settle(800);
		tap(title);
	}

	@Test
	public void singleVideoPlaysWithTheTitleFromTheDataApi() {
		startDrawerApp();
		tap("Match Highlights");
		assertTrue(activity instanceof YouTubeActivity);
		// The player area shows a play sign, the video id on the first line and the title from the
		// data API on the second.
		waitFor(() -> visibleTexts().contains("\u25B6 tacVideo004\nGame day highlights"), 10000);
	}

	@Test
	public void videoListShowsThePlaylistAndARowOpensItsVideo() {
		startDrawerApp();
		openDrawerRow("Videos");
		waitFor(() -> visibleTexts().contains("Behind the scenes"), 10000);
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// Waits for the third row's thumbnail to load, so images are fetched for rows below the
		// first.
		waitFor(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.img_thumbnail)).getDrawable() != null, 10000);
		tap("How rewards work");
		assertTrue(activity instanceof YouTubeActivity);
		waitFor(() -> visibleTexts().contains("\u25B6 tacVideo002\nHow rewards work"), 10000);
	}

	@Test
	public void photoAlbumShowsItsPhotosInAGrid() {
		startDrawerApp();
		tap("Photo Gallery");
		RecyclerView grid = activity.findViewById(R.id.recycler_view);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4, 10000);
		// The grid must both report four items and lay out four children, and the fourth child's
		// image must have loaded.
		waitFor(() -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(3).findViewById(R.id.imgView_picasa)).getDrawable() != null, 15000);
	}

	@Test
	public void tutorialPagesThroughImagesAndAVideoAndCloses() {
		startDrawerApp();
		openDrawerRow("How It Works");
		assertTrue(activity instanceof TutorialActivity);
		ViewPager pager = activity.findViewById(R.id.content_view);
		assertEquals(3, pager.getAdapter().getCount());
		// The first page's image must load before the test changes pages.
		waitFor(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.tutorialContentView)).getDrawable() != null, 15000);
		// The third page dot jumps straight to the video page.
		((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
		settle(500);
		assertTrue(visibleTexts().toString(), visibleTexts().contains("\u25B6 tacVideo003"));
		activity.findViewById(R.id.btn_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tutorialImageThatCantBeLoadedEndsTheProgress() {
		startDrawerApp();
		// Menu 105's value is replaced by a single image at a path the server does not have. The
		// tutorial must still hide its progress view.
		AppCore.getInstance().getAppSettings().findMenuWithID(105).value =
				"{\"media_data\":[{\"type\":\"1\",\"url\":\"" + server.origin() + "/static/img/missing.png\"}]}";
		openDrawerRow("How It Works");
		assertTrue(activity instanceof TutorialActivity);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
	}

	@Test
	public void unknownPlaylistEndsTheProgressWithAnEmptyList() {
		startDrawerApp();
		// With an unknown playlist in menu 102, the list must stop loading and keep an empty
		// adapter rather than stay in progress.
		AppCore.getInstance().getAppSettings().findMenuWithID(102).value = "https://www.youtube.com/playlist?list=PLmissing";
		openDrawerRow("Videos");
		waitFor(() -> activity.findViewById(R.id.progress_view).getVisibility() != View.VISIBLE, 10000);
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
	}

	@Test
	public void unknownVideoKeepsTheTitleItWasOpenedWith() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeActivity.class)
				.putExtra("video_url", "noSuchVideo").putExtra("video_title", "Opened title");
		activity = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
		// The activity gets time to ask for the video's data. Since nothing is found, the only
		// visible text is the id and the title from the intent.
		settle(1500);
		assertEquals(Collections.singletonList("\u25B6 noSuchVideo\nOpened title"), visibleTexts());
	}
}
