/*
 * Declares a public class with no members of its own, so all its behaviour comes from the class it
 * extends.
 */
package com.jalsario.premiumwallpapers;

import com.jalsario.ao;

public class TaskFullErrorReceiver extends ao {
}
