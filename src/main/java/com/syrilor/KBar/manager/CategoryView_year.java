/*
 * Adds nothing to CategoryView; a distinct type for one filter row.
 */
package com.syrilor.KBar.manager;

import android.content.Context;
import android.util.AttributeSet;

public class CategoryView_year extends CategoryView {
	public CategoryView_year(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
