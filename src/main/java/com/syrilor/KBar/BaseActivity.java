/*
 * Base for the app's activities, giving each the shared ImageLoader instance.
 */
package com.syrilor.KBar;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
