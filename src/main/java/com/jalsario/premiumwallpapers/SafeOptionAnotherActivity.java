/*
 * Declares a public subclass of an that adds no members of its own.
 */
package com.jalsario.premiumwallpapers;

import com.jalsario.an;

public class SafeOptionAnotherActivity extends an {
}
