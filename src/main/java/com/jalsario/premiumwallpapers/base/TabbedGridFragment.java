package com.jalsario.premiumwallpapers.base;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.jalsario.premiumwallpapers.util.MyViewPager;

/**
 * This fragment extends fancy grid fragment by
 * adding swipeable tabbed pages
 */
public abstract class TabbedGridFragment extends FancyGridFragment implements ActionBar.TabListener{

    /**
     * List for grid views
     */
    protected RecyclerView gv2, gv3;

    /**
     * Saved positions of scroll for each grid
     */
    protected int mPos2 = -1, mPos3 = -1;

    /**
     * Custom viewpager which holds the tab pages
     */
    protected MyViewPager mPager = null;


    /**
     * Getter for mPager
     * @return returns ViewPager
     */
    public ViewPager getViewPager() {
    	return mPager;
    }


    /**
     * Save scroll positions to bundle
     *
     * @param outState bundle
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // A grid that has not been created saves position 0. The layout manager must be a
        // LinearLayoutManager, or the cast fails.
        if(null != gv2)
        	mPos2 = ((LinearLayoutManager) gv2.getLayoutManager()).findFirstVisibleItemPosition();
        else
        	mPos2 = 0;
        
        if(null != gv3)
        	mPos3 = ((LinearLayoutManager) gv3.getLayoutManager()).findFirstVisibleItemPosition();
        else
        	mPos3 = 0;
        
        // Code that restores these positions must read the same "mPos2" and "mPos3" keys.
        outState.putInt("mPos2", mPos2);
        outState.putInt("mPos3", mPos3);
    }    

    /**
     * Function that is called by tabs selection
     *
     * @param tab tab pressed
     */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the tab is selected, switch to the
		// corresponding page in the ViewPager.
		mPager.setCurrentItem(tab.getPosition());
		Logger.e("Tab was SELECTED");		
	}
	
	/**
	 * Unselect and reselect need no action, because page switching happens only in onTabSelected.
	 */
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
