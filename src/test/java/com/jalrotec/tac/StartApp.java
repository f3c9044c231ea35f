package com.jalrotec.tac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not a test): starts the replacement server and the app from its
 * launcher, opens the menus named in -Dtac.menu (titles joined by " > ") as a user taps them, prints
 * the texts on the screen and saves it as target/screen.png. -Dtac.sample=tab serves the tab sample.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		startApp("tab".equals(System.getProperty("tac.sample")) ? TAB_APP : DRAWER_APP);
		settleScreen();
		String menus = System.getProperty("tac.menu", "");
		for (String title : menus.split(" > ")) {
			if (!title.trim().isEmpty()) tap(title.trim());
		}
		System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
		for (String text : visibleTexts()) System.out.println("  " + text);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screen saved to " + png.getAbsolutePath());
	}
}
