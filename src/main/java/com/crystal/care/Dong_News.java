/*
 * Declares an activity with no behaviour beyond the platform Activity.
 */
package com.crystal.care;

import android.app.Activity;

public class Dong_News extends Activity {}
