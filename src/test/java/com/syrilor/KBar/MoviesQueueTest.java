/*
 * Drives the movie list, the movie detail screen and the selected-songs and download tabs against
 * two simulated boxes, checking both what the screens show and the command lines each box logs.
 * Each test binds a box, builds or opens an activity, acts through clicks or dispatched touch
 * events, then polls with waitUntil or waitLog because the screens fill in asynchronously.
 * downloadTab and queue prepare shared box state for several tests: they send song-selection
 * commands through UdpHelper and go on only once the box logged each one. row and withText find
 * views by the text they display, and swipe and touch feed raw motion events.
 */
package com.syrilor.KBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.syrilor.KBar.utils.UdpHelper;

import java.util.List;

import ktvbox.Box;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MoviesQueueTest extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		// Index 0 serves the download tests that use list_download and index 1 those that use
		// list_semusic, as the tests below pick them.
		return List.of(new Box("CLOUD12", "A1B2C3D4E5F6", "K01", true, 3600),
				new Box("CLOUD12PLUS", "B1B2C3D4E5F6", "K02", true, 3600));
	}

	@Test
	public void moviesFilterDetailAndPlay() {
		Box box = boxes.get(0);
		bind(box, 0);
		Activity list = Robolectric.buildActivity(MovieListActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gridview_movie)).getRefreshableView();
		// The unfiltered list must hold five movies; the category click below narrows it to two,
		// and 全部 brings back five at the end.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		list.findViewById(R.id.screens).performClick();
		View types = list.findViewById(R.id.category_movie2);
		// The category views arrive after the filter panel opens, so the text is awaited before it
		// is clicked.
		waitUntil(() -> withText(types, "喜剧") != null);
		withText(types, "喜剧").performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		View poster = grid.getChildAt(0).findViewById(R.id.image_movie);
		assertEquals("9.2", ((TextView) grid.getChildAt(0).findViewById(R.id.textgrade)).getText().toString());
		// A raw down/up pair at (0,0) is dispatched to the poster; Robolectric only records the
		// started activity, so the detail screen is built from the recorded intent.
		touch(poster, MotionEvent.ACTION_DOWN, 0, 0);
		touch(poster, MotionEvent.ACTION_UP, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		Activity movie = Robolectric.buildActivity(OneMovieActivity.class, detail).setup().get();
		assertEquals("大话西游", text(movie, R.id.textView_name));
		assertEquals("9.2", text(movie, R.id.textView_grice));
		assertEquals("VIP免费", text(movie, R.id.textView_fee));
		// The quality button is pressed before play, and the logged play command must carry
		// RATEID:2.
		movie.findViewById(R.id.button_gq).performClick();
		movie.findViewById(R.id.play).performClick();
		waitLog(box, "ID:053 LKPLAYMOVIE MOVIEID:1 RATEID:2");
		withText(types, "全部").performClick();
		waitUntil(() -> grid.getAdapter().getCount() == 5);
	}

	@Test
	public void aFailedMovieRefreshStopsTheSpinnerAndSaysSo() {
		Box box = boxes.get(0);
		bind(box, 0);
		Activity list = Robolectric.buildActivity(MovieListActivity.class).setup().get();
		PullToRefreshGridView grid = list.findViewById(R.id.gridview_movie);
		waitUntil(() -> grid.getRefreshableView().getAdapter() != null);
		// From here each request to the box fails with status 500, so the refresh below must end
		// in the error toast.
		box.failWith = 500;
		// The drag runs down the horizontal middle from y=10 to y=410 in twenty 20-pixel steps,
		// long enough that the view is refreshing right after the UP event.
		float x = grid.getWidth() / 2f;
		touch(grid, MotionEvent.ACTION_DOWN, x, 10);
		for (int d = 20; d <= 400; d += 20) touch(grid, MotionEvent.ACTION_MOVE, x, 10 + d);
		touch(grid, MotionEvent.ACTION_UP, x, 410);
		assertTrue(grid.isRefreshing());
		waitUntil(() -> !grid.isRefreshing());
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectedTabListsTheQueueAndATapPutsASongFirst() {
		Box box = boxes.get(0);
		bind(box, 0);
		// Queues songs 1, 4 and 8 as serials 100001, 100004 and 100008; the third row is song 8,
		// the one the tap moves to the head.
		queue(box, "ID:029 LKSELECTSONG", "1", "4", "8");
		Activity a = Robolectric.buildActivity(SelectedActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_selected);
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals("后来", text(list.getChildAt(2), R.id.musicname));
		list.performItemClick(list.getChildAt(2), 2, 0);
		waitLog(box, "ID:002 LKINSERTSONG SERIAL_NO:100008 SONGID:8");
		assertEquals("插歌成功", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> list.getChildCount() == 3 && text(list.getChildAt(0), R.id.musicname).equals("后来"));
	}

	@Test
	public void downloadTabOfAnOtherBoxPausesStartsAndDeletes() {
		Box box = boxes.get(0);
		Activity a = downloadTab(box, R.id.list_download).get();
		ListView list = a.findViewById(R.id.list_download);
		waitUntil(() -> rowVisible(list, "富士山下", R.id.wait));
		row(list, "富士山下").findViewById(R.id.wait).performClick();
		waitLog(box, "ID:011 LKPAUSE_DOWNLOADSONG SERIAL_NO:100010 SONGID:10");
		waitUntil(() -> rowVisible(list, "富士山下", R.id.pause));
		row(list, "富士山下").findViewById(R.id.pause).performClick();
		waitLog(box, "ID:014 LKSTART_DOWNLOADSONG SERIAL_NO:100010 SONGID:10");
		waitUntil(() -> rowVisible(list, "富士山下", R.id.wait));
		row(list, "富士山下").findViewById(R.id.delete2).performClick();
		waitLog(box, "ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:100010 SONGID:10");
		// Requiring rows as well keeps an empty list mid-reload from passing, since row returns
		// null on an empty list.
		waitUntil(() -> list.getChildCount() > 0 && row(list, "富士山下") == null);
	}

	@Test
	public void downloadTabOfACloudBoxSwipesRowsAndDeletesTheHeadSong() {
		Box box = boxes.get(1);
		Activity a = downloadTab(box, R.id.list_semusic).get();
		ListView list = a.findViewById(R.id.list_semusic);
		// Of the queued songs 3, 10 and 21, the head song is shown apart in musicname_d2 and the
		// list holds the other two rows.
		waitUntil(() -> list.getChildCount() == 2 && text(a, R.id.musicname_d2).equals("小城故事"));
		// Swiping opens the row's menu; the delete title below starts with a space because
		// withText matches it as a prefix verbatim.
		swipe(list, row(list, "恋曲1990"), "置顶");
		waitLog(box, "ID:012 LKINSERT_DOWNLOADSONG SERIAL_NO:100021 SONGID:21");
		waitUntil(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.musicname_d).equals("恋曲1990"));
		swipe(list, row(list, "富士山下"), " 删除");
		waitLog(box, "ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:100010 SONGID:10");
		waitUntil(() -> a.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		// The head song's progress must read as digits and a percent sign, e.g. 42%.
		assertTrue(text(a, R.id.percent2).matches("\\d+%"));
		a.findViewById(R.id.delete).performClick();
		// Deleting head song 3 makes the song moved to the top earlier the new head.
		waitLog(box, "ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:100003 SONGID:3");
		waitUntil(() -> text(a, R.id.musicname_d2).equals("恋曲1990"));
	}

	@Test
	public void eachDownloadTabReleasesItsListenerWhenTheScreenCloses() {
		assertReleases(downloadTab(boxes.get(0), R.id.list_download), 2006);
		assertReleases(downloadTab(boxes.get(1), R.id.list_semusic), 2006);
	}

	@Test
	public void aRequestFailingAfterTheDownloadTabClosedIsIgnored() {
		Box box = boxes.get(0);
		ActivityController<SelectedActivity> screen = downloadTab(box, R.id.list_download);
		box.failWith = 503;
		// Back to the screen (the tab asks the box again) and away at once: the 503 lands after.
		screen.pause().stop().restart().start().resume().pause().stop().destroy();
		// No assertion follows: the test passes if the failed reply, arriving after destroy,
		// raises nothing during the wait of just over a second.
		long sent = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - sent > 1000);
	}

	@Test
	public void aQueueTheBoxEmptiedLeavesNoRowsAndThePercentPausesTheHeadSong() {
		Box box = boxes.get(1);
		Activity a = downloadTab(box, R.id.list_semusic).get();
		ListView list = a.findViewById(R.id.list_semusic);
		waitUntil(() -> a.findViewById(R.id.percent2).getVisibility() == View.VISIBLE);
		// The adapter is kept so the reload after the status push shows up as a different adapter
		// instance.
		ListAdapter before = list.getAdapter();
		box.status("ID:15 DOWNLOAD CHANGED");
		waitUntil(() -> list.getAdapter() != before);
		a.findViewById(R.id.percent2).performClick();
		// The serial and song id are left open by the .* pattern.
		waitLog(box, "ID:011 LKPAUSE_DOWNLOADSONG .*");
		waitUntil(() -> list.getChildCount() > 0);
		// Emptying the box's download queue and pushing the same status must hide the list
		// container and leave no rows.
		box.downloads.clear();
		box.status("ID:15 DOWNLOAD CHANGED");
		waitUntil(() -> a.findViewById(R.id.list).getVisibility() == View.GONE && list.getChildCount() == 0);
	}

	@Test
	public void theQueueScreenRecreatedShowsOnlyItsFirstTab() {
		// After switching to the download tab and recreating the activity, exactly one of the two
		// children under contents may be visible.
		SelectedActivity a = downloadTab(boxes.get(0), R.id.list_download).recreate().get();
		waitUntil(() -> a.findViewById(R.id.list_selected) != null);
		ViewGroup contents = a.findViewById(R.id.contents);
		int shown = 0;
		for (int i = 0; i < contents.getChildCount(); i++)
			if (contents.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
		assertEquals(2, contents.getChildCount());
		assertEquals(1, shown);
	}

	/** SelectedActivity's 下载 tab, the box bound with three songs it lacks queued for download. */
	private static ActivityController<SelectedActivity> downloadTab(Box box, int list) {
		bind(box, 0);
		queue(box, "ID:029 LKSELECTSONG", "3", "10", "21");
		ActivityController<SelectedActivity> screen = open(SelectedActivity.class, new Intent());
		screen.get().findViewById(R.id.downloadLayout).performClick();
		// The list id differs by box type, so the caller names the list to wait for; it stays null
		// until the tab inflates it.
		waitUntil(() -> screen.get().findViewById(list) != null);
		return screen;
	}

	/** Sends the command for each song as the app does, one after another, until the box took them all. */
	private static void queue(Box box, String command, String... ids) {
		for (String id : ids) {
			// The serial is 1000 followed by the id padded to two digits: id 3 gives 100003, id 21
			// gives 100021; longer ids are not padded.
			String line = command + " SERIAL_NO:1000" + (id.length() == 1 ? "0" : "") + id + " SONGID:" + id;
			UdpHelper.send(line);
			// Waiting for each line before sending the next keeps the box's order equal to the
			// argument order.
			waitLog(box, line);
		}
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now with no meta state; the event is recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the row a third of the list leftwards, then taps the menu item with this title. */
	private static void swipe(ListView list, View row, String title) {
		// Touches start at 90% of the list width on the row's vertical centre and move left by a
		// third: for a 300-pixel list, from x=270 to x=170.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - list.getWidth() / 3f, y);
		touch(list, MotionEvent.ACTION_UP, x - list.getWidth() / 3f, y);
		withText(row, title).performClick();
	}

	private static boolean rowVisible(ListView list, String name, int id) {
		View row = row(list, name);
		// The row must contain the id, or getVisibility is called on null.
		return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The list's row showing this text, or null. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first child whose text begins with the given text wins.
			if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
		}
		return null;
	}

	/** The view under root whose text starts with this one, or null. */
	static View withText(View root, String text) {
		// Depth-first in pre-order: the root is tested before its children, and the first child
		// subtree with a hit returns it.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View hit = withText(((ViewGroup) root).getChildAt(i), text);
				if (hit != null) return hit;
			}
		}
		return null;
	}

}
