/*
 * Drives the binding screen, BangingActivity, against two boxes: a CLOUD12 that binds on a tap,
 * and a JYPLUS whose keypad wants the four-digit code its TV shows. Each case opens the screen and
 * waits for both rooms to be listed. It then checks what the application object records: the box
 * address, its announcement and the authority. A third case checks that searching again and then
 * closing the screen leave no listener socket on port 2007.
 */
package com.syrilor.KBar;

import static com.syrilor.KBar.MoviesQueueTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import ktvbox.Box;
import ktvbox.Lan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BindingTest extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		return List.of(new Box("CLOUD12", "A1B2C3D4E5F6", "K01", true, 3600), new Box("JYPLUS", "C1B2C3D4E5F6", "K03", true, 3600));
	}

	@Test
	public void bindingBindsAnOtherBoxByATapAndAJyBoxByTheCodeOnItsTv() {
		IHDApplication app = IHDApplication.getInstance();
		Activity a = bindingScreen();
		tapRoom(a, "A1B2C3D4E5F6");
		assertEquals(boxes.get(0).address, app.getIpurl());
		assertTrue(app.getBox().startsWith("LEIKE_OPEN_API FROM CLOUD12 MAC:A1B2C3D4E5F6"));
		// The screen hands result code 1 back to its caller and closes itself.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		Box jy = boxes.get(1);
		Activity b = bindingScreen();
		Dialog keypad = askCode(b, jy);
		// A reply redraws the rows while the keypad is open, the other room's row last.
		ListView list = b.findViewById(R.id.list_banging);
		list.getAdapter().getView(list.indexOfChild(row(list, boxes.get(0).mac)), null, list);
		// The TV line reads like "验证码: 4821"; its first five characters are the label, colon and
		// space, so substring(5) leaves "4821" to type.
		type(keypad, waitLog(jy, "验证码: \\d{4}").substring(5));
		waitUntil(b::isFinishing);
		assertEquals(jy.address, app.getIpurl());
		assertEquals(1, app.getCurAuthority());
		assertEquals(1, shadowOf(b).getResultCode());
	}

	@Test
	public void aWrongCodeShakesTheDotsAndBindsNothing() {
		IHDApplication app = IHDApplication.getInstance();
		Box jy = boxes.get(1);
		Dialog keypad = askCode(bindingScreen(), jy);
		String code = waitLog(jy, "验证码: \\d{4}").substring(5);
		// Types whichever of two fixed codes differs from the real one, so the code entered is
		// always wrong.
		type(keypad, code.equals("1234") ? "4321" : "1234");
		ImageView dot = keypad.findViewById(R.id.img1);
		// Just after the fourth digit the first dot is still filled; it only turns hollow later,
		// once the keypad resets.
		assertEquals(R.drawable.solid, shadowOf(dot.getDrawable()).getCreatedFromResId());
		waitUntil(() -> shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.hollow);
		assertTrue(keypad.isShowing());
		assertNotEquals(jy.address, app.getIpurl());
		assertEquals(0, app.getCurAuthority());
	}

	@Test
	public void searchingAgainAndLeavingReleaseTheListenerSockets() {
		ActivityController<BangingActivity> screen = open(BangingActivity.class, new Intent());
		ListView list = screen.get().findViewById(R.id.list_banging);
		waitUntil(() -> list.getChildCount() == 2);
		screen.get().findViewById(R.id.again).performClick();
		// Only the new search's socket is left on 2007, so the first search's socket was closed.
		waitUntil(() -> Lan.phoneSockets(2007) == 1);
		assertReleases(screen, 2007);
	}

	/** BangingActivity as HomepageActivity starts it, once every room answered. */
	private static Activity bindingScreen() {
		Activity a = Robolectric.buildActivity(BangingActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_banging);
		waitUntil(() -> list.getChildCount() == 2);
		return a;
	}

	/** Taps the JY room's bind button; its keypad opens. */
	private static Dialog askCode(Activity a, Box jy) {
		tapRoom(a, jy.mac);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the bind button of the room with this MAC. */
	private static void tapRoom(Activity a, String mac) {
		row(a.findViewById(R.id.list_banging), mac).findViewById(R.id.imagebutton_banging).performClick();
	}

}
