/*
 * A ViewPager subclass that adds no behaviour; its two constructors cover creation from code and
 * inflation from a layout with attributes.
 */
package com.syrilor.KBar.viewpagerfragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MainViewPager extends ViewPager {

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
