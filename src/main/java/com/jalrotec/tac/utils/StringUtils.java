package com.jalrotec.tac.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for the settings values: YouTube links, CSS sizes ("14px"), CSS borders
 * ("1px solid rgba(0,0,0,0.2)") and durations ("1.5s").
 */
public class StringUtils {

	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
	private static final Pattern PX_VALUE = Pattern.compile("(-?\\d+(\\.\\d+)?)\\s*px");
	private static final Pattern COLOR_VALUE = Pattern.compile("(rgba?\\([^)]*\\)|#[0-9a-fA-F]{6,8}|transparent)");

	/**
	 * "https://www.youtube.com/watch?v=ID", "https://youtu.be/ID", ".../embed/ID" or a bare ID give
	 * ID.
	 */
	public static String getVideoIDFromYouTubeLink(String link) {
		if (link == null) {
			return null;
		}
		String s = link.trim();
		String id = queryParam(s, "v");
		if (id == null) {
			int cut = pathStart(s, "youtu.be/");
			if (cut < 0) {
				cut = pathStart(s, "/embed/");
			}
			if (cut < 0) {
				cut = pathStart(s, "/v/");
			}
			id = cut >= 0 ? s.substring(cut) : s;
		}
		return stripTail(id);
	}

	/**
	 * "https://www.youtube.com/playlist?list=ID" (or any link with a list parameter) or a bare ID
	 * give ID.
	 */
	public static String getVideoListIDFromYouTubeLink(String link) {
		if (link == null) {
			return null;
		}
		String s = link.trim();
		String id = queryParam(s, "list");
		return stripTail(id != null ? id : s);
	}

	/**
	 * Treats the value as a CSS pixel, i.e. a density-independent pixel, and returns device
	 * pixels.
	 */
	public static int getDPsFromPixels(Context context, int pixels) {
		DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, metrics));
	}

	/**
	 * Same as getDPsFromPixels, with the system display metrics.
	 */
	public static int getDPfromPX(int pixels) {
		return getDPsFromPixels(null, pixels);
	}

	/**
	 * "1px solid rgba(0,0,0,0.2)" gives 1; no px value gives 0.
	 */
	public static int getHeightFromBorderBottom(String border) {
		if (border == null) {
			return 0;
		}
		Matcher m = PX_VALUE.matcher(border);
		return m.find() ? (int) Float.parseFloat(m.group(1)) : 0;
	}

	/**
	 * "1px solid rgba(0,0,0,0.2)" gives that colour; no colour gives transparent.
	 */
	public static int getColorFromBorderBottom(String border) {
		if (border == null) {
			return 0;
		}
		Matcher m = COLOR_VALUE.matcher(border);
		return m.find() ? ColorUtils.getARGBColorFromRGBA(m.group(1)) : 0;
	}

	/**
	 * "14px", "14" or 14.6 give 14; no number gives 0.
	 */
	public static int getRealValueFromPX(String value) {
		return (int) getNumber(value);
	}

	/**
	 * "1.5s", "1.5" give 1.5; "800ms" gives 0.8; no number gives 0.
	 */
	public static double getSecond(String duration) {
		double d = getNumber(duration);
		if (duration != null && duration.trim().toLowerCase(Locale.ROOT).endsWith("ms")) {
			d = d / 1000d;
		}
		return d;
	}

	public static String toUpperCase(String text) {
		return text == null ? null : text.toUpperCase(Locale.getDefault());
	}

	private static double getNumber(String value) {
		if (value == null) {
			return 0;
		}
		Matcher m = NUMBER.matcher(value);
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	private static String queryParam(String url, String name) {
		Matcher m = Pattern.compile("[?&]" + name + "=([^&#]+)").matcher(url);
		return m.find() ? m.group(1) : null;
	}

	private static int pathStart(String url, String marker) {
		int i = url.indexOf(marker);
		return i >= 0 ? i + marker.length() : -1;
	}

	private static String stripTail(String id) {
		int end = id.length();
		for (char c : new char[]{'?', '&', '#', '/'}) {
			int i = id.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return id.substring(0, end);
	}
}
