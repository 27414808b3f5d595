/*
 * Builds the personal menu screen: each row opens another screen, and some rows change with the
 * box string held by IHDApplication. If that string contains one of four marker substrings, the
 * collection row opens CollectMusicActivity directly and the settings row opens
 * InstallplusActivity. Otherwise the collection row opens a keypad dialog that collects a 7 to 11
 * digit number, sends it over UDP and then opens the collection screen. onResume applies the same
 * check to show or hide the optional rows. A static flag, cleared by a delayed handler message,
 * makes two back presses within two seconds log out.
 */
package com.syrilor.KBar.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilor.KBar.CollectMusicActivity;
import com.syrilor.KBar.HistoryMusicActivity;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.RecordActivity;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

public class MyActivity extends Activity{
	/**
	 * Static, so it is shared by every instance of this activity; true means one back press has
	 * been seen and a second press within the delay will log out.
	 */
	private static boolean isExit = false;
	// Clears the double-back-to-exit flag once the delay has passed
	static Handler mHandlers = new Handler() {
        // Every message clears the flag, whatever its what-value; the only sender is onKeyDown,
        // which posts message 0 after 2000 ms.
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                isExit = false;
        };
    };
    /**
     * These row views are assigned in onCreate and read again in onResume, so onCreate must run
     * before onResume touches them.
     */
    LinearLayout layout_house;
	LinearLayout fankui_line;
	LinearLayout luyin_line;
	LinearLayout shebei_line;
	LinearLayout device_line;
	LinearLayout vipshangxian;
	LinearLayout layout_myvip;
	LinearLayout layout_mynews;
	LinearLayout layout_myfeedback;
	LinearLayout layout_device;
	/**
	 * Digits typed in the keypad dialog; AddTime reloads it from the stored account each time the
	 * dialog opens, and the confirm button sends it.
	 */
	private String pwdStr = "";
	/**
	 * Last digit pressed; it is appended to pwdStr as text, so value 0 adds the character "0".
	 */
	int value;
	/**
	 * Held as a field so that every keypad listener, each created in AddTime, can change the same
	 * confirm button's visibility.
	 */
	Button button_sure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_layout);
		
		LinearLayout layout_mycollect = (LinearLayout)findViewById(R.id.layout_mycollect);
		layout_mycollect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // getBox() is checked for null before contains() is called, so a missing box
				 // string goes to the keypad branch instead of throwing.
				 if(IHDApplication.getInstance().getBox()!=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))){
                	 final Intent intent = new Intent(MyActivity.this,CollectMusicActivity.class);
                	 // An empty number extra marks the direct path; the keypad path passes the
                	 // typed digits instead.
                	 intent.putExtra("number", "");
     				 startActivity(intent);
                 }else if (IHDApplication.getInstance().getBox() !=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
                	 final Intent intent = new Intent(MyActivity.this,CollectMusicActivity.class);
                	 intent.putExtra("number", "");
     				 startActivity(intent);
				}else{ 
					// No marker matched, or the box string is null, so the user must enter a
					// number before the collection screen opens.
					AddTime();
				}
			}
		});
		LinearLayout layout_myhistory = (LinearLayout)findViewById(R.id.layout_myhistory);
		layout_myhistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyActivity.this,HistoryMusicActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout layout_myrecord = (LinearLayout)findViewById(R.id.layout_myrecord);
		layout_myrecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyActivity.this,RecordActivity.class);
				startActivity(intent);
			}
		});
		
		layout_mynews = (LinearLayout)findViewById(R.id.layout_mynews);
		layout_mynews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyActivity.this,NewsActivity.class);
				startActivity(intent);
				
			}
		});
		layout_myfeedback = (LinearLayout)findViewById(R.id.layout_myfeedback);
		layout_myfeedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyActivity.this,FeedbackActivity.class);
				startActivity(intent);
			}
		});
		layout_myvip = (LinearLayout)findViewById(R.id.layout_myvip);
		layout_myvip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyActivity.this,MyvipActivity.class);
				startActivity(intent);
				
			}
		});
		
		LinearLayout layout_myinstall = (LinearLayout)findViewById(R.id.layout_myinstall);
		layout_myinstall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both marker groups open the same screen; only the else branch opens
				// InstallActivity.
				if(IHDApplication.getInstance().getBox()!=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))){	
					final Intent intent = new Intent(MyActivity.this,InstallplusActivity.class);
					startActivity(intent);
				}else if(IHDApplication.getInstance().getBox() !=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
					final Intent intent = new Intent(MyActivity.this,InstallplusActivity.class);
					startActivity(intent);
				}else{
					final Intent intent = new Intent(MyActivity.this,InstallActivity.class);
					startActivity(intent);
				}
				
				
			}
		});
		
		layout_house = (LinearLayout)findViewById(R.id.layout_house);
		layout_house.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyActivity.this,HouseActivity.class);
				startActivity(intent);
			}
		});

		layout_device = (LinearLayout)findViewById(R.id.layout_device);
		layout_device.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MyActivity.this,MyDeviceActivity.class);
				startActivity(intent);
			}
		});
		

	}
	
	
	/**
	 * Shows a keypad dialog sized from the screen width, wires ten digit buttons, a delete button
	 * and a confirm button to the shared pwdStr, then preloads the stored account. The confirm
	 * button is visible only while pwdStr holds at least seven characters.
	 */
	public void AddTime(){
		final Dialog dialogtime = new Dialog(MyActivity.this, R.style.CommonDialog);

		dialogtime.setContentView(R.layout.dialog_addtime);
		int mScreenWidth = IHDUtils.getScreenWidth(MyActivity.this);
		// Dialog width is four fifths of the screen in integer math; for a 1080 px screen, 1080 -
		// 216 = 864 px.
		int width = mScreenWidth - mScreenWidth / 5;
		
		TextView text_dialogtitle = (TextView)dialogtime.findViewById(R.id.text_dialogtitle);
		text_dialogtitle.setText("收藏账号(7-11)数字");
		// The width must be applied to the window after setContentView; the height follows the
		// content.
		dialogtime.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		LinearLayout Layout_first =(LinearLayout)dialogtime.findViewById(R.id.Layout_first);
		LinearLayout Layout_second =(LinearLayout)dialogtime.findViewById(R.id.Layout_second);
		LinearLayout Layout_third =(LinearLayout)dialogtime.findViewById(R.id.Layout_third);
		LinearLayout Layout_fourth =(LinearLayout)dialogtime.findViewById(R.id.Layout_fourth);
		LinearLayout Layout_fifth =(LinearLayout)dialogtime.findViewById(R.id.Layout_fifth);
		LinearLayout Layout_sixth =(LinearLayout)dialogtime.findViewById(R.id.Layout_sixth);
		final TextView edittext_newtime = (TextView)dialogtime.findViewById(R.id.edittext_newtime);
		//*************************线条的处理   以下     *************************** 
		ImageView hline_zero = (ImageView)dialogtime.findViewById(R.id.hline_zero);
		ImageView hline_one = (ImageView)dialogtime.findViewById(R.id.hline_one);
		ImageView hline_two = (ImageView)dialogtime.findViewById(R.id.hline_two);
		ImageView hline_three = (ImageView)dialogtime.findViewById(R.id.hline_three);
		
		ImageView sline_zero1 = (ImageView)dialogtime.findViewById(R.id.sline_zero1);
		LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams)sline_zero1.getLayoutParams();
		// Each vertical divider matches the height of a keypad row; with width 864 it is 216 px.
		linearParams_sline_zero1.height= width / 4;
		
		ImageView sline_zero2 = (ImageView)dialogtime.findViewById(R.id.sline_zero2);
		LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams)sline_zero2.getLayoutParams();
		linearParams_sline_zero2.height= width / 4;
		
		ImageView sline_zero3 = (ImageView)dialogtime.findViewById(R.id.sline_zero3);
		LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams)sline_zero3.getLayoutParams();
		linearParams_sline_zero3.height= width / 4;
		
		ImageView sline_zero4 = (ImageView)dialogtime.findViewById(R.id.sline_zero4);
		LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams)sline_zero4.getLayoutParams();
		linearParams_sline_zero4.height= width / 4;
		
		ImageView sline_zero5 = (ImageView)dialogtime.findViewById(R.id.sline_zero5);
		LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams)sline_zero5.getLayoutParams();
		linearParams_sline_zero5.height= width / 4;
		
		ImageView sline_zero6 = (ImageView)dialogtime.findViewById(R.id.sline_zero6);
		LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams)sline_zero6.getLayoutParams();
		linearParams_sline_zero6.height= width / 4;
		
		ImageView sline_zero7 = (ImageView)dialogtime.findViewById(R.id.sline_zero7);
		LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams)sline_zero7.getLayoutParams();
		linearParams_sline_zero7.height= width / 4;
		
		ImageView sline_zero8 = (ImageView)dialogtime.findViewById(R.id.sline_zero8);
		LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams)sline_zero8.getLayoutParams();
		linearParams_sline_zero8.height= width / 4;
		
		LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams)Layout_first.getLayoutParams();
		// The first row is shorter than the others: 864 / 6 = 144 px, while rows two to six are
		// 864 / 4 = 216 px.
		LayoutParams_first.height = width / 6;
		LinearLayout.LayoutParams LayoutParams_second =(LinearLayout.LayoutParams)Layout_second.getLayoutParams();
		LayoutParams_second.height= width / 4;
		// Integer division runs first, so 864 / 3 * 2 gives 288 * 2 = 576 px; a width not
		// divisible by 3 loses up to two pixels.
		LayoutParams_second.width = width /3*2 ;
		LayoutParams_second.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_third =(LinearLayout.LayoutParams)Layout_third.getLayoutParams();
		linearParams_third.height = width / 4;
		
		LinearLayout.LayoutParams LayoutParams_fourth =(LinearLayout.LayoutParams)Layout_fourth.getLayoutParams();
		LayoutParams_fourth.height= width / 4; 
		
		LinearLayout.LayoutParams linearParams_fifth  =(LinearLayout.LayoutParams)Layout_fifth.getLayoutParams();
		linearParams_fifth.height = width / 4;
		
		LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams)Layout_sixth.getLayoutParams();
		linearParams_sixth.height = width / 4;
		
		//已下四条线的处理
		
		
		LinearLayout.LayoutParams linearParams_hline_zero =(LinearLayout.LayoutParams)hline_zero.getLayoutParams();
		// The four horizontal dividers span the full dialog width and are centered.
		linearParams_hline_zero.width = width;
		linearParams_hline_zero.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_one =(LinearLayout.LayoutParams)hline_one.getLayoutParams();
		linearParams_hline_one.width = width;
		linearParams_hline_one.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_two =(LinearLayout.LayoutParams)hline_two.getLayoutParams();
		linearParams_hline_two.width = width;
		linearParams_hline_two.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_three  =(LinearLayout.LayoutParams)hline_three.getLayoutParams();
		linearParams_hline_three.width = width;
		linearParams_hline_three.gravity = Gravity.CENTER; 
		
		//*************************线条的处理******************************** 
		
		ImageButton img_back = (ImageButton)dialogtime.findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Deletes the last character; on an empty string nothing is removed, but
				// visibility is still recomputed.
				if(pwdStr.length() > 0){
					pwdStr = pwdStr.substring(0, pwdStr.length()-1);
					edittext_newtime.setText(pwdStr);
				}	
				// Deleting from 7 to 6 characters hides the confirm button again.
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
			}
		});
		 button_sure=(Button)dialogtime.findViewById(R.id.button_sure);
        // Hidden at the start; it is recomputed at the end of AddTime once the stored account has
        // been loaded.
        button_sure.setVisibility(View.INVISIBLE);
        button_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the UDP send and the new activity start, so it is
				// not left open behind the collection screen.
				dialogtime.dismiss();
				// The command is plain string concatenation; with pwdStr "1234567" the sent text
				// is "ID:061 LKSETCOLLECTNUMBER NUMBER:1234567".
				UdpHelper.send("ID:"+ "061 " + "LKSETCOLLECTNUMBER NUMBER:" + pwdStr);
				 final Intent intent = new Intent(MyActivity.this,CollectMusicActivity.class);
                 // Passes the typed digits so the collection screen receives the chosen number,
                 // unlike the direct path's empty extra.
                 intent.putExtra("number", pwdStr);
  				 startActivity(intent);
			}
		});
		Button button_one = (Button)dialogtime.findViewById(R.id.button_one);
		button_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 1;
				// Digits are appended only below 11 characters; at 11, a press changes nothing but
				// still refreshes the button and the text. If the preloaded account is already
				// longer than 11, presses add nothing until delete shortens it.
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				// Confirm shows from 7 characters up: at 6 digits it is hidden, and one more press
				// makes it visible.
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_two = (Button)dialogtime.findViewById(R.id.button_two);
		button_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 2;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_three = (Button)dialogtime.findViewById(R.id.button_three);
		button_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 3;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_four = (Button)dialogtime.findViewById(R.id.button_four);
		button_four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 4;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_five = (Button)dialogtime.findViewById(R.id.button_five);
		button_five.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 5;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_six = (Button)dialogtime.findViewById(R.id.button_six);
		button_six.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 6;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_seven = (Button)dialogtime.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 7;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_eight = (Button)dialogtime.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 8;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_nine = (Button)dialogtime.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 9;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_zero = (Button)dialogtime.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 0;
				if(pwdStr.length() < 11){
		        	pwdStr += value;
		        }
				if(pwdStr.length()>= 7){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
	
		// The dialog can be closed by tapping outside it, which leaves pwdStr as typed without
		// sending anything.
		dialogtime.setCanceledOnTouchOutside(true);
		dialogtime.show();
		// The account is read after show(), so the preloaded digits replace anything left in
		// pwdStr from an earlier dialog; a null account resets it to empty.
		if(IHDApplication.getInstance().getAccount() != null){
			pwdStr = IHDApplication.getInstance().getAccount();
			edittext_newtime.setText(pwdStr);
		}else{
			pwdStr = "";
			edittext_newtime.setText(pwdStr);
		}
		
		// Applies the same 7-character rule to the preloaded value, so a stored account of 7 or
		// more characters can be confirmed at once.
		if(pwdStr.length()>= 7){
			button_sure.setVisibility(View.VISIBLE);
		}else{
			button_sure.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	@Override
	protected void onResume() {
		// These divider rows are looked up again on every resume, and vipshangxian is shown or
		// hidden together with the optional rows below.
		device_line =(LinearLayout)findViewById(R.id.device_line);
		vipshangxian =  (LinearLayout)findViewById(R.id.vipshangxian);
		luyin_line  = (LinearLayout)findViewById(R.id.luyin_line);
		shebei_line = (LinearLayout)findViewById(R.id.shebei_line);
		fankui_line  = (LinearLayout)findViewById(R.id.fankui_line);
		// Re-evaluated on each resume, so a box string that changes while another screen is open
		// is reflected when the user returns.
		if(IHDApplication.getInstance().getBox()!=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))){
			layout_myvip.setVisibility(View.VISIBLE);
			vipshangxian.setVisibility(View.VISIBLE);
			layout_mynews.setVisibility(View.VISIBLE);
			layout_myfeedback.setVisibility(View.VISIBLE);
			layout_house.setVisibility(View.VISIBLE);
		}else if (IHDApplication.getInstance().getBox() !=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
			layout_myvip.setVisibility(View.VISIBLE);
			vipshangxian.setVisibility(View.VISIBLE);
			layout_mynews.setVisibility(View.VISIBLE);
			layout_myfeedback.setVisibility(View.VISIBLE);
			layout_house.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so hidden rows take no space and the remaining rows
			// close up.
			layout_myvip.setVisibility(View.GONE);
			vipshangxian.setVisibility(View.GONE);
			layout_mynews.setVisibility(View.GONE);
			layout_myfeedback.setVisibility(View.GONE);
			layout_house.setVisibility(View.GONE);
		}
		super.onResume();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the back key is handled here; any other key goes to the default Activity handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
	            //退出程序
				if (!isExit) {
					isExit = true;
					Toast.makeText(MyActivity.this, "再按一次退出k吧", Toast.LENGTH_SHORT)
							.show();
					mHandlers.sendEmptyMessageDelayed(0, 2000);
					return true;
				} else {
	                // Second press within the window: log out through the application object.
	                IHDApplication.getInstance().logout();
				}				

	            // After logout the back key is reported as not handled, and super.onKeyDown is not
	            // called for it.
	            return false;
	        }
	        return super.onKeyDown(keyCode, event);
	}
}
