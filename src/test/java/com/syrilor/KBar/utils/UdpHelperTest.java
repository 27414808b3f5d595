/*
 * Sends commands through UdpHelper to a CLOUD12PLUS and a JYPLUS box. A line reaches a box's log
 * only when the four-byte little-endian CRC32 in front of the command matches. The tests cover a
 * bound box, a listener holding port 2008, no bound box with only ipurl set, and a JY box at
 * authority 0 and then 1.
 */
package com.syrilor.KBar.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.syrilor.KBar.BoxTestCase;
import com.syrilor.KBar.IHDApplication;

import java.util.List;

import ktvbox.Box;
import ktvbox.Lan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UdpHelperTest extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		return List.of(new Box("CLOUD12PLUS", "A1B2C3D4E5F6", "K01", true, 3600),
				new Box("JYPLUS", "0011223344AA", "K02", true, 3600));
	}

	@Test
	public void sendReachesTheBoundBoxWithACrcItAccepts() {
		bind(boxes.get(0), 0);
		UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:100001 SONGID:1");
		waitLog(boxes.get(0), "ID:029 LKSELECTSONG SERIAL_NO:100001 SONGID:1");
		// An accepted ID:029 for song 1 adds that song to the box's selected list.
		assertEquals("月亮代表我的心", boxes.get(0).selected.get(0).get("name"));
	}

	@Test
	public void sendAndSendExGoOutWhileTheListenerHoldsPort2008() {
		bind(boxes.get(0), 0);
		new Thread(new UdpHelper((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))).start();
		// The listener runs on its own thread; waiting for its socket on 2008 ensures both sends
		// happen while it holds the port.
		waitUntil(() -> Lan.phoneSockets(2008) == 1);
		UdpHelper.send("ID:017 LKPAUSESONG");
		UdpHelper.sendEX("ID:015 LKNEXTSONG", boxes.get(0).address);
		waitLog(boxes.get(0), "ID:017 LKPAUSESONG");
		waitLog(boxes.get(0), "ID:015 LKNEXTSONG");
	}

	@Test
	public void nothingIsSentWithNoBoxBound() {
		IHDApplication.getInstance().setIpurl(boxes.get(0).address);
		UdpHelper.send("ID:017 LKPAUSESONG");
		UdpHelper.sendEX("ID:015 LKNEXTSONG", boxes.get(0).address);
		// With no box bound, send() delivers nothing, while sendEX with an explicit address still
		// arrives, so the log holds only that line.
		waitLog(boxes.get(0), "ID:015 LKNEXTSONG");
		assertEquals(List.of("ID:015 LKNEXTSONG"), boxes.get(0).log());
	}

	@Test
	public void aJyBoxAtAuthorityZeroGetsNothing() {
		Box jy = boxes.get(1);
		bind(jy, 0);
		UdpHelper.send("ID:017 LKPAUSESONG");
		IHDApplication.getInstance().setCurAuthority(1);
		// Only the command sent after raising authority to 1 reaches the JY box.
		UdpHelper.send("ID:015 LKNEXTSONG");
		waitLog(jy, "ID:015 LKNEXTSONG");
		assertEquals(List.of("ID:015 LKNEXTSONG"), jy.log());
	}
}
