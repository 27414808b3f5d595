/*
 * Blurs a bitmap, either in place or on a mutable copy, by averaging each pixel's channels with
 * its neighbours. The same pass method runs first along rows and then along columns.
 */
package com.syrilor.KBar.utils;

import android.graphics.Bitmap;

public class FastBlur {

	/** A plain box blur, horizontal then vertical. */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// When reuse is allowed the input itself is written, so it must be mutable; otherwise a
		// mutable copy is made.
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The first pass walks rows (count w, n h, step 1, lineStep w); the second swaps these, so
		// step w walks down a column.
		pix = pass(pass(pix, w, h, radius, 1, w), h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each of n lines (count pixels, step apart; lines lineStep apart) over 2*radius+1 pixels. */
	private static int[] pass(int[] in, int count, int n, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < n; line++) {
			int base = line * lineStep;
			for (int i = 0; i < count; i++) {
				int a = 0, r = 0, g = 0, b = 0, k = 0;
				// The window is clipped at the edges and k counts its pixels: with radius 2, i = 0
				// averages j = 0..2, so k = 3 instead of 5.
				for (int j = Math.max(0, i - radius); j <= Math.min(count - 1, i + radius); j++, k++) {
					int p = in[base + j * step];
					// The unsigned shift keeps alpha in 0..255; the other channels are masked to 8
					// bits.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				out[base + i * step] = (a / k) << 24 | (r / k) << 16 | (g / k) << 8 | (b / k);
			}
		}
		return out;
	}
}
