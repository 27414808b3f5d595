/*
 * Sends a scrolling text line to the box. A tap first checks that the field is not empty and shows
 * a dialog if it is. Otherwise save() posts the text on a background thread to set_scroll_text on
 * port 2007. The result returns to the UI thread through the static Handler: a success dialog on
 * HTTP 200, and the shared network error message on any other status or on an exception.
 */
package com.syrilor.KBar.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syrilor.KBar.BaseActivity;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.utils.IHDUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubtitlesActivity extends BaseActivity {

	EditText edit_subtitles;
	Button subtitles;
	 private static Handler handler =new Handler();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtitles);
		edit_subtitles = (EditText)findViewById(R.id.edit_subtitles);
		subtitles = (Button)findViewById(R.id.subtitles);
		subtitles.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

		        final String info=edit_subtitles.getText().toString();
		        // getText().toString() does not return null here, so the length test is what
		        // rejects input. Text of only spaces passes and is sent.
		        if(info==null||info.length()==0){
		        	new SweetAlertDialog(SubtitlesActivity.this)
					.setTitleText("提示")
					.setContentText("额...您还没有输入字幕")
					.setConfirmText("知道了")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					})
					.show();
		        	 return ;
		        }
		      save(info);
			}
		});
		
	}
	
	private void save(final String info){
		// execute() blocks, and Android does not allow network calls on the main thread, so the
		// request runs on its own thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String ip = IHDApplication.getInstance().getIpurl();
					String url = "http://" + ip + ":2007/set_scroll_text";
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					// The body is the raw text encoded as UTF-8, not a form field.
					httppost.setEntity(new StringEntity(info.toString(),"UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					// Any status other than 200 is reported the same way as an exception.
					if (response.getStatusLine().getStatusCode() == 200) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								new SweetAlertDialog(SubtitlesActivity.this)
								.setTitleText("提示")
								.setContentText("恭喜你,滚动字幕已设置成功")
								.setConfirmText("知道了")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
									}
								})
								.show();
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
						    	IHDUtils.showNetErrorMessage();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {

						@Override
						public void run() {
					    	IHDUtils.showNetErrorMessage();
						}
					});
				}
			}
		}).start();
	}
	
	public void back(View v){
		finish();
	}
}
