/*
 * Shows this app's installed version name, read from the package manager, in a label.
 */
package com.syrilor.KBar.my;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrilor.KBar.BaseActivity;
import com.syrilor.KBar.R;

/**
 * 关于: 应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView textView_version = (TextView) findViewById(R.id.textView_version);
		// If the lookup throws NameNotFoundException, the label keeps its text from the layout and
		// the exception is only logged.
		try {
			textView_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void back(View v) {
		finish();
	}
}
