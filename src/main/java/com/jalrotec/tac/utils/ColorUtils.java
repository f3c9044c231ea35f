package com.jalrotec.tac.utils;

import java.util.Locale;

/**
 * Turns the colour strings of the settings JSON into ARGB ints. Accepted: "rgba(r,g,b,a)" with a
 * in 0..1, "rgb(r,g,b)", "#RRGGBB", "#AARRGGBB" and "transparent". Anything else, including null,
 * gives opaque black, so a missing text colour stays readable.
 */
public class ColorUtils {

	public static final int DEFAULT_COLOR = 0xFF000000;

	public static int getARGBColorFromRGBA(String rgba) {
		if (rgba == null) {
			return DEFAULT_COLOR;
		}
		String s = rgba.trim().toLowerCase(Locale.ROOT);
		try {
			if (s.equals("transparent")) {
				return 0;
			}
			if (s.startsWith("#")) {
				String hex = s.substring(1);
				if (hex.length() == 6) {
					return (int) (0xFF000000L | Long.parseLong(hex, 16));
				}
				if (hex.length() == 8) {
					return (int) Long.parseLong(hex, 16);
				}
				return DEFAULT_COLOR;
			}
			if (s.startsWith("rgb")) {
				int open = s.indexOf('(');
				int close = s.indexOf(')');
				String[] parts = s.substring(open + 1, close < 0 ? s.length() : close).split(",");
				int r = clamp(Math.round(Float.parseFloat(parts[0].trim())));
				int g = clamp(Math.round(Float.parseFloat(parts[1].trim())));
				int b = clamp(Math.round(Float.parseFloat(parts[2].trim())));
				int a = 255;
				if (parts.length > 3) {
					float alpha = Float.parseFloat(parts[3].trim());
					// alpha is 0..1 in CSS; a value above 1 is taken as 0..255
					a = clamp(Math.round(alpha <= 1f ? alpha * 255f : alpha));
				}
				return (a << 24) | (r << 16) | (g << 8) | b;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return DEFAULT_COLOR;
	}

	/**
	 * Draws foreground over background ("source over") and returns the resulting colour.
	 */
	public static int composite(int foreground, int background) {
		int fa = foreground >>> 24;
		int ba = background >>> 24;
		int a = fa + ba * (255 - fa) / 255;
		if (a == 0) {
			return 0;
		}
		int r = compositeChannel((foreground >> 16) & 0xFF, fa, (background >> 16) & 0xFF, ba, a);
		int g = compositeChannel((foreground >> 8) & 0xFF, fa, (background >> 8) & 0xFF, ba, a);
		int b = compositeChannel(foreground & 0xFF, fa, background & 0xFF, ba, a);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static int compositeChannel(int fc, int fa, int bc, int ba, int a) {
		return clamp((fc * fa * 255 + bc * ba * (255 - fa)) / (a * 255));
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
