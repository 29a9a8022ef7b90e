package com.jalsario.premiumwallpapers.widget;

import com.jalsario.premiumwallpapers.OurApplication;

/**
 * Where the widget gets its list of new wallpapers.
 */
public class WidgetConfig {

  public static String getUrlUpdateWidget() {
    return OurApplication.getInstance().getServerConfig().getWidgetUrl();
  }
}
