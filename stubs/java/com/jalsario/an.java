/*
 * Stand-in for the outside class com.jalsario.an, which is not in the tree: an empty activity.
 * Its name hides what it is, so nothing is added to it.
 */
package com.jalsario;

import android.app.Activity;

public class an extends Activity {
}
