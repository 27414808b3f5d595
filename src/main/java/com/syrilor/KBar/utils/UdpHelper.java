package com.syrilor.KBar.utils;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.syrilor.KBar.IHDApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.zip.CRC32;

/**
 * Listens on UDP port 2008 when run as a thread. The static senders prefix each message with a
 * 4-byte CRC32 checksum.
 */
public class UdpHelper implements Runnable{
	private static WifiManager.MulticastLock lock;
	public Boolean IsThreadDisable = false;//指示监听线程是否终止
	
	InetAddress mInetAddress;
	public UdpHelper(WifiManager manager)
	{
		// The lock is static, so each new instance replaces the one used by every listener.
		lock = manager.createMulticastLock("UDPwifi");
	}
	/**
	 * 建立UDP监听
	 */
	public void StartListen()
	{
		//UDP服务器监听的端口
		Integer port = 2008; 
		//接收的字节大小，客户端发送的数据不能超过这个大小
		byte[] message = new byte[1024]; 
		try 
		{
			//建立Socket连接
			DatagramSocket datagramSocket = new DatagramSocket(port);
			datagramSocket.setBroadcast(true);
			DatagramPacket datagramPacket = new DatagramPacket(message,message.length);
			try 
			{
				// The flag is checked only between packets, so a thread blocked in receive stops
				// only after the next datagram arrives.
				while(!IsThreadDisable)
				{
					//准备接受数据
					Log.d("UDP Demo", "准备接受");  
					// Acquired before each blocking receive and released after it. An IOException
					// exits the loop with the lock still held.
					lock.acquire();
					datagramSocket.receive(datagramPacket);
					// Only the bytes of this datagram are decoded, then trimmed. Datagrams longer
					// than the buffer are cut off.
					String strMsg=new String(datagramPacket.getData(),0,datagramPacket.getLength()).trim();
					Log.d("UDP Demo", datagramPacket.getAddress().getHostAddress().toString()+":"+strMsg);
					lock.release();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			datagramSocket.close();
		} 
		catch (SocketException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 以UDP方式发送报文
	 * @param contents 要发送的信息
	 */
	public static void sendEX(String contents,String ipUrl)
	{
		/*
		 * 创建发送方的socket对象
		 * DatagramSocket 的 receive 和 send 实现了将 UDP 数据报
		 * 包发送和接收。数据包送达指定计算机上的指定端口。端口
		 * 号的范围从 0 到 65535, java.net.DatagramSocket implements
		 * 包括 0 和 65535。DatagramSocket 端口 1 至 1023 范围则
		 * 保留用于特权用户（也就是超级用户或系统管理员) 。
		 * 若要发送或接收数据报包，可用创建数据报包的 DatagramPacket
		 * 构造函数，再用 DatagramSocket 的 receive() 和 send()
		 * 方法接收和发送数据包。
		 */
		
		//==========CRC32校验====
		CRC32 crc32=new CRC32();  
	    // Uses the platform default charset. The checksum covers exactly these bytes.
	    byte[] payload= contents.getBytes();  
	    crc32.update(payload);  
		int crc=(int)crc32.getValue();
		byte[] crcBytes=Utilities.int2Bytes(crc);
		
		byte[] checksum = new byte[4];
		// Copies the four bytes from Utilities.int2Bytes in reverse order in front of the payload.
		for(int y = 3,ik=0; y >= 0;y--,ik++){
			checksum[ik]=crcBytes[y];
		}
		// Layout is checksum (4 bytes) then content. For example, 10 content bytes give a 14-byte
		// datagram.
		byte[] data=new byte[checksum.length+payload.length];
		for(int i=0;i<data.length;i++){
			if(i < checksum.length){
				data[i]=checksum[i];
			}else{
				data[i]=payload[i-checksum.length];
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
			//将byte类型报文转为packet结构
				InetAddress inetAddress;
				try {
					inetAddress = InetAddress.getByName(ipUrl);
					// Sends from a free local port to port 2008, so a listener or another send on
					// 2008 does not block it. A send failure is caught and only printed.
					DatagramSocket ms = new DatagramSocket();
					DatagramPacket dataPacket = new DatagramPacket(  data ,data.length, inetAddress, 2008 );
					ms.send( dataPacket );
					ms.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 以UDP方式发送报文
	 * @param contents 要发送的信息
	 */
	public static void send(String contents)
	{
		// Nothing is sent when no box is known.
		if(IHDApplication.getInstance().getBox() == null){
			return;
		}
		// On these two box types, nothing is sent while the current authority is 0.
		if(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS") || IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C") ){
			if(IHDApplication.getInstance().getCurAuthority() == 0){
				return;
			}
		}
		/*
		 * 创建发送方的socket对象
		 * DatagramSocket 的 receive 和 send 实现了将 UDP 数据报
		 * 包发送和接收。数据包送达指定计算机上的指定端口。端口
		 * 号的范围从 0 到 65535, java.net.DatagramSocket implements
		 * 包括 0 和 65535。DatagramSocket 端口 1 至 1023 范围则
		 * 保留用于特权用户（也就是超级用户或系统管理员) 。
		 * 若要发送或接收数据报包，可用创建数据报包的 DatagramPacket
		 * 构造函数，再用 DatagramSocket 的 receive() 和 send()
		 * 方法接收和发送数据包。
		 */
		
		//==========CRC32校验====
		CRC32 crc32=new CRC32();  
	    byte[] payload= contents.getBytes();  
	    crc32.update(payload);  
		int crc=(int)crc32.getValue();
		byte[] crcBytes=Utilities.int2Bytes(crc);
		
		byte[] checksum = new byte[4];
		for(int y = 3,ik=0; y >= 0;y--,ik++){
			checksum[ik]=crcBytes[y];
		}
		byte[] data=new byte[checksum.length+payload.length];
		for(int i=0;i<data.length;i++){
			if(i < checksum.length){
				data[i]=checksum[i];
			}else{
				data[i]=payload[i-checksum.length];
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
			//将byte类型报文转为packet结构
				InetAddress inetAddress;
				try {
					// The target host is read when the thread runs, not when send is called.
					inetAddress = InetAddress.getByName(IHDApplication.getInstance().getIpurl());
					DatagramSocket ms = new DatagramSocket();
					DatagramPacket dataPacket = new DatagramPacket(  data ,data.length, inetAddress, 2008 );
					ms.send( dataPacket );
					ms.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	@Override
	public void run() {
		this.StartListen();
		
	}
	
}
