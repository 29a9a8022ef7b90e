/*
 * Turns reward broadcasts into stored flags: it checks the action, reads the "event" extra and
 * records either a closed-without-reward message state or a granted reward through RewardedInfo.
 */
package com.jalsario.premiumwallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsario.premiumwallpapers.rvpn.Constants;
import com.jalsario.premiumwallpapers.rvpn.RewardedInfo;

public class WallpaperReceiver extends BroadcastReceiver implements Constants{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, any other event value or a missing event extra is ignored.
        if(intent.getAction() != null && intent.getAction().equals("com.jalsario.premiumwallpapers.REWARD_MESSAGE")){
            String event = intent.getStringExtra("event");
            if(event != null && event.equals("on_close")){
                RewardedInfo.setErrorRewardedMessageState(context, true);
            } else if(event != null && event.equals("on_reward")){
                // Marks a reward as pending; SlideMenuFragment.onStart clears it with
                // setRewardedState(false) after granting it.
                RewardedInfo.setRewardedState(context, true);
            }
        }
    }
}
