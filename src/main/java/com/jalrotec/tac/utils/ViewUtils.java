package com.jalrotec.tac.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

	/** Inflates a layout with no parent. */
	public static View loadLayout(Context context, int layoutRes) {
		return LayoutInflater.from(context).inflate(layoutRes, null);
	}
}
