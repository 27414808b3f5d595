// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry here serves:
// each row sits in a horizontal strip with its menu items after it; a sideways drag scrolls the strip open.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Rows jump open or shut through scrollTo, whereas the library's rows animate there with a
 * scroller.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private final int slop;
	private float downX, downY;
	private int downScroll;
	private boolean swiping;
	private Row touched, open;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		open = null;
		super.setAdapter(new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = (Row) convertView;
				View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
				if (row == null || row.getChildAt(0) != content) {
					row = new Row(content);
				}
				row.position = position;
				row.scrollTo(0, 0);
				return row;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a sideways drag on a row; true while the drag is a swipe. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			touched = position == INVALID_POSITION ? null : (Row) getChildAt(position - getFirstVisiblePosition());
			if (open != null && open != touched) {
				open.scrollTo(0, 0);
				open = null;
			}
			downScroll = touched == null ? 0 : touched.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			if (!swiping && touched != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touched.scrollTo(Math.max(0, Math.min(touched.menuWidth(), downScroll + (int) dx)), 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				// Here only whether the row is more than half open decides the outcome, whereas
				// the library also opens or closes a row on a fast fling, however short the drag.
				boolean opened = touched.getScrollX() > touched.menuWidth() / 2;
				touched.scrollTo(opened ? touched.menuWidth() : 0, 0);
				open = opened ? touched : null;
				return true;
			}
		}
		return false;
	}

	/** One row: its content as wide as the list, then the menu's items. */
	private class Row extends LinearLayout {

		int position;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			setBaselineAligned(false);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			final SwipeMenu menu = new SwipeMenu();
			if (creator != null) {
				creator.create(menu);
			}
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView view = new TextView(getContext());
				view.setText(item.title);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				view.setTextColor(item.titleColor);
				view.setBackground(item.background);
				view.setGravity(Gravity.CENTER);
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						scrollTo(0, 0);
						open = null;
						if (listener != null) {
							listener.onMenuItemClick(position, menu, index);
						}
					}
				});
				addView(view, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}

		int menuWidth() {
			int width = 0;
			for (int i = 1; i < getChildCount(); i++) {
				width += getChildAt(i).getLayoutParams().width;
			}
			return width;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content takes the list's width, pushing the menu past the right edge.
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				getChildAt(0).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
