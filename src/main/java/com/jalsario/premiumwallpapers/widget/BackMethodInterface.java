package com.jalsario.premiumwallpapers.widget;

public interface BackMethodInterface {
  /**
   * Callback that DataReceiverAsync runs after saving fetched wallpapers; CoolWidget.UpdateService
   * implements it.
   */
  void updateUI();
}
