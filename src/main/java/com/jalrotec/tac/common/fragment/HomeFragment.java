package com.jalrotec.tac.common.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.jalrotec.tac.AppStateListener;
import com.jalrotec.tac.home.HomeActivity;

/**
 * Base of every screen that HomeActivity shows. parentActivity is set in onAttach, so it can be used
 * from onCreate on.
 */
public abstract class HomeFragment extends Fragment implements AppStateListener {

	protected HomeActivity parentActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		parentActivity = (HomeActivity) context;
	}

	@Override
	public void onAppStateCall() {
	}
}
