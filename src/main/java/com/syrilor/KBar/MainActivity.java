/*
 * Shows the main screen as a tab container with three tabs: home page, control and "my" screens,
 * each hosting its own activity behind a custom indicator view inflated from a tab layout.
 */
package com.syrilor.KBar;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.syrilor.KBar.control.ControlActivity;
import com.syrilor.KBar.my.MyActivity;

public class MainActivity extends TabActivity {

	private TabHost tabHost;
	View tabview1;
	View tabview2;
	View tabview3;
	View tabview4;
	/**
	 * Points to the most recently created MainActivity and is set in onCreate.
	 */
	public static MainActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		tabHost = this.getTabHost();

		tabview1 = LayoutInflater.from(this).inflate(R.layout.tab1, null);
		tabview2 = LayoutInflater.from(this).inflate(R.layout.tab2, null);
		tabview3 = LayoutInflater.from(this).inflate(R.layout.tab3, null);
		tabview4 = LayoutInflater.from(this).inflate(R.layout.tab4, null);

		// 首页
		tabHost.addTab(tabHost.newTabSpec("AA").setIndicator(tabview1)
				.setContent(new Intent(this, HomepageActivity.class)));
		// Tabs appear in addTab order, so control is the second tab and "my" is the third.
		tabHost.addTab(tabHost.newTabSpec("CC").setIndicator(tabview3)
				.setContent(new Intent(this, ControlActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("DD").setIndicator(tabview4)
				.setContent(new Intent(this, MyActivity.class)));
	}
}
