/*
 * A CheckBox whose state can be set from code without firing its own change listener.
 */
package com.syrilor.KBar.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮: setCheckeds 只改状态, 不通知监听器
 */
public class UISwitchButton extends CheckBox {

	/**
	 * A copy of the listener is kept here because the superclass has no getter, and setCheckeds
	 * needs it to reattach the listener.
	 */
	private OnCheckedChangeListener listener;

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	public void setCheckeds(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}
}
