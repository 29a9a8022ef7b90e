/*
 * Base for retained fragments holding a RecyclerView, which store the first visible row under
 * "mPos" when state is saved.
 */
package com.jalsario.premiumwallpapers.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class FancyGridFragment extends SherlockFragPlus {

	protected RecyclerView gv;
	protected int mPos = -1;
	
	protected FancyGridFragment(){
		setRetainInstance(true);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (gv != null) {
			// The cast requires the list to use a LinearLayoutManager or a subclass; with no list
			// yet, 0 is stored.
			mPos = ((LinearLayoutManager)gv.getLayoutManager()).findFirstVisibleItemPosition();
		} else {
			mPos = 0;
		}
		outState.putInt("mPos", mPos);
	}
	

}
