/*
 * A feedback form with a suggestion field and a contact field. The button starts a background
 * thread that posts a form-style body to the feedback endpoint on port 2007. The outcome is shown
 * on the UI thread through the static Handler: a thank-you dialog on HTTP 200, and a server
 * message otherwise. The views are looked up in onActivityCreated, after onCreateView has inflated
 * the layout, so getView() is not null there.
 */
package com.syrilor.KBar.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.utils.IHDUtils;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SuggestionFragment extends Fragment{

	EditText edit_suggestion,edit_contactway;
	
	 /**
	  * The no-argument Handler binds to the Looper of the thread that initializes this class. The
	  * worker thread posts its dialogs and messages through it.
	  */
	 private static Handler handler =new Handler();
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.suggestion_layout, container, false);
		 return view;
	 }

	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  edit_suggestion=(EditText)getView().findViewById(R.id.edit_suggestion);
	  edit_contactway=(EditText)getView().findViewById(R.id.edit_contactway);
	   Button suggestion = (Button) getView().findViewById(R.id.suggestion);
	   suggestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				suggestion();
			}
			});
	 }

	 /**
	  * Neither field is checked for content, so empty values are sent as empty parameters.
	  */
	 private void suggestion(){
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String ip = IHDApplication.getInstance().getIpurl();
						String url = "http://" + ip + ":2007/feedback?";
					 String thissuggestion=edit_suggestion.getText().toString();
					 String thiscontactway=edit_contactway.getText().toString();
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(url);
						// Each value is URL-encoded so that '&' or '=' in the text cannot split
						// fields. For example, "a&b" is sent as "a%26b". The type is always 2.
						httppost.setEntity(new StringEntity("type=2&suggestion="+URLEncoder.encode(thissuggestion,"utf-8")+"&contactway="+URLEncoder.encode(thiscontactway,"utf-8") ,"UTF-8"));
						HttpResponse response = httpclient.execute(httppost);
						// A 200 reply shows a dialog; any other status or an exception says the box
						// was not reached.
						if (response.getStatusLine().getStatusCode() == 200) {
							handler.post(new Runnable() {

					    		@Override
					    		public void run() {                                      
					    			// The fragment may have been detached by the time this runs.
					    			if (getActivity() == null) {
					    				return;
					    			}
					    			new SweetAlertDialog(getActivity())
					    			.setTitleText("提示")
					    			.setContentText("提交成功,谢谢您宝贵的意见")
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
									IHDUtils.showMessage("未连接到服务器");
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								IHDUtils.showMessage("未连接到服务器");
							}
						});
					}
				}
			}).start();
		}
	 
}
