/*
 * Drives the search, member-song, rank and singer screens against two bound boxes, a CLOUD12PLUS
 * and an OTHER. It checks the rows each screen shows and the command line each tap or menu choice
 * leaves in the box's log, with serial numbers such as SERIAL_NO:100004 for SONGID:4. The model of
 * the bound box decides which long-press popup appears and whether collecting goes through a
 * number keypad. Box answers arrive asynchronously, so every check waits on rows, log lines or
 * visibility instead of reading them at once.
 */
package com.syrilor.KBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilor.KBar.window.NumberTwelveWindow;
import com.syrilor.KBar.window.NumberWindow;

import java.util.List;

import ktvbox.Box;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, a tap and the long-press menu on a song, member songs, ranks, singers. */
public class SearchRankSingerListsTest extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		// Order matters: plus() reads index 0 and other() reads index 1.
		return List.of(new Box("CLOUD12PLUS", "A1B2C3D4E5F6", "K01", true, 3600),
				new Box("OTHER", "0011223344AA", "K02", true, 3600));
	}

	private Box plus() {
		return boxes.get(0);
	}

	private Box other() {
		return boxes.get(1);
	}

	private static PopupWindow popup() {
		// Returns the last popup the application showed; the rank test uses it to tell which
		// long-press menu class the bound box produced.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void search(SearchActivity screen, String name) {
		((EditText) screen.findViewById(R.id.edittext_search)).setText(name);
		screen.findViewById(R.id.search).performClick();
	}

	/** On the CLOUD12PLUS box, the search screen's list once it shows the rows found for the name. */
	private ListView searched(String name, int rows) throws Exception {
		bind(plus(), 0);
		SearchActivity screen = start(SearchActivity.class);
		search(screen, name);
		ListView lv = ptr(screen).getRefreshableView();
		waitRows(lv, R.id.musicname, rows);
		return lv;
	}

	@Test
	public void searchListsMatchesShowsNoDataAndPagesOnPullUp() throws Exception {
		bind(plus(), 0);
		SearchActivity screen = start(SearchActivity.class);
		ListView lv = ptr(screen).getRefreshableView();
		search(screen, "光");
		// Waits on the exact titles and their order, not only on a row count.
		waitUntil(() -> shown(lv, R.id.musicname).equals(List.of("光辉岁月", "光年之外")));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image_search).getVisibility());

		search(screen, "没有这首歌");
		// A name with no match shows the no-data layout and hides the pull-to-refresh list
		// entirely, which the GONE check confirms.
		waitUntil(() -> screen.findViewById(R.id.linearLayout_nodata).getVisibility() == View.VISIBLE);
		assertEquals("未搜索到包含名称为 “没有这首歌” 的数据", ((TextView) screen.findViewById(R.id.textview_nodata)).getText().toString());
		assertEquals(View.GONE, ptr(screen).getVisibility());

		searchAll(screen, "", 15);
		pullUp(screen);
		// The first page has 15 rows; the pull up appends a second page for 24 rows in all, and
		// row 20 checks that page's order.
		assertEquals("恋曲1990", waitRows(lv, R.id.musicname, 24).get(20));
	}

	/** Searches the name and waits until both of 搜索's requests for page 0 (searchlist, searchlist1) have filled the list: a pull comes after both. */
	private static void searchAll(SearchActivity screen, String name, int rows) {
		// The list view wraps its adapter with header and footer support, so the observer goes on
		// the inner adapter that actually reports the changes.
		ListAdapter songs = ((HeaderViewListAdapter) ptr(screen).getRefreshableView().getAdapter()).getWrappedAdapter();
		int[] fills = {0, 0}; // times the list came to these rows, rows at the last change
		DataSetObserver filled = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Counts only arrivals at the row count, because fills[1] holds the previous
				// count. For rows 15, the sequence 0→15 counts one, a repeated 15 counts nothing,
				// and 15→0→15 counts two.
				if (songs.getCount() == rows && fills[1] != rows) fills[0]++;
				fills[1] = songs.getCount();
			}
		};
		songs.registerDataSetObserver(filled);
		search(screen, name);
		// Also waits for the list to be visible again, since an earlier no-match search hides it.
		waitUntil(() -> fills[0] == 2 && ptr(screen).getVisibility() == View.VISIBLE);
		// Removed here so later data changes no longer update the counters once the method
		// returns.
		songs.unregisterDataSetObserver(filled);
	}

	@Test
	public void aFailedPullStopsItsSpinnerAndKeepsThePageAndADeleteReloadsFromPageZero() throws Exception {
		bind(plus(), 0);
		SearchActivity search = start(SearchActivity.class);
		searchAll(search, "", 15);
		// The next pullUp must still bring the second page, so a failed pull has not moved the
		// page number.
		failedPullUp(search, plus());
		pullUp(search);
		ListView lv = ptr(search).getRefreshableView();
		waitRows(lv, R.id.musicname, 24);
		// Row 0 is song 1, as the serial number in the expected log line shows.
		touch(lv, 0, true);
		menu(R.id.shanchu);
		waitLog(plus(), "ID:004 LKDELETESONG SERIAL_NO:100001 SONGID:1");
		// After the delete the list shows 15 rows again, meaning it was reloaded from page zero
		// instead of keeping 24.
		assertEquals("月亮代表我的心", waitRows(lv, R.id.musicname, 15).get(0));

		MemberMusicActivity member = start(MemberMusicActivity.class);
		waitRows(ptr(member).getRefreshableView(), R.id.musicname, 9);
		failedPullUp(member, plus());
	}

	@Test
	public void aTapSelectsTheSong() throws Exception {
		ListView lv = searched("", 15);
		touch(lv, 0, false);
		waitLog(plus(), "ID:029 LKSELECTSONG SERIAL_NO:100001 SONGID:1");
		assertEquals("点歌成功", ShadowToast.getTextOfLatestToast());
		// In Box.command, a song whose status is unexist is queued as a download instead of being
		// selected, and the app answers with a different toast.
		touch(lv, 2, false);
		waitLog(plus(), "ID:029 LKSELECTSONG SERIAL_NO:100003 SONGID:3");
		assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
		// Clears the stored box so the tap below runs with none bound.
		IHDApplication.getInstance().setBox(null);
		touch(lv, 0, false); // no box stored yet: the tap must not crash
	}

	@Test
	public void theLongPressMenuInsertsCollectsDeletesAndOpensTheSinger() throws Exception {
		ListView lv = searched("青花", 1);
		int[] buttons = {R.id.chage, R.id.shoucang, R.id.shanchu};
		String[] lines = {"ID:002 LKINSERTSONG", "ID:003 LKCOLLECTSONG", "ID:004 LKDELETESONG"};
		// Each button is paired by index with the command it logs, and every round needs a new
		// long press to open the menu.
		for (int i = 0; i < 3; i++) {
			touch(lv, 0, true);
			menu(buttons[i]);
			waitLog(plus(), lines[i] + " SERIAL_NO:100004 SONGID:4");
		}
		touch(lv, 0, true);
		menu(R.id.geshou);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent singer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnestarActivity.class.getName(), singer.getComponent().getClassName());
		assertEquals("周杰伦", singer.getStringExtra("starname"));
		assertEquals("102", singer.getStringExtra("id"));

		// With the OTHER box bound, collect opens a number keypad instead of sending at once. The
		// seven digits go out as NUMBER, and Box.command stores that number as its account.
		bind(other(), 0);
		touch(lv, 0, true);
		menu(R.id.shoucang);
		Dialog keypad = ShadowDialog.getLatestDialog();
		assertTrue(keypad.isShowing());
		for (int key : new int[] {R.id.button_one, R.id.button_three, R.id.button_eight, R.id.button_zero, R.id.button_zero,
				R.id.button_one, R.id.button_two})
			keypad.findViewById(key).performClick();
		keypad.findViewById(R.id.button_sure).performClick();
		waitLog(other(), "ID:061 LKSETCOLLECTNUMBER NUMBER:1380012");
	}

	@Test
	public void memberSongsAreTheChargedOnes() throws Exception {
		bind(plus(), 0);
		MemberMusicActivity screen = start(MemberMusicActivity.class);
		assertEquals(List.of("甜蜜蜜", "青花瓷", "千里之外", "十年", "因为爱情", "光辉岁月", "好日子", "恋曲1990", "泡沫"),
				waitRows(ptr(screen).getRefreshableView(), R.id.musicname, 9));
		assertEquals("会员歌曲", ((TextView) screen.findViewById(R.id.category)).getText().toString());
	}

	@Test
	public void ranksShowTheirTopThreeAndATapListsTheRankWithMenusByBox() throws Exception {
		bind(plus(), 0);
		NumberActivity ranks = start(NumberActivity.class);
		ListView lv = (ListView) ranks.findViewById(R.id.list_music);
		waitRows(lv, R.id.text2, 3);
		// Each rank row shows its top entries; text2 holds the first and text4 the third, with the
		// leading spaces as displayed.
		assertTrue(shown(lv, R.id.text2).containsAll(List.of("    1.青花瓷", "    1.光年之外", "    1.千里之外")));
		// The hot rank is found by content because the order of the rank rows is not asserted.
		int hot = shown(lv, R.id.text2).indexOf("    1.青花瓷");
		assertEquals("    3.十年", shown(lv, R.id.text4).get(hot));
		assertEquals("\u2014周杰伦", shown(lv, R.id.text_actor1).get(hot));
		touch(lv, hot, false);
		OneNumberActivity rank = next(OneNumberActivity.class);
		assertEquals("热歌榜", ((TextView) rank.findViewById(R.id.onestarname)).getText().toString());
		ListView songs = ptr(rank).getRefreshableView();
		assertEquals(List.of("青花瓷", "月亮代表我的心", "十年", "海阔天空", "红豆", "稻香"), waitRows(songs, R.id.musicname, 6));
		// Only the first three songs carry a position number.
		assertEquals(List.of("1", "2", "3", "", "", ""), shown(songs, R.id.number));

		touch(songs, 1, true);
		// The popup class follows the bound box: NumberWindow for CLOUD12PLUS here, and
		// NumberTwelveWindow after rebinding to the OTHER box without reopening the screen.
		assertTrue(popup() instanceof NumberWindow);
		menu(R.id.shoucang);
		waitLog(plus(), "ID:003 LKCOLLECTSONG SERIAL_NO:100001 SONGID:1");
		bind(other(), 0);
		touch(songs, 1, true);
		assertTrue(popup() instanceof NumberTwelveWindow);
		menu(R.id.chage);
		waitLog(other(), "ID:002 LKINSERTSONG SERIAL_NO:100001 SONGID:1");
	}

	@Test
	public void aFailedRankPageStopsTheSpinnerAndTheNextPullUpAsksItAgain() throws Exception {
		bind(plus(), 0);
		// Eighteen ids are more than the 15-row first page, so a second page exists to pull.
		plus().ranks.put("r9", songIds(18));
		OneNumberActivity rank = start(OneNumberActivity.class, new Intent().putExtra("module", "r9").putExtra("type", "media"));
		ListView songs = ptr(rank).getRefreshableView();
		waitRows(songs, R.id.musicname, 15);
		// A nonzero failWith makes the box answer every HTTP request with that status. The spinner
		// is still on right after the pull and must stop on its own.
		plus().failWith = 500;
		pullUp(rank);
		assertTrue(ptr(rank).isRefreshing());
		waitUntil(() -> !ptr(rank).isRefreshing());
		// With failures off, the same pull loads the missing three rows, so the failed page was
		// not counted as loaded.
		plus().failWith = 0;
		pullUp(rank);
		waitRows(songs, R.id.musicname, 18);
	}

	@Test
	public void singersListAndATapListsTheSingersSongsWithTheirMenu() throws Exception {
		bind(plus(), 0);
		StarActivity singers = start(StarActivity.class);
		ListView lv = ptr(singers).getRefreshableView();
		assertEquals("周杰伦", waitRows(lv, 0, 13).get(1));
		touch(lv, 1, false);
		OnestarActivity singer = next(OnestarActivity.class);
		assertEquals("周杰伦", ((TextView) singer.findViewById(R.id.onestarname)).getText().toString());
		ListView songs = ptr(singer).getRefreshableView();
		assertEquals(List.of("青花瓷", "稻香", "千里之外"), waitRows(songs, R.id.musicname, 3));
		touch(songs, 1, false);
		// Tapping row 1 selects song 5, while the menu loop below acts on row 0, which is song 4.
		waitLog(plus(), "ID:029 LKSELECTSONG SERIAL_NO:100005 SONGID:5");
		int[] buttons = {R.id.diange, R.id.chage, R.id.shoucang, R.id.shanchu};
		String[] lines = {"ID:029 LKSELECTSONG", "ID:002 LKINSERTSONG", "ID:003 LKCOLLECTSONG", "ID:004 LKDELETESONG"};
		for (int i = 0; i < 4; i++) {
			touch(songs, 0, true);
			menu(buttons[i]);
			waitLog(plus(), lines[i] + " SERIAL_NO:100004 SONGID:4");
		}
	}

	@Test
	public void pullingUpPastTheLastSingerSaysSoAndKeepsTheList() throws Exception {
		bind(plus(), 0);
		StarActivity singers = start(StarActivity.class);
		ListView lv = ptr(singers).getRefreshableView();
		waitRows(lv, 0, 13);
		pullUp(singers);
		// Past the last singer a toast appears and the list keeps its 13 rows.
		waitUntil(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, shown(lv, 0).size());
	}
}
