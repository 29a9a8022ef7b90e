/*
 * Base fragment that looks up the action bar and sliding menu from its host, which must be a
 * MainActivity for the casts to succeed. getAbar and getSMenu cache the first lookup made while
 * attached, while getAbarNew and getSMenuNew refetch whenever attached.
 */
package com.jalsario.premiumwallpapers.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalsario.premiumwallpapers.MainActivity;

public abstract class SherlockFragPlus extends Fragment {
	protected ActionBar abar = null;
	protected SlidingMenu sMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns null when the fragment is detached; the cache stays empty then, so a later call
	 * retries the lookup.
	 */
	protected ActionBar getAbar() {
		if (abar != null) 
			return abar;
		if(getActivity() != null){
			abar = ((MainActivity) getActivity()).getSupportActionBar();
			return abar;
		}
		return null;
	}

	protected SlidingMenu getSMenu() {
		if ( sMenu!= null) 
			return sMenu;
		if(getActivity() != null){
			sMenu = ((MainActivity) getActivity()).getSlidingMenu();
			return sMenu;
		}
		return null;
	}
	protected void getAbarNew(){
		if(getActivity() != null){
			abar = ((MainActivity) getActivity()).getSupportActionBar();
		}
	}
	
	protected void getSMenuNew(){
		if ( getActivity()!= null) 
			sMenu = ((MainActivity) getActivity()).getSlidingMenu();
	}
}
