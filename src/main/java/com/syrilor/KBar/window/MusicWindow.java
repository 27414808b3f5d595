/*
 * Builds a popup menu from the music_window layout with the current music name as its title and
 * six image buttons. All six buttons report to the single listener the caller supplies, which must
 * branch on view id. The popup closes from its own cancel button or from a finger lifted above the
 * menu panel. Building the window does not display it.
 */
package com.syrilor.KBar.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;

public class MusicWindow extends PopupWindow {

	private Button btn_cancel,names;
	private ImageButton diange,chage,shoucang,geshou,shanchu,lunbo;
	public View mMenuView;

	public MusicWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.music_window, null);
		diange = (ImageButton) mMenuView.findViewById(R.id.diange);
		chage = (ImageButton) mMenuView.findViewById(R.id.chage);
		shoucang = (ImageButton) mMenuView.findViewById(R.id.shoucang);
		geshou = (ImageButton) mMenuView.findViewById(R.id.geshou);
		shanchu = (ImageButton) mMenuView.findViewById(R.id.shanchu);
		lunbo = (ImageButton) mMenuView.findViewById(R.id.lunbo);
		names = (Button) mMenuView.findViewById(R.id.names);
		
		// The name is copied into the button when the window is built; if the current music
		// changes afterwards, this window still shows the old text.
		String music = IHDApplication.getInstance().getMusic();
		names.setText(music);
		
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		diange.setOnClickListener(itemsOnClick);
		chage.setOnClickListener(itemsOnClick);
		shoucang.setOnClickListener(itemsOnClick);
		geshou.setOnClickListener(itemsOnClick);
		shanchu.setOnClickListener(itemsOnClick);
		lunbo.setOnClickListener(itemsOnClick);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Dismissal happens only on ACTION_UP and only above pop_layout's top edge. With
				// the top at 400, a release at y=150 dismisses, and a release at y=450 inside the
				// panel does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch on the content view is reported as handled, so nothing beneath it
				// receives these events.
				return true;
			}
		});

	}
}
