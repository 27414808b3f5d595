/*
 * Lets the user choose one of three resolution options by sending a UDP command and marking the
 * chosen checkbox image. onCreate wires the three rows, then joins a multicast group on port 2006
 * and starts a listener thread before asking for the current status. Datagrams from the configured
 * box that carry the resolution marker are parsed and applied on the UI thread through the static
 * Handler. Every selection path calls initializing() before pressing one image, so at most one
 * option shows as selected. The istrue flag and the socket ds are shared between the UI thread and
 * the listener thread.
 */
package com.syrilor.KBar.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrilor.KBar.BaseActivity;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.utils.UdpHelper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class ResolutionActivity extends BaseActivity {

	LinearLayout layout_four, layout_seven, layout_one;
	ImageView image_fourno, image_sevenno, image_oneno;
	Toast toast;
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class. The
	 * listener thread posts its UI updates through it.
	 */
	private static Handler handler =new Handler();
	
	private MulticastSocket ds;
    InetAddress receiveAddress;
    /**
     * Loop flag for the listener thread; cleared by back(), the back key and onDestroy(), which
     * also closes the socket so a thread blocked in receive() ends at once.
     */
    volatile boolean istrue =true;
    /**
     * One buffer and one packet are reused for every receive. The text is copied into a new String
     * before it leaves the listener thread. A datagram longer than 1024 bytes is truncated.
     */
    byte[] buf = new byte[1024];
    DatagramPacket dp = new DatagramPacket(buf, buf.length);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resolution);
		layout_four = (LinearLayout) findViewById(R.id.layout_four);
		layout_seven = (LinearLayout) findViewById(R.id.layout_seven);
		layout_one = (LinearLayout) findViewById(R.id.layout_one);
		image_fourno = (ImageView)findViewById(R.id.image_fourno);
		image_sevenno = (ImageView)findViewById(R.id.image_sevenno);
		image_oneno = (ImageView)findViewById(R.id.image_oneno);
		
		
		// Clears all three images, so nothing shows as selected until a status reply or a tap
		// arrives.
		initializing();
		layout_four.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// COMMAND 0 goes with layout_four/image_fourno, 1 with the seven views and 2 with
				// the one views. The checkbox is marked at once, without waiting for a reply from
				// the box.
				UdpHelper.send("ID:049 LKSETTINGRESOLUTION COMMAND:0");
				initializing();
				image_fourno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_pressed));
				toast = Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT);
				//自定义Toast位置  居中显示
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		
		layout_seven.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						UdpHelper.send("ID:049 LKSETTINGRESOLUTION COMMAND:1");
						initializing();
						image_sevenno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_pressed));
						toast = Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT);
						//自定义Toast位置  居中显示
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		
		layout_one.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						UdpHelper.send("ID:049 LKSETTINGRESOLUTION COMMAND:2");
						initializing();
						image_oneno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_pressed));
						toast = Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT);
						//自定义Toast位置  居中显示
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		
		// The socket is joined before the status request goes out, so the reply to that request
		// can be received.
		startListen();
		UdpHelper.send("ID:030 LKGETALLVGAUDPSTATUS");

	}
	
	//初始化  将所有的控件 全部设置成   默认图片（没选中）
	private void initializing(){
		image_fourno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_normal));
		image_sevenno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_normal));
		image_oneno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_normal));
	}
	
	
	/**
	 * If creating or joining the socket fails, the method returns without starting the thread, so
	 * no status updates arrive. Taps still send their commands.
	 */
	public void startListen() {
		 try {
	        	ds = new MulticastSocket(2006);
	        	receiveAddress = InetAddress.getByName("224.0.0.1");
	        	
				ds.joinGroup(receiveAddress);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		 new Thread(new Runnable() {
	            public void run() {
	                // An exception from receive, including the one raised after onDestroy closes
	                // the socket, is only printed. The loop then checks istrue again.
	                while (istrue) {
	                    try {
	                    	ds.receive(dp);
	                        if(dp.getAddress().toString().equals("/"+IHDApplication.getInstance().getIpurl())){
	                        	final String leike=new String(buf, 0, dp.getLength());
	                   		     if (leike.contains("ID:20 RESOLUTION:")) {
	                   		    	 handler.post(new Runnable() {
										
										@Override
										public void run() {
											// Takes the text after the second colon. For "ID:20
											// RESOLUTION:1", the first colon follows "ID" and the
											// second follows "RESOLUTION", so the result is "1".
											String resolution = leike.substring(leike.indexOf(":", leike.indexOf(":")+1)+1, leike.length()).trim();
						                        	if(resolution.equals("0")){
						                        		initializing();
						                        		image_fourno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_pressed));
						                        	} else if(resolution.equals("1")){
						                        		initializing();
						                        		image_sevenno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_pressed));
						                        	} else {
						                        		initializing();
						                        		image_oneno.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_pressed));
						                        	}
										}
					                        }) ;
	                   		    	 }
	                   		    
	                         }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }).start();
	}
	
	public void back(View v){
		istrue=false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		istrue=false;
		// ds stays null when the MulticastSocket constructor threw in startListen().
		if(ds!=null){
			ds.close();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back-key event stops the listener and finishes. Repeats and other keys go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			istrue=false;
			 finish();
			 result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
