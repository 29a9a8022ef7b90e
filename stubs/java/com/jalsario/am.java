/*
 * Stand-in for the outside class com.jalsario.am, which is not in the tree: an empty activity.
 * Its name hides what it is, so nothing is added to it.
 */
package com.jalsario;

import android.app.Activity;

public class am extends Activity {
}
