/*
 * A horizontally scrolling row of radio buttons. add builds the buttons once the values are known,
 * and only then attaches this view as the group's listener. From then on, every change of choice
 * is passed to the listener set through setOnClickCategoryListener.
 */
package com.syrilor.KBar.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 电影筛选的一行单选按钮：“全部”(tag "-1")加上每个取值(tag 为该值)。
 */
public class CategoryView extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener {
	public interface OnClickCategoryListener {
		void click(RadioGroup group, int checkedId);
	}

	private RadioGroup group;
	private OnClickCategoryListener listener;

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		group = new RadioGroup(context);
		group.setOrientation(RadioGroup.HORIZONTAL);
		addView(group);
	}

	public void setOnClickCategoryListener(OnClickCategoryListener listener) {
		this.listener = listener;
	}

	public void add(List<String> list) {
		// The first button is checked before the group listener is attached, so this initial
		// choice is not reported.
		addButton("全部", "-1").setChecked(true);
		for (String value : list) {
			addButton(value, value);
		}
		group.setOnCheckedChangeListener(this);
	}

	private RadioButton addButton(String text, String tag) {
		RadioButton rb = new RadioButton(getContext());
		rb.setText(text);
		// The tag, not the text, carries the value; the two differ only for the first button,
		// whose tag is "-1".
		rb.setTag(tag);
		group.addView(rb);
		return rb;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The listener is called without a null check, so it must be set before the user can
		// change the choice.
		listener.click(group, checkedId);
	}
}
