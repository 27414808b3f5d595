/*
 * Shows a frame size value kept in amount, sends each change as a UDP command and takes reported
 * values from a multicast listener. onActivityCreated sizes the value display to a square, wires
 * the plus and minus buttons, starts the listener and then requests status. The listener thread
 * accepts packets only from the configured device address and posts the parsed size to the main
 * thread, which overwrites amount and the display. Buttons step amount by one within their bounds
 * and send it as the same three-digit value for X and Y.
 */
package com.syrilor.KBar.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.utils.UdpHelper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class FramezoomFragment extends Fragment{

	TextView textView_zoom;
	private static Handler handler = new Handler();
    private MulticastSocket ds;
    InetAddress receiveAddress;
    
    volatile boolean istrue=true;
	byte[] buf = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, 1024);
	
	int width;
	
	/**
	 * Starts at 0 until a report arrives; reported values replace it directly, while the buttons
	 * keep it between 85 and 100.
	 */
	int amount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.zoom_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		textView_zoom = (TextView) getView().findViewById(R.id.textView_zoom);
		DisplayMetrics dm = new DisplayMetrics();
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        LinearLayout.LayoutParams linearParams_zoom = (LinearLayout.LayoutParams) textView_zoom.getLayoutParams();
        // Makes the display a square of half the screen width, e.g. 540 by 540 on a 1080-pixel
        // screen.
        linearParams_zoom.height = width/2;
        linearParams_zoom.width = width/2;
        
        Button add = (Button) getView().findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			// Only below 100, so 99 becomes 100 and is sent as X:100 Y:100, and no higher value is
			// sent from here.
			if(amount<100){
				amount++;
				textView_zoom.setText(""+amount);
				// %03d zero-pads, e.g. 5 goes out as "005".
				String zoom = String.format("%03d", amount);
				UdpHelper.send("ID:047 LKSETTINGFRAMESIZE X:"+zoom+" Y:"+zoom);
			}	
			}
		});
        
        Button minus =(Button) getView().findViewById(R.id.minus);
        minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			// Only above 85, so decrementing stops at 85; from 85 or lower, including the initial
			// 0, this button does nothing.
			if(amount>85){
				 amount--;
				 String zoom = String.format("%03d", amount);
				 textView_zoom.setText(""+amount);
				 UdpHelper.send("ID:047 LKSETTINGFRAMESIZE X:"+zoom+" Y:"+zoom);
			}
			}
		});
        
        startListen();
        UdpHelper.send("ID:030 LKGETALLVGAUDPSTATUS");
        
	}
	
	public void startListen() {
		try {
			// Same port and group as the move page; MulticastSocket's address reuse lets both
			// bind.
			ds = new MulticastSocket(2006);
			receiveAddress = InetAddress.getByName("224.0.0.1");
			ds.joinGroup(receiveAddress);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				while (istrue) {
					try {
						// Blocks until a packet arrives or onDestroy closes the socket.
						ds.receive(dp);
						 if(dp.getAddress().toString().equals("/"+IHDApplication.getInstance().getIpurl())) { //只有发送方ip地址，才会接受
						 // Copied out of the shared buffer before the next receive overwrites it.
						 String leike = new String(buf, 0, dp.getLength());
						if(leike.contains("ID:18 XZOOM")){
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Takes everything after the third colon, e.g. "A:1 B:2 C:90"
									// gives "90".
									String zoom= leike.substring(leike.indexOf(":",leike.indexOf(":",leike.indexOf(":")+1)+1)+1, leike.length()).trim();
									amount = Integer.valueOf(zoom);
									textView_zoom.setText(""+amount);
								}
							});
							
						}
						
						 }
						
					} catch (Exception e2) {
						// Errors, including the one from closing the socket, are logged, and the
						// loop re-checks istrue.
						e2.printStackTrace();
					}
				}
			}
		}).start();
		
  }
	
	@Override
	public void onDestroy() {
		// Closing the socket ends the blocked receive, and the loop ends on the cleared flag.
		istrue = false;
		if(ds!=null){
			ds.close();
		}
		super.onDestroy();
	}
}
