/*
 * Declares a public subclass of am that adds no members of its own.
 */
package com.jalsario.premiumwallpapers;

import com.jalsario.am;

public class Merge_UtilActivityExecuteTask_ extends am {
}
