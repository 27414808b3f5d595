/*
 * Sends frame-move commands over UDP, starting from the X and Y values the device last reported
 * over multicast. onActivityCreated wires four direction buttons, starts a listener thread on port
 * 2006 and only then sends a status request, so the reply can be received. The listener keeps
 * packets only from the address returned by getIpurl and posts the parsed values to the main
 * thread into x_move and y_move. Each button moves one axis by 5 from those values and sends both
 * as zero-padded fields.
 */
package com.syrilor.KBar.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.utils.UdpHelper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class FramemoveFragment extends Fragment{

	Button upmove,downmove,rightmove,leftmove;
	String x_move,y_move;
	private static Handler handler = new Handler();
    private MulticastSocket ds;
    InetAddress receiveAddress;
    /**
     * Cleared on the main thread and read by the listener thread; volatile makes the cleared value
     * visible to the loop.
     */
    volatile boolean istrue=true;
	/**
	 * One buffer and packet are reused for every receive, so each payload is copied into a String
	 * before the next receive overwrites it.
	 */
	byte[] buf = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, 1024);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.move_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		upmove = (Button) getView().findViewById(R.id.upmove);
		downmove = (Button) getView().findViewById(R.id.downmove);
		rightmove = (Button) getView().findViewById(R.id.rightmove);
		leftmove = (Button) getView().findViewById(R.id.leftmove);
		
		upmove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both values stay null until the first report is parsed, so clicks before then
				// send nothing.
				if( x_move!=null && y_move!=null){
					String x = String.format("%03d", Integer.valueOf(x_move));
					// Up subtracts 5 from Y, e.g. "12" becomes 7 and is sent as "007"; a result of
					// -3 would be sent as "-03". The stored values are not changed, so repeated
					// clicks resend the same target until a new report arrives.
					String y = String.format("%03d", Integer.valueOf(y_move) -5);
					UdpHelper.send("ID:048 LKSETTINGFRAMEMOVE X:"+x+" Y:"+y);
				}
			}
		});
		
		downmove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if( x_move!=null && y_move!=null){
					String x = String.format("%03d", Integer.valueOf(x_move));
					String y = String.format("%03d", Integer.valueOf(y_move) +5);
					UdpHelper.send("ID:048 LKSETTINGFRAMEMOVE X:"+x+" Y:"+y);
				}
			}
		});
		
		rightmove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if( x_move!=null && y_move!=null){
					String x = String.format("%03d", Integer.valueOf(x_move) +5);
					String y = String.format("%03d", Integer.valueOf(y_move));
					UdpHelper.send("ID:048 LKSETTINGFRAMEMOVE X:"+x+" Y:"+y);
				}
			}
		});
		
		leftmove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if( x_move!=null && y_move!=null){
					String x = String.format("%03d", Integer.valueOf(x_move) -5);
					String y = String.format("%03d", Integer.valueOf(y_move));
					UdpHelper.send("ID:048 LKSETTINGFRAMEMOVE X:"+x+" Y:"+y);
				}
			}
		});
		
		
		// Listening starts before the status request is sent, so the reply is not missed.
		startListen();
		
		UdpHelper.send("ID:030 LKGETALLVGAUDPSTATUS");
	}
	
	 public void startListen() {
			try {
				// MulticastSocket enables address reuse, which lets this page and the zoom page
				// bind port 2006 at the same time.
				ds = new MulticastSocket(2006);
				receiveAddress = InetAddress.getByName("224.0.0.1");
				ds.joinGroup(receiveAddress);
			} catch (Exception e1) {
				e1.printStackTrace();
				// If setup fails, no listener thread starts and x_move and y_move stay null.
				return;
			}

			new Thread(new Runnable() {
				public void run() {
					// onDestroy clears istrue and closes the socket, which ends the loop.
					while (istrue) {
						try {
							ds.receive(dp);
							 // A packet's source address prints as "/" followed by the address
							 // literal when it has no host name, hence the prefix.
							 if(dp.getAddress().toString().equals("/"+IHDApplication.getInstance().getIpurl())) { //只有发送方ip地址，才会接受
							 String leike = new String(buf, 0, dp.getLength());
							if(leike.contains("ID:19 XOFFSET")){
								System.out.println("client ip : " + leike);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										// x is the text between the second colon and the last
										// space, y everything after the third colon; for "A:1 B:2
										// C:3" that gives "2" and "3".
										x_move = leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1, leike.lastIndexOf(" ")).trim();
										y_move = leike.substring(leike.indexOf(":", leike.indexOf(":",leike.indexOf(":")+1)+1)+1,leike.length()).trim();
									}
								});
							}
							
							 }
							
						} catch (Exception e2) {
							// Errors, including the one from closing the socket in onDestroy, are
							// logged, and the loop then re-checks istrue.
							e2.printStackTrace();
						}
					}
				}
			}).start();
			
	 }

	@Override
	public void onDestroy() {
		super.onDestroy();
		istrue=false;
		if(ds!=null){
			ds.close();
		}
	}
}
