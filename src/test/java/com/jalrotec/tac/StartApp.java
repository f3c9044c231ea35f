package com.jalrotec.tac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not a test): starts the replacement server and the app from its
 * launcher, opens the menus named in -Dtac.menu (titles joined by " > ") as a user taps them, prints
 * the texts on the screen and saves it as target/screen.png. -Dtac.sample=tab serves the tab sample,
 * -Dtac.sample=list starts as a build with the app-list code, which lists the apps to choose from.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		String sample = System.getProperty("tac.sample", "drawer");
		if ("list".equals(sample)) startWithAppList();
		else startApp("tab".equals(sample) ? TAB_APP : DRAWER_APP);
		settleScreen();
		String menus = System.getProperty("tac.menu", "");
		for (String title : menus.split(" > ")) {
			if (!title.trim().isEmpty()) tap(title.trim());
		}
		System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
		for (String text : visibleTexts(true)) System.out.println("  " + text);
		printWebPages(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screen saved to " + png.getAbsolutePath());
	}

	/** Robolectric's WebView draws nothing, so name the page that each shown one was given. */
	private static void printWebPages(View view) {
		if (!view.isShown()) return;
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		if (at[0] < 0 || at[0] >= view.getRootView().getWidth()) return; // a pager's page beside the shown one
		if (view instanceof WebView) {
			ShadowWebView web = Shadows.shadowOf((WebView) view);
			String page = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
					: web.getLastLoadDataWithBaseURL() != null ? "HTML: " + web.getLastLoadDataWithBaseURL().data : null;
			System.out.println("  [web page] " + page);
		}
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printWebPages(((ViewGroup) view).getChildAt(i));
		}
	}
}
