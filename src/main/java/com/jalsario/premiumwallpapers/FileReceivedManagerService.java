/*
 * Declares a public subclass of aq that adds no members of its own.
 */
package com.jalsario.premiumwallpapers;

import com.jalsario.aq;

public class FileReceivedManagerService extends aq {
}
