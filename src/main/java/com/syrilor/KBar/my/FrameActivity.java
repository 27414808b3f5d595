/*
 * Hosts a two-page pager, with the frame-zoom fragment first and the frame-move fragment second,
 * and two tab layouts above it. onCreate measures the screen, wires the tabs and fills the
 * fragments list before it sets the adapter, because the adapter reads that list for its count and
 * pages. Tab clicks move the pager, and the page listener restyles the tabs and records the page
 * in currIndex. The adapter adds each fragment to the fragment manager with no container and
 * places the fragment's view in the pager itself.
 */
package com.syrilor.KBar.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilor.KBar.R;
import com.syrilor.KBar.viewpagerfragment.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class FrameActivity extends FragmentActivity {

	public MainViewPager viewPager;

	public List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;

	/**
	 * Last selected page; onPageSelected reads it to decide which tab to reset, then overwrites
	 * it.
	 */
	private int currIndex = 0;
	private int one;
	private int zero = 0;
	private int displayWidth;
	private int displayHeight;
	private LinearLayout linearLayout_tab1Layout,linearLayout_tab1Layout2;
	TextView textview_musicfeedback,suggestion;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);

		Display currDisplay = getWindowManager().getDefaultDisplay();
		displayWidth = currDisplay.getWidth();
		displayHeight = currDisplay.getHeight();

		// A quarter of the screen width, used as the slide distance between tabs; for example 1080
		// pixels gives 270.
		one = displayWidth / 4;

		initViews();

		// Page order matters: index 0 and 1 here match the indexes given to the two tab click
		// listeners.
		fragments.add(new FramezoomFragment());
		fragments.add(new FramemoveFragment());

		fragmentManager = getSupportFragmentManager();

		viewPager = (MainViewPager) findViewById(R.id.viewPager);
		// With only two pages, a limit of 2 keeps both page views in place while the other page is
		// shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Set last because instantiateItem needs fragmentManager and the filled fragments list.
		viewPager.setAdapter(new MyPagerAdapter());
	}


	public void initViews() {

		textview_musicfeedback = (TextView) findViewById(R.id.textview_musicfeedback);
		suggestion = (TextView) findViewById(R.id.suggestion);
		linearLayout_tab1Layout = (LinearLayout) findViewById(R.id.tab1Layout);
		linearLayout_tab1Layout2 = (LinearLayout) findViewById(R.id.tab1Layout2);
		linearLayout_tab1Layout.setOnClickListener(new MyOnClickListener(0));
		linearLayout_tab1Layout2.setOnClickListener(new MyOnClickListener(1));

	
	
		int[] location = new int[2];
		linearLayout_tab1Layout.getLocationInWindow(location);
		
	}

	private class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};


	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Each case gives the chosen tab its selected drawable, and resets the other tab only
			// when arriving from it, as recorded in currIndex.
			switch (arg0) {
			case 0:

				linearLayout_tab1Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.musicfeedback_selected));
				textview_musicfeedback.setTextColor(getResources().getColor(R.color.text_color_white));
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
					linearLayout_tab1Layout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.suggestion));
					suggestion.setTextColor(getResources().getColor(R.color.main_ye));
				}
				break;

			case 1:
				linearLayout_tab1Layout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.suggestion_selected));
				textview_musicfeedback.setTextColor(getResources().getColor(R.color.main_ye));
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
					linearLayout_tab1Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.musicfeedback));
					suggestion.setTextColor(getResources().getColor(R.color.text_color_white));
				}
				break;

			}
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(150);
		}

	}

	

	public void back(View view) {
		this.finish();
	}



	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the fragment's view as the page key, so a view matches its
			// key only by identity.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(fragments.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			// A fragment is added at most once, tagged with its class's simple name and with no
			// container, so the manager never places its view.
			if (!fragment.isAdded()) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				// Running the transaction now makes the fragment create its view at once;
				// otherwise getView() below would still be null.
				fragmentManager.executePendingTransactions();
			}
			// A view that already has a parent is left alone, since adding it to another ViewGroup
			// would throw.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			return fragment.getView();
		}
	}
}
