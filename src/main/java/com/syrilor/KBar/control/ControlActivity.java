/*
 * Remote-control screen: each of four buttons sends one fixed UDP command and shows the same
 * message, with no reply awaited.
 */
package com.syrilor.KBar.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.syrilor.KBar.R;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

/**
 * 遥控：切歌、重唱、暂停、伴唱。
 */
public class ControlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		bind(R.id.nextsong, "ID:015 LKNEXTSONG");
		bind(R.id.replaysong, "ID:016 LKREPLAYSONG");
		bind(R.id.pausesong, "ID:017 LKPAUSESONG");
		bind(R.id.switchtrack, "ID:018 LKSWITCHTRACK");
	}

	/**
	 * command is final so the listener can capture it; each call sets the listener on the view
	 * with that id, which must exist in activity_control.
	 */
	private void bind(int id, final String command) {
		findViewById(id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UdpHelper.send(command);
				IHDUtils.showMessage("操作成功");
			}
		});
	}
}
