/*
 * Exercises the song-list screens against a CLOUD12 box at index 0 and a CLOUD12PLUS at index 1:
 * category grids, banner lists, favourites, history and recordings. Each test binds a box, seeds
 * it by UDP commands or by filling its lists, opens a screen and polls the shown names. Lists come
 * in pages of 15, so tests pull up for the rest and make the box fail with 500 to see the spinner
 * stop. They also send change notices that must reload page one, and check that port 2006 is freed
 * when a screen closes.
 */
package com.syrilor.KBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.UdpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ktvbox.Box;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CategoryFavouriteHistoryListsTest extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		return List.of(new Box("CLOUD12", "A1B2C3D4E5F6", "K01", true, 3600),
				new Box("CLOUD12PLUS", "0011223344AA", "K02", true, 3600));
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list_club_member)).getRefreshableView();
	}

	/**
	 * Keeps only adapter entries that are Item instances, so header or footer entries the list
	 * adds are left out of the names.
	 */
	private static List<String> names(Activity a) {
		ListAdapter adapter = list(a).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Item) names.add(((Item) adapter.getItem(i)).getName());
		return names;
	}

	/**
	 * Adapter position of the i-th song: headers come first, so with one header song 0 sits at
	 * position 1.
	 */
	private static int row(ListView lv, int i) {
		return lv.getHeaderViewsCount() + i;
	}

	private static void tap(ListView lv, int i) {
		// Fires the item-click listener with no row view and id 0, as a tap on that position
		// would.
		lv.performItemClick(null, row(lv, i), 0);
	}

	private static void longPress(ListView lv, int i) {
		// Calls the long-click listener itself rather than simulating a held touch.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(lv, i), 0);
	}

	private static void click(PopupWindow w, int id) {
		w.getContentView().findViewById(id).performClick();
	}

	private static void send(Box box, String command) {
		// waitLog matches whole log lines against the command, so this returns only once the box
		// has logged it and later steps can rely on its state.
		UdpHelper.send(command);
		waitLog(box, command);
	}

	private static GridView grid(Activity a, int cells) {
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Cells arrive from the box later, so this polls until the grid holds the expected count.
		waitUntil(() -> grid.getCount() == cells);
		return grid;
	}

	@Test
	public void categoriesOpenTheirSongs() {
		bind(boxes.get(0), 1);
		CategoryActivity categories = start(CategoryActivity.class);
		// The happy button of the CLOUD12 category screen opens a song list titled 甜蜜幸福.
		categories.findViewById(R.id.happy).performClick();
		HomepageimageActivity happy = next(HomepageimageActivity.class);
		waitUntil(() -> names(happy).equals(List.of("月亮代表我的心", "甜蜜蜜", "因为爱情")));
		assertEquals("甜蜜幸福", ((TextView) happy.findViewById(R.id.category)).getText().toString());
		// Cell 0 of the three-cell grid opens another song list.
		grid(categories, 3).performItemClick(null, 0, 0);
		HomepageimageActivity pop = next(HomepageimageActivity.class);
		waitUntil(() -> names(pop).equals(List.of("青花瓷", "稻香", "光年之外")));

		bind(boxes.get(1), 1);
		// On the CLOUD12PLUS model the category screen is CategoryplusActivity with seven cells;
		// cell 6, the last, opens Category_noActivity for 儿歌.
		CategoryplusActivity plus = start(CategoryplusActivity.class);
		grid(plus, 7).performItemClick(null, 6, 0);
		Category_noActivity children = next(Category_noActivity.class);
		waitUntil(() -> names(children).equals(List.of("小燕子", "两只老虎")));
		assertEquals("儿歌", ((TextView) children.findViewById(R.id.category)).getText().toString());
	}

	@Test
	public void aBannersList() {
		bind(boxes.get(0), 1);
		// A media banner is found by its module b1 with an empty key.
		Intent banner = new Intent().putExtra("module", "b1").putExtra("name", "夏日金曲").putExtra("type", "media").putExtra("key", "");
		HomepageimageActivity media = start(HomepageimageActivity.class, banner);
		waitUntil(() -> names(media).equals(List.of("稻香", "光年之外", "朋友", "海阔天空")));
		// A search-media banner has an empty module and is found by key 6 instead.
		banner = new Intent().putExtra("module", "").putExtra("name", "甜蜜情歌").putExtra("type", "search-media").putExtra("key", "6");
		HomepageimageActivity search = start(HomepageimageActivity.class, banner);
		waitUntil(() -> names(search).equals(List.of("月亮代表我的心", "甜蜜蜜", "因为爱情")));
	}

	@Test
	public void aBannersListReleasesItsListenerWhenClosed() {
		bind(boxes.get(0), 1);
		// The banner list opens a listener on port 2006, and assertReleases checks that it goes
		// when the screen is destroyed.
		assertReleases(open(HomepageimageActivity.class, new Intent().putExtra("module", "b1").putExtra("type", "media")), 2006);
	}

	/** The CLOUD12PLUS box's banner of 18 songs, its first page of 15 shown. */
	private HomepageimageActivity longBanner() {
		Box box = boxes.get(1);
		bind(box, 1);
		// Gives banner b9 eighteen songs: one full page of 15 plus 3 more.
		box.ranks.put("b9", songIds(18));
		HomepageimageActivity a = start(HomepageimageActivity.class, new Intent().putExtra("module", "b9").putExtra("type", "media"));
		waitUntil(() -> names(a).size() == 15);
		return a;
	}

	@Test
	public void aBannersListReloadsFromItsFirstPageAfterADeleteOrADownloadNotice() {
		HomepageimageActivity a = longBanner();
		pullUp(a);
		waitUntil(() -> names(a).size() == 18);
		// Deleting song 0 through the long-press menu reloads from page one, so the 18 shown drop
		// back to 15.
		longPress(list(a), 0);
		click(a.menuWindow, R.id.shanchu);
		waitUntil(() -> names(a).size() == 15);
		pullUp(a);
		waitUntil(() -> names(a).size() == 18);
		// A download-changed notice from the box also reloads page one.
		boxes.get(1).status("ID:15 DOWNLOAD CHANGED");
		waitUntil(() -> names(a).size() == 15);
	}

	@Test
	public void aFailedBannerPageStopsTheSpinnerAndTheNextPullUpAsksItAgain() {
		HomepageimageActivity a = longBanner();
		// While every box request fails, the pull starts and its spinner then stops; once failures
		// end, the next pull still reaches all 18.
		boxes.get(1).failWith = 500;
		pullUp(a);
		assertTrue(ptr(a).isRefreshing());
		waitUntil(() -> !ptr(a).isRefreshing());
		boxes.get(1).failWith = 0;
		pullUp(a);
		waitUntil(() -> names(a).size() == 18);
	}

	@Test
	public void cancellingAFavouriteTakesItOffTheAccountsList() {
		Box box = boxes.get(0);
		bind(box, 1);
		// The collect number is set before collecting, so both songs land under that account.
		send(box, "ID:061 LKSETCOLLECTNUMBER NUMBER:13800000000");
		send(box, "ID:003 LKCOLLECTSONG SERIAL_NO:100001 SONGID:1");
		send(box, "ID:003 LKCOLLECTSONG SERIAL_NO:100004 SONGID:4");
		CollectMusicActivity favourites = start(CollectMusicActivity.class, new Intent().putExtra("number", "13800000000"));
		waitUntil(() -> names(favourites).equals(List.of("月亮代表我的心", "青花瓷")));
		longPress(list(favourites), 1);
		// The menu's title button shows the song name, three spaces, then its serial number.
		assertEquals("青花瓷   100004", ((Button) favourites.menuWindow.getContentView().findViewById(R.id.names)).getText().toString());
		// In the favourites menu this button cancels the favourite, which the box logs as
		// LKCANCELCOLLECTSONG.
		click(favourites.menuWindow, R.id.shoucang);
		waitLog(box, "ID:005 LKCANCELCOLLECTSONG SERIAL_NO:100004 SONGID:4");
		waitUntil(() -> names(favourites).equals(List.of("月亮代表我的心")));
		// The application's account ends up as the number the list was opened with.
		assertEquals("13800000000", IHDApplication.getInstance().getAccount());
	}

	@Test
	public void anUnexistFavouriteIsCancelledAfterAConfirmation() {
		Box box = boxes.get(0);
		bind(box, 1);
		send(box, "ID:003 LKCOLLECTSONG SERIAL_NO:100003 SONGID:3");
		// The list is opened with an empty number and still shows the song collected without an
		// account.
		CollectMusicActivity favourites = start(CollectMusicActivity.class, new Intent().putExtra("number", ""));
		waitUntil(() -> names(favourites).equals(List.of("小城故事")));
		// Here a long press brings up a confirmation dialog, and its confirm button sends the
		// cancel.
		longPress(list(favourites), 0);
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		waitLog(box, "ID:005 LKCANCELCOLLECTSONG SERIAL_NO:100003 SONGID:3");
		waitUntil(() -> names(favourites).isEmpty());
		// With no favourites left, the empty-list layout is shown.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.linearLayout_nocollet).getVisibility());
	}

	@Test
	public void historyListsMenusAndReloads() {
		Box box = boxes.get(0);
		bind(box, 1);
		// Selecting a song and then skipping to the next one puts it in the box's history.
		send(box, "ID:029 LKSELECTSONG SERIAL_NO:100001 SONGID:1");
		send(box, "ID:015 LKNEXTSONG");
		HistoryMusicActivity history = start(HistoryMusicActivity.class);
		waitUntil(() -> names(history).equals(List.of("月亮代表我的心")));
		send(box, "ID:029 LKSELECTSONG SERIAL_NO:100004 SONGID:4");
		send(box, "ID:015 LKNEXTSONG");
		// The newest history entry comes first.
		waitUntil(() -> names(history).equals(List.of("青花瓷", "月亮代表我的心")));

		longPress(list(history), 0);
		// chage sends an insert of the pressed song.
		click(history.menuWindows, R.id.chage);
		waitLog(box, "ID:002 LKINSERTSONG SERIAL_NO:100004 SONGID:4");
		longPress(list(history), 0);
		click(history.menuWindows, R.id.shoucang);
		// The favourite button opens the account keypad; 1380012 and confirm send the collect
		// number to the box.
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (int key : new int[] {R.id.button_one, R.id.button_three, R.id.button_eight, R.id.button_zero, R.id.button_zero,
				R.id.button_one, R.id.button_two})
			keypad.findViewById(key).performClick();
		keypad.findViewById(R.id.button_sure).performClick();
		waitLog(box, "ID:061 LKSETCOLLECTNUMBER NUMBER:1380012");
		click(history.menuWindows, R.id.geshou);
		// geshou starts OnestarActivity; the test reads its intent from the queue instead of
		// launching it.
		waitUntil(() -> shadowOf(history).peekNextStartedActivity() != null);
		Intent star = shadowOf(history).getNextStartedActivity();
		assertEquals(OnestarActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("102", star.getStringExtra("id"));
	}

	@Test
	public void recordsPlayDeleteAndReload() {
		Box box = boxes.get(0);
		bind(box, 1);
		for (String[] r : new String[][] {{"r1", "月亮代表我的心", "100001"}, {"r2", "青花瓷", "100004"}}) {
			// Each record is a new HashMap holding the record id, name and serial number, the
			// fields the screen shows and its commands send.
			Map<String, Object> record = new HashMap<>(Map.of("record", r[0], "name", r[1], "serial_no", r[2]));
			box.records.add(record);
		}
		RecordActivity records = start(RecordActivity.class);
		waitUntil(() -> names(records).equals(List.of("月亮代表我的心", "青花瓷")));
		tap(list(records), 0);
		// Playing a record sends its serial number, with the record id r1 as SONGID.
		waitLog(box, "ID:007 LKPLAYRECORD SERIAL_NO:100001 SONGID:r1");
		ListView lv = list(records);
		// getChildAt counts visible rows only, so the adapter position minus the first visible
		// position finds row 1's view and its delete button.
		lv.getChildAt(row(lv, 1) - lv.getFirstVisiblePosition()).findViewById(R.id.delete).performClick();
		waitLog(box, "ID:006 LKDELETERECORD SERIAL_NO:100004 SONGID:r2");
		waitUntil(() -> names(records).equals(List.of("月亮代表我的心")));
	}

	private static Intent children() {
		return new Intent().putExtra("name", "儿歌").putExtra("module", "c22");
	}

	@Test
	public void screensWithAListenerLetGoOfItWhenClosed() {
		bind(boxes.get(0), 1);
		// All three screens listen on port 2006 and must free it when destroyed.
		assertReleases(open(Category_noActivity.class, children()), 2006);
		assertReleases(open(CollectMusicActivity.class, new Intent().putExtra("number", "")), 2006);
		assertReleases(open(RecordActivity.class, new Intent()), 2006);
	}

	@Test
	public void aFailedPullStopsItsSpinnerAndKeepsThePageAndANoticeReloadsFromPageZero() {
		Box box = boxes.get(0);
		bind(box, 1);
		List<Map<String, Object>> songs = new ArrayList<>();
		// Twenty songs with ids 1 to 20 and serial numbers 200001 to 200020, so every list holds
		// more than one page of 15.
		for (int i = 1; i <= 20; i++)
			songs.add(Map.of("id", "" + i, "record", "r" + i, "name", "歌" + i, "status", "normal", "charge", "free", "serial_no", "" + (200000 + i)));
		box.records.addAll(songs);
		box.history.addAll(songs);
		// The same songs become the favourites of account 13800000000.
		box.favourites.put("13800000000", new CopyOnWriteArrayList<>(songs));
		Category_noActivity category = start(Category_noActivity.class, children());
		// The c22 category lists only two songs, yet a failed pull must still stop its spinner.
		waitUntil(() -> names(category).size() == 2);
		failedPullUp(category, box);
		// Each screen gets the notice that makes it reload: downloads for favourites, then history
		// and record changes for the other two.
		pages(box, start(CollectMusicActivity.class, new Intent().putExtra("number", "13800000000")), "ID:15 DOWNLOAD CHANGED");
		pages(box, start(HistoryMusicActivity.class), "ID:12 HISTORY CHANGED");
		pages(box, start(RecordActivity.class), "ID:14 RECORD CHANGED");
	}

	/** 15 rows of 20: a failed pull-up, then one that lists all 20; the box's change notice then lists page 0 again. */
	private static void pages(Box box, Activity screen, String notice) {
		waitUntil(() -> names(screen).size() == 15);
		failedPullUp(screen, box);
		pullUp(screen);
		waitUntil(() -> names(screen).size() == 20);
		box.status(notice);
		waitUntil(() -> names(screen).size() == 15);
	}
}
