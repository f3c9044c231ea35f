package com.jalrotec.tac.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.TextView;

public class FontUtils {

	/**
	 * Looks the font up on the worker handler and sets it on the text view on its own thread. A
	 * font file shipped as assets/fonts/&lt;name&gt;.ttf comes first, then a system family of that
	 * name (such as "serif" or "sans-serif-condensed"); an empty or unknown name leaves the view as it is.
	 */
	public static void requestDownload(final String fontName, final TextView target, final Context context, Handler workerHandler) {
		if (fontName == null || fontName.trim().isEmpty() || target == null || context == null) {
			return;
		}
		workerHandler.post(() -> {
			Typeface typeface;
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
			}
			catch (RuntimeException e) {
				typeface = Typeface.create(fontName, Typeface.NORMAL);
			}
			if (typeface != null && !typeface.equals(Typeface.DEFAULT)) {
				final Typeface found = typeface;
				target.post(() -> target.setTypeface(found));
			}
		});
	}
}
