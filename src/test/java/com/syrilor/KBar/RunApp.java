/*
 * Runs MainActivity under Robolectric against in-process boxes built from a comma-separated list
 * of model words, waits until the home screen's song list has rows, and lays the window out at
 * 480×800. It then prints the bound box and every visible text and saves the drawn screen as a
 * PNG. rooms() supplies the boxes, run() drives one activity from setup to screenshot, and print()
 * walks the laid-out view tree depth first.
 */
package com.syrilor.KBar;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ktvbox.Box;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as a phone would, MainActivity with the rooms of -Dkbar.boxes on the LAN (model
 * words, the first answering first), prints the home screen's texts and writes target/kbar-home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		List<Box> rooms = new ArrayList<>();
		// Each model takes its position from the list size before it is added: with
		// "CLOUD12PLUS,OTHER" the MACs end in 00 and 01 and the names are K01 and K02.
		for (String model : System.getProperty("kbar.boxes", "CLOUD12PLUS,OTHER").split(","))
			rooms.add(new Box(model, String.format("A1B2C3D4E5%02X", rooms.size()), "K0" + (rooms.size() + 1), true, 3600));
		return rooms;
	}

	@Test
	public void run() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomepageActivity home = (HomepageActivity) main.getCurrentActivity();
		ListView songs = home.findViewById(R.id.list_music);
		// Waits for an adapter with at least one row, so the printout and the picture show a
		// filled list.
		waitUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0);
		View screen = main.getWindow().getDecorView();
		// A view that was never measured and laid out has zero size and draws nothing, so both
		// steps must come before print and draw.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		System.out.println("绑定: " + IHDApplication.getInstance().getBox() + " @ " + IHDApplication.getInstance().getIpurl());
		print(screen);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/kbar-home.png")) {
			// compress returns false when it cannot write, which fails the test; PNG is lossless,
			// so the quality value of 100 has no effect.
			assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("截图: target/kbar-home.png");
	}

	private static void print(View v) {
		// A hidden view skips its whole subtree, and empty texts print nothing; buttons are
		// TextViews, so their labels print too.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
