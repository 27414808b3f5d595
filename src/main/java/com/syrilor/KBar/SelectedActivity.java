/*
 * Hosts two tabs, selected songs and downloads, in one content container. Fragments are created
 * the first time a tab is chosen and afterwards only hidden or shown. setTabSelection resets both
 * tab headers, hides every existing fragment, adds or shows the chosen one, and commits everything
 * in one transaction. For the download tab, the box string held by the application picks
 * DownloadplusFragment for four listed box identifiers and DownloadFragment otherwise.
 */
package com.syrilor.KBar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 已选页面
 */
public class SelectedActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * 已选
	 */
	private View selectedLayout;
	/**
	 * 下载
	 */
	private View downloadLayout;

	/**
	 *已选图片背景
	 */
	private RelativeLayout selected;

	/**
	 *下载图片背景
	 */
	private RelativeLayout download;
	private TextView stextview_selected;
	private TextView textview_download;
	/**
	 * 用于对Fragment进行管理
	 */
	private FragmentManager fragmentManager;

	/**
	 * Kept across tab switches so each fragment's state survives. Only one of the two download
	 * fragments is used on a given box.
	 */
	private DownloadFragment downloadFragment;
	private DownloadplusFragment downloadplusFragment;

	private SelectedFragment selectedFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected);
		initViews();
		fragmentManager = getSupportFragmentManager();
		// Fragments restored after a recreation (e.g. a rotation) are taken back by their tags.
		selectedFragment = (SelectedFragment) fragmentManager.findFragmentByTag("selected");
		downloadFragment = (DownloadFragment) fragmentManager.findFragmentByTag("download");
		downloadplusFragment = (DownloadplusFragment) fragmentManager.findFragmentByTag("downloadplus");
		// Every creation opens on the selected tab.
		setTabSelection(0);
		
		
	}
	private void initViews() {
		// Both tab containers are cast to RelativeLayout, so the layout must declare them as such.
		selectedLayout = (RelativeLayout) findViewById(R.id.selectedLayout);
		downloadLayout = (RelativeLayout) findViewById(R.id.downloadLayout);
		selected = (RelativeLayout) findViewById(R.id.selected);
		download = (RelativeLayout) findViewById(R.id.download);
		stextview_selected = (TextView) findViewById(R.id.stextview_elected);
		textview_download = (TextView) findViewById(R.id.textview_download);
		selectedLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Any other view id does nothing.
		switch (v.getId()) {
		case R.id.selectedLayout:
			// 当点击了已选tab时，选中第1个tab
			setTabSelection(0);
			break;
		case R.id.downloadLayout:
			// 当点击了下载tab时，选中第2个tab
			setTabSelection(1);
			break;
			default:
				break;
			}
		}
		/**
		 * 根据传入的index参数来设置选中的tab页。
		 * 
		 * @param index
		 *            每个tab页对应的下标。0表示已选，1表示下载。
		 */
		private void setTabSelection(int index) {
			// 每次选中之前先清楚掉上次的选中状态
			clearSelection();
			// 开启一个Fragment事务
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
			hideFragments(transaction);
			// An index other than 0 or 1 leaves both headers unselected and all fragments hidden,
			// and still commits.
			switch (index) {
			case 0:
				selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.yixuan_selected));
				stextview_selected.setTextColor(getResources().getColor(R.color.text_color_black));
				if (selectedFragment == null) {
					selectedFragment = new SelectedFragment();
					transaction.add(R.id.contents, selectedFragment, "selected");
				} else {
					transaction.show(selectedFragment);
				}
				break;
			case 1:
				//判断盒子类型
				if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))){
					download.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiazai_selected));
					textview_download.setTextColor(getResources().getColor(R.color.text_color_black));
					if (downloadplusFragment == null) {
						downloadplusFragment = new DownloadplusFragment();
						transaction.add(R.id.contents, downloadplusFragment, "downloadplus");
					} else {
						transaction.show(downloadplusFragment);
					}
				}else if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))){
					download.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiazai_selected));
					textview_download.setTextColor(getResources().getColor(R.color.text_color_black));
					if (downloadplusFragment == null) {
						downloadplusFragment = new DownloadplusFragment();
						transaction.add(R.id.contents, downloadplusFragment, "downloadplus");
					} else {
						transaction.show(downloadplusFragment);
					}
				}else{
					download.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiazai_selected));
					textview_download.setTextColor(getResources().getColor(R.color.text_color_black));
					if (downloadFragment == null) {
						downloadFragment = new DownloadFragment();
						transaction.add(R.id.contents, downloadFragment, "download");
					} else {
						transaction.show(downloadFragment);
					}
				}
				break;
			}
			// Hide, show and add are applied together, so only the chosen fragment is visible once
			// the commit runs.
			transaction.commit();
		}
		private void clearSelection() {
			// Resets both tab headers to their unselected look before setTabSelection highlights
			// one.
			selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.yixuan));
			download.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiazai));
			stextview_selected.setTextColor(getResources().getColor(R.color.main_ye));
			textview_download.setTextColor(getResources().getColor(R.color.main_ye));
		}
		/**
		 * 将所有的Fragment都置为隐藏状态。
		 * 
		 * @param transaction
		 *            用于对Fragment执行操作的事务
		 */
		private void hideFragments(FragmentTransaction transaction) {
			// Fragments not yet created are skipped, so this is safe to call before either tab has
			// been opened.
			if (selectedFragment != null) {
				transaction.hide(selectedFragment);
			}
			if (downloadplusFragment != null) {
				transaction.hide(downloadplusFragment);
			}
			if (downloadFragment != null) {
				transaction.hide(downloadFragment);
			}
		}
		public void back(View v) {
			// Finishes without touching the fragments. They go away with the activity.
			finish();
		}
}
