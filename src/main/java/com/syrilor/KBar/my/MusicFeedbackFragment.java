/*
 * Collects a feedback form of a song name, a singer, a remark and four situation check boxes, and
 * posts it over HTTP to port 2007 at the configured device address. Each check box listener keeps
 * its own code string set or empty, and the submit button starts a background thread that joins
 * those codes, reads the text fields and sends a URL-encoded body. The result is shown on the main
 * thread through the static handler: a confirmation dialog on status 200, and a connection-failure
 * message otherwise or on any exception.
 */
package com.syrilor.KBar.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public class MusicFeedbackFragment extends Fragment{

	EditText edit_musicname,edit_star,edit_situation;
	CheckBox checkbox_qg,checkbox_spbqx,checkbox_phz,checkbox_ybcfl;
	private static Handler handlers = new Handler();
	/**
	 * Rebuilt from the four codes on every submit.
	 */
	String situation="";
	/**
	 * Each code field is empty when its box is unchecked, or its digit and "|" when checked, e.g.
	 * qg becomes "1|".
	 */
	String qg="";
	String spbqx="";
	String phz="";
	String ybcfl="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.musicfeedback_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		edit_musicname = (EditText) getView().findViewById(R.id.edit_musicname);
		edit_star = (EditText) getView().findViewById(R.id.edit_star);
		edit_situation = (EditText) getView().findViewById(R.id.edit_situation);
		
		checkbox_qg = (CheckBox) getView().findViewById(R.id.checkbox_qg);
		checkbox_qg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  // The code follows the box's state after the click, so unchecking clears it again.
			  if(checkbox_qg.isChecked()){
				  qg ="1|";
			  }else{
				  qg ="";
			  }	
			}
		});
		
		checkbox_spbqx = (CheckBox) getView().findViewById(R.id.checkbox_spbqx);
		checkbox_spbqx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  if(checkbox_spbqx.isChecked()){
				  spbqx ="2|";
			  }else{
				  spbqx ="";
			  }	
			}
		});
		
		checkbox_phz = (CheckBox) getView().findViewById(R.id.checkbox_phz);
		checkbox_phz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  if(checkbox_phz.isChecked()){
				  phz ="3|";
			  }else{
				  phz ="";
			  }	
			}
		});
		
		checkbox_ybcfl = (CheckBox) getView().findViewById(R.id.checkbox_ybcfl);
		checkbox_ybcfl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  if(checkbox_ybcfl.isChecked()){
				  ybcfl ="4|";
			  }else{
				  ybcfl ="";
			  }	
			}
		});
		
		Button button_situation = (Button) getView().findViewById(R.id.button_situation);
		button_situation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			 situation();	
			}
		});	
	}
	
	 private void situation(){
			new Thread(new Runnable() {
				public void run() {
				try{
						// Codes join in the fixed order qg, spbqx, phz, ybcfl whatever order they
						// were ticked in; ticking the first and third gives "1|3|", and ticking
						// none gives an empty string.
						situation=qg+spbqx+phz+ybcfl;
		              String musicname=edit_musicname.getText().toString();
		              String star=edit_star.getText().toString();
		              String situationbeizhu=edit_situation.getText().toString();
		              String ip = IHDApplication.getInstance().getIpurl();
					  // The trailing "?" leaves the query empty; all form fields go in the POST
					  // body.
					  String url="http://"+ip+":2007/feedback?";
					 
		              HttpClient httpclient = new DefaultHttpClient();  
					  // 创建HttpPost对象。
					 HttpPost httppost = new HttpPost(url); 

					 // Each value is URL-encoded as UTF-8, so an "&" or "=" typed in a field
					 // cannot split the body; "1|3|" goes out as "1%7C3%7C", and musicno is always
					 // empty.
					 httppost.setEntity(new StringEntity("type=1&song="+URLEncoder.encode(musicname,"utf-8")+"&singer="+URLEncoder.encode(star,"utf-8")+"&musicno="+URLEncoder.encode("","utf-8")+"&remarks="+URLEncoder.encode(situationbeizhu,"utf-8")+"&situation="+URLEncoder.encode(situation,"utf-8"),"UTF-8"));
					 // 执行请求操作，并拿到结果（同步阻塞）
					 HttpResponse response = httpclient.execute(httppost); 
					 
					// 获取返回码
					  if (response.getStatusLine().getStatusCode() == 200) 
					  {
						  // The dialog must be shown on the main thread, so the result is posted
						  // through handlers instead of being shown from this worker thread.
						  handlers.post(new Runnable() {
							
							@Override
							public void run() {
								// The fragment may have been detached while the request was running.
								if (getActivity() == null) {
									return;
								}
								new SweetAlertDialog(getActivity())
								.setTitleText("已提交")
								.setContentText("谢谢您,您的反馈对我们非常重要,我们将及时提交处理")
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
					
					  }else{
						  // Any status other than 200 gets the same message as a failed
						  // connection.
						  handlers.post(new Runnable() {
								
								@Override
								public void run() {
								IHDUtils.showMessage("未连接到服务器");
									
								}
							});
					  }
		         
				} catch(Exception e) {
                 e.printStackTrace();
                 // Exceptions from encoding or the request end here, and the user sees the same
                 // connection message.
                 handlers.post(new Runnable() {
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
