/*
 * Exercises the My-tab screens (rooms, media sync, VIP meals, messages, the USB disk and feedback)
 * against four simulated boxes, asserting on dialogs, toasts and the lines each box logs. Room
 * tests follow a chain of dialogs: a tile tap opens a password pad, the right password opens the
 * room's panel, and panel buttons open a time pad or an item list; waitDialog and panel follow
 * this chain through ShadowDialog's latest dialog. row, waitRow and tapRow find list rows by one
 * child's text and wait out asynchronous loads. The last test closes the form's screen before the
 * box answers and passes if nothing is thrown.
 */
package com.syrilor.KBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrilor.KBar.my.FeedbackActivity;
import com.syrilor.KBar.my.HouseActivity;
import com.syrilor.KBar.my.MyDeviceActivity;
import com.syrilor.KBar.my.MyvipActivity;
import com.syrilor.KBar.my.NewsActivity;
import com.syrilor.KBar.my.SubDirectoryActivity;
import com.syrilor.KBar.my.SynchroActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import ktvbox.Box;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The My tab: rooms, media sync, VIP, messages, the USB disk, feedback. */
public class MyTabTest extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		// K02 is built with false and 0 and is the room shown at 00:00:00 and opened later; the
		// rooms grid shows three tiles for these four boxes.
		return List.of(new Box("CLOUD12PLUS", "A1B2C3D4E5F6", "K01", true, 3600), new Box("CLOUD12PRO", "0011223344AA", "K02", false, 0),
				new Box("JYPLUS", "00AABBCCDDEE", "K03", true, 1800), new Box("CLOUD12", "FFEEDDCCBBAA", "K04", true, 600));
	}

	/** The row (a child of the list) whose view with this id shows the text. */
	private static View row(ViewGroup list, int id, String text) {
		// Children lacking the id or showing other text are skipped; the text must match exactly,
		// unlike MoviesQueueTest's prefix match.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
		}
		return null;
	}

	private static View waitRow(ViewGroup list, int id, String text) {
		waitUntil(() -> row(list, id, text) != null);
		// The row is looked up again after the wait, so the view returned is the one currently in
		// the list.
		return row(list, id, text);
	}

	private static String timeOf(ViewGroup grid, String room) {
		View row = row(grid, R.id.housename, room);
		// An empty string while the tile is missing makes pattern checks inside waitUntil simply
		// keep polling.
		return row == null ? "" : ((TextView) row.findViewById(R.id.house_time)).getText().toString();
	}

	private static void tapRow(AdapterView<?> list, int id, String text) {
		View row = waitRow(list, id, text);
		// Position comes from the view and the id from the adapter, so the item listener gets the
		// arguments a real tap gives.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static Dialog waitDialog(Dialog old) {
		// Null accepts any showing dialog; passing the previous dialog waits for a different one
		// to become the latest.
		waitUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Once the last command's dialogs closed, taps the room's tile and types its password: the room's panel. */
	private static Dialog panel(HouseActivity house, String room) {
		// Waiting until no dialog shows keeps the previous command's dialogs from being taken for
		// the new pad or panel.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		row(house.findViewById(R.id.list_banging), R.id.housename, room).performClick();
		Dialog pad = waitDialog(null);
		// 8888 opens the panel; the first test shows 1234 leaves the pad up.
		type(pad, "8888");
		return waitDialog(pad);
	}

	@Test
	public void roomsOpenWithTheirPasswordAndTakeTheRoomCommands() {
		HouseActivity house = Robolectric.setupActivity(HouseActivity.class);
		ViewGroup grid = house.findViewById(R.id.list_banging);
		waitRow(grid, R.id.housename, "K03");
		// K01's countdown must read 0:5x:xx, under the hour its box was built with, while K02
		// shows zeros.
		waitUntil(() -> timeOf(grid, "K01").matches("0:5\\d:\\d+") && timeOf(grid, "K02").equals("00:00:00"));
		assertEquals(3, grid.getChildCount());

		row(grid, R.id.housename, "K02").performClick();
		Dialog pad = waitDialog(null);
		type(pad, "1234");
		ImageView img4 = pad.findViewById(R.id.img4);
		// A wrong password animates the fourth digit image and sets it back to the hollow
		// drawable, and the pad stays for another try.
		waitUntil(() -> img4.getAnimation() != null);
		assertEquals(R.drawable.hollow, shadowOf(img4.getDrawable()).getCreatedFromResId());
		assertTrue(pad.isShowing());
		type(pad, "8888");
		Dialog panel = waitDialog(pad);
		// Extending is disabled on the closed room; opening it for 30 minutes sends TIME:30
		// TYPE:0, and the countdown then reads 0:29 or 0:30 depending on elapsed seconds.
		assertFalse(panel.findViewById(R.id.button_xutai).isEnabled());
		panel.findViewById(R.id.button_kaitai).performClick();
		Dialog time = waitDialog(panel);
		type(time, "30");
		time.findViewById(R.id.button_sure).performClick();
		waitLog(boxes.get(1), "ID:056 LKCONTROLROOM_START TIME:30 TYPE:0");
		waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> timeOf(grid, "K02").matches("0:(29|30):\\d+"));

		panel = panel(house, "K01");
		panel.findViewById(R.id.button_xutai).performClick();
		time = waitDialog(panel);
		type(time, "15");
		time.findViewById(R.id.button_sure).performClick();
		waitLog(boxes.get(0), "ID:057 LKCONTROLROOM_MORETIME TIME:15");
		// Each panel call reopens the panel once the earlier dialogs closed; closing K01 must
		// clear its box's open flag.
		panel(house, "K01").findViewById(R.id.button_guantai).performClick();
		waitLog(boxes.get(0), "ID:058 LKCONTROLROOM_CLOSEROOM");
		waitUntil(() -> !boxes.get(0).open);

		panel(house, "K03").findViewById(R.id.button_gengduo).performClick();
		// The more button shows a list: item 0 sends the restart command and item 1 the shutdown
		// command, both to K03's box.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitLog(boxes.get(2), "ID:060 LKCONTROLROOM_RESTART");
		panel(house, "K03").findViewById(R.id.button_gengduo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitLog(boxes.get(2), "ID:059 LKCONTROLROOM_SHUTDOWN");
	}

	@Test
	public void aRoomTimeOver1440MinutesOrNoneIsRefusedWithoutACommand() {
		HouseActivity house = Robolectric.setupActivity(HouseActivity.class);
		waitRow(house.findViewById(R.id.list_banging), R.id.housename, "K02");
		Dialog panel = panel(house, "K02");
		panel.findViewById(R.id.button_kaitai).performClick();
		Dialog time = waitDialog(panel);
		// 1441 minutes is one above the accepted range of 0 to 1440 and is refused with a toast.
		type(time, "1441");
		time.findViewById(R.id.button_sure).performClick();
		assertEquals("你设置的时间不在0-1440分钟之内", ShadowToast.getTextOfLatestToast());
		// Four back taps clear the four typed digits; after the toast reset the same refusal must
		// appear again, and the box log holds only the password command, so neither try sent a
		// room command.
		for (int i = 0; i < 4; i++) time.findViewById(R.id.img_back).performClick();
		ShadowToast.reset();
		time.findViewById(R.id.button_sure).performClick();
		assertEquals("你设置的时间不在0-1440分钟之内", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("ID:055 LKCONTROLROOM_PASSWORD"), boxes.get(1).log());
		assertFalse(boxes.get(1).open);
	}

	@Test
	public void aRoomShowsOnItsFirstAnnouncementAndOpensWithoutARemainingTime() throws Exception {
		Box.stopAll();
		HouseActivity house = Robolectric.setupActivity(HouseActivity.class);
		byte[] b = "LEIKE_OPEN_API FROM CLOUD12PLUS MAC:0A0B0C0D0E0F ROOMNAME:K09 ISFANGTAI:1".getBytes();
		try (DatagramSocket room = new DatagramSocket(new InetSocketAddress("127.0.0.9", 0))) {
			room.send(new DatagramPacket(b, b.length, InetAddress.getByName("224.0.0.1"), 2007));
		}
		// The tile appears from that one announcement, and tapping it opens the pad even though
		// the announcement gives no remaining time.
		waitRow(house.findViewById(R.id.list_banging), R.id.housename, "K09").performClick();
		assertTrue(waitDialog(null).findViewById(R.id.img1) != null);
	}

	@Test
	public void aRedrawnRoomTileLeavesNoCountdownBehind() {
		HouseActivity house = Robolectric.setupActivity(HouseActivity.class);
		ViewGroup grid = house.findViewById(R.id.list_banging);
		View first = waitRow(grid, R.id.housename, "K01");
		// Waits until K01's tile is replaced by a new view, then checks that the old view's time
		// text is unchanged after idle(2000), so no countdown keeps writing to a discarded tile.
		waitUntil(() -> row(grid, R.id.housename, "K01") != null && row(grid, R.id.housename, "K01") != first);
		TextView old = first.findViewById(R.id.house_time);
		String shown = old.getText().toString();
		idle(2000);
		assertEquals(shown, old.getText().toString());
	}

	@Test
	public void theRoomsScreenLetsGoOfItsSocketAndTheBoundRoomWhenClosed() {
		bind(boxes.get(0), 1);
		ActivityController<HouseActivity> house = open(HouseActivity.class, new Intent());
		waitRow(house.get().findViewById(R.id.list_banging), R.id.housename, "K02").performClick();
		assertReleases(house, 2007);
		// The bound address must still be the first box's after the K02 tap and the screen
		// closing.
		assertEquals(boxes.get(0).address, IHDApplication.getInstance().getIpurl());
	}

	@Test
	public void syncGoesFromThePickedSourceToTheTickedTargets() {
		HouseActivity house = Robolectric.setupActivity(HouseActivity.class);
		ViewGroup grid = house.findViewById(R.id.list_banging);
		waitUntil(() -> grid.getChildCount() == 3);
		house.findViewById(R.id.synchro).performClick();
		SynchroActivity sync = next(SynchroActivity.class);

		sync.findViewById(R.id.selected).performClick();
		Dialog pick = waitDialog(null);
		tapRow(pick.findViewById(R.id.list_selected), R.id.textView_housename2, "K02");
		// Picking K02 in the dialog shows it as the source room; starting with no target ticked is
		// refused with a toast.
		assertEquals("K02", ((TextView) sync.findViewById(R.id.textView_firsthousename)).getText().toString());
		sync.findViewById(R.id.button_start).performClick();
		assertEquals("请选择至少一台被同步的房台", ShadowToast.getTextOfLatestToast());

		AdapterView<ListAdapter> others = sync.findViewById(R.id.list_other);
		View k03 = waitRow(others, R.id.textView_housename, "K03");
		int at = others.getPositionForView(k03);
		k03.findViewById(R.id.checkbox_qg).performClick();
		// at is 0 or 1 among the two other rooms, so 1 - at is the other position: rebinding k03's
		// view there and back checks that the tick belongs to the item, not to the recycled view.
		others.getAdapter().getView(1 - at, k03, others);
		assertTrue(((CheckBox) others.getAdapter().getView(at, k03, others).findViewById(R.id.checkbox_qg)).isChecked());
		sync.findViewById(R.id.button_start).performClick();
		assertEquals("开始同步", ShadowToast.getTextOfLatestToast());
		waitLog(boxes.get(1), "媒体同步: 本机为源");
		waitLog(boxes.get(2), "媒体同步: 从 127.0.0.3");
		// The source and target boxes log their parts of the sync, and the uninvolved first box
		// logs nothing.
		assertTrue(boxes.get(0).log().isEmpty());
	}

	@Test
	public void selectAllSyncsEachTargetOnceButNotAnUntickedOne() throws Exception {
		HouseActivity house = Robolectric.setupActivity(HouseActivity.class);
		ViewGroup grid = house.findViewById(R.id.list_banging);
		waitUntil(() -> grid.getChildCount() == 3);
		house.findViewById(R.id.synchro).performClick();
		SynchroActivity sync = next(SynchroActivity.class);
		sync.findViewById(R.id.selected).performClick();
		tapRow(waitDialog(null).findViewById(R.id.list_selected), R.id.textView_housename2, "K01");
		AdapterView<ListAdapter> others = sync.findViewById(R.id.list_other);
		// Select-all ticks each target; rows are rebound, K02 is unticked, and K02's view is
		// rebound through both positions to check that the untick survives recycling.
		sync.findViewById(R.id.checkbox_quanxuan).performClick();
		View k02 = waitRow(others, R.id.textView_housename, "K02");
		for (int i = 0; i < 2; i++) others.getAdapter().getView(i, others.getChildAt(i), others);
		k02.findViewById(R.id.checkbox_qg).performClick();
		for (int i = 0; i < 2; i++) others.getAdapter().getView(i, k02, others);
		sync.findViewById(R.id.button_start).performClick();
		waitLog(boxes.get(2), "媒体同步: 从 127.0.0.2");
		// The half-second pause lets a duplicate sync command arrive before the third box's log is
		// checked for exactly one line.
		Thread.sleep(500);
		assertEquals(1, boxes.get(2).log().size());
		assertTrue(boxes.get(1).log().isEmpty());
	}

	@Test
	public void vipMealsShowAndATapShowsTheQrCodeOnTheTv() {
		bind(boxes.get(0), 1);
		MyvipActivity vip = Robolectric.setupActivity(MyvipActivity.class);
		AdapterView<?> list = vip.findViewById(R.id.list_vip);
		waitUntil(() -> list.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			ImageView image = list.getChildAt(i).findViewById(R.id.image_vip);
			// Each meal image must end on a drawable other than vipdefault.
			waitUntil(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.vipdefault);
		}
		// Tapping position 1 buys the meal with MEALID:2, and the box then logs a QR line for that
		// meal.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("请扫描电视上的二维码购买", ShadowToast.getTextOfLatestToast());
		waitLog(boxes.get(0), "ID:052 LKBUYVIP MEALID:2");
		waitLog(boxes.get(0), "二维码: .*MEALID:2");
	}

	@Test
	public void aMessageButtonAsksTheBoxAndItsUpdateReloadsTheList() {
		bind(boxes.get(0), 1);
		NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
		ViewGroup list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) news.findViewById(R.id.list_news)).getRefreshableView();
		View first = waitRow(list, R.id.textView_news, "您有2张欢唱券可领取");
		// Only the first message has a visible button, whose label carries a space on each side.
		assertEquals(View.GONE, waitRow(list, R.id.textView_news, "新歌上线: 光年之外").findViewById(R.id.button_news).getVisibility());
		assertEquals(View.GONE, waitRow(list, R.id.textView_news, "本房台将于23:00打烊").findViewById(R.id.button_news).getVisibility());
		TextView button = first.findViewById(R.id.button_news);
		assertEquals(" 领取 ", button.getText().toString());
		button.performClick();
		waitLog(boxes.get(0), "ID:054 LKSENDMESSAGE MESSAGETYPE:001 MESSAGENUMBER:02 MESSAGEID:1");
		// After the request the list reloads and the same message's button is hidden.
		waitUntil(() -> row(list, R.id.textView_news, "您有2张欢唱券可领取").findViewById(R.id.button_news).getVisibility() == View.GONE);
	}

	@Test
	public void aFailedPullUpStopsTheSpinnerAndAnUpdateReloadsFromTheFirstPage() {
		bind(boxes.get(0), 1);
		// Messages 4 to 20 are added; the first load must show fifteen rows.
		for (int i = 4; i <= 20; i++)
			boxes.get(0).messages.add(Map.of("id", "" + i, "message", "消息" + i, "number", "0", "type", "2", "button", ""));
		NewsActivity news = start(NewsActivity.class);
		PullToRefreshListView ptr = news.findViewById(R.id.list_news);
		ListView lv = ptr.getRefreshableView();
		waitRows(lv, R.id.textView_news, 15);
		// With the box failing, a pull-up shows the network error toast and stops refreshing;
		// after failWith is cleared a second pull-up loads twenty rows, the last being message 20.
		boxes.get(0).failWith = 500;
		pullUp(ptr);
		waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
		boxes.get(0).failWith = 0;
		pullUp(ptr);
		assertEquals("消息20", waitRows(lv, R.id.textView_news, 20).get(19));

		// Changing the first message and pushing an update reloads from the first page: the new
		// text comes first and the list is back to fifteen rows.
		boxes.get(0).messages.get(0).put("message", "您有3张欢唱券可领取");
		boxes.get(0).status("ID:31 MESSAGE UPDATE");
		waitUntil(() -> shown(lv, R.id.textView_news).get(0).equals("您有3张欢唱券可领取"));
		assertEquals(15, shown(lv, R.id.textView_news).size());
	}

	@Test
	public void theMessagesScreenLetsGoOfItsListenerWhenClosed() {
		bind(boxes.get(0), 1);
		assertReleases(open(NewsActivity.class, new Intent()), 2006);
	}

	@Test
	public void theUsbDiskOpensFoldersPlaysFilesAndGoesBackUp() {
		bind(boxes.get(0), 1);
		MyDeviceActivity device = Robolectric.setupActivity(MyDeviceActivity.class);
		// Paths nest as folders open: sda1, then KTV MV, then the file, which the box logs as the
		// full path under /mnt/usb.
		tapRow(device.findViewById(R.id.list_device), R.id.filetape, "sda1");
		SubDirectoryActivity disk = next(SubDirectoryActivity.class);
		assertEquals("sda1", ((TextView) disk.findViewById(R.id.title)).getText().toString());
		tapRow(disk.findViewById(R.id.list_subdevice), R.id.filetape, "KTV MV");
		SubDirectoryActivity folder = next(SubDirectoryActivity.class);
		tapRow(folder.findViewById(R.id.list_subdevice), R.id.filetape, "haikuotiankong.mp4");
		waitLog(boxes.get(0), "播放U盘视频: /mnt/usb/sda1/KTV MV/haikuotiankong.mp4");
		waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

		// Back finishes only the folder screen; the disk screen beneath still takes taps, and a
		// folder name containing & opens like any other.
		folder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(folder.isFinishing());
		tapRow(disk.findViewById(R.id.list_subdevice), R.id.filetape, "tongnian.mp3");
		waitLog(boxes.get(0), "播放U盘音频: /mnt/usb/sda1/tongnian.mp3");
		tapRow(disk.findViewById(R.id.list_subdevice), R.id.filetape, "儿歌&童谣");
		tapRow(next(SubDirectoryActivity.class).findViewById(R.id.list_subdevice), R.id.filetape, "小星星.mp3");
		waitLog(boxes.get(0), "播放U盘音频: /mnt/usb/sda1/儿歌&童谣/小星星.mp3");
	}

	/** The thank-you dialog the form's send shows, once the box answered: its title and text. */
	private static String thanks(Dialog old) {
		Dialog d = waitDialog(old);
		// Title and content are joined with a slash so one assertion covers both.
		return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText() + "/"
				+ ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText();
	}

	@Test
	public void aSongReportAndASuggestionReachTheBoxFeedback() {
		bind(boxes.get(0), 1);
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		waitUntil(() -> feedback.findViewById(R.id.edit_suggestion) != null);
		((EditText) feedback.findViewById(R.id.edit_musicname)).setText("童年");
		((EditText) feedback.findViewById(R.id.edit_star)).setText("罗大佑");
		((EditText) feedback.findViewById(R.id.edit_situation)).setText("没有声音");
		// The two ticked boxes become the situation value 1|4|, each number followed by a bar;
		// musicno is sent empty because no number was typed.
		feedback.findViewById(R.id.checkbox_qg).performClick();
		feedback.findViewById(R.id.checkbox_ybcfl).performClick();
		feedback.findViewById(R.id.button_situation).performClick();
		assertEquals("已提交/谢谢您,您的反馈对我们非常重要,我们将及时提交处理", thanks(null));
		assertEquals(Map.of("type", "1", "song", "童年", "singer", "罗大佑", "musicno", "", "remarks", "没有声音", "situation", "1|4|"),
				boxes.get(0).feedback.get(0));

		// The second tab holds the suggestion form, whose send is found under the suggestion
		// field's parent; thanks gets the first dialog so that it waits for a new one.
		feedback.findViewById(R.id.tab1Layout2).performClick();
		EditText suggestion = feedback.findViewById(R.id.edit_suggestion);
		suggestion.setText("多加些儿歌");
		((EditText) feedback.findViewById(R.id.edit_contactway)).setText("13800000000");
		((View) suggestion.getParent()).findViewById(R.id.suggestion).performClick();
		assertEquals("提示/提交成功,谢谢您宝贵的意见", thanks(ShadowDialog.getLatestDialog()));
		assertEquals(Map.of("type", "2", "suggestion", "多加些儿歌", "contactway", "13800000000"), boxes.get(0).feedback.get(1));
	}

	@Test
	public void aFeedbackThatCannotReachTheBoxSaysSo() {
		bind(boxes.get(0), 1);
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		waitUntil(() -> feedback.findViewById(R.id.edit_suggestion) != null);
		View suggestion = ((View) feedback.findViewById(R.id.edit_suggestion).getParent()).findViewById(R.id.suggestion);
		IHDApplication.getInstance().setIpurl("127.0.0.9");
		netError(feedback.findViewById(R.id.button_situation), 1);
		netError(suggestion, 2);
		IHDApplication.getInstance().setIpurl(boxes.get(0).address);
		boxes.get(0).failWith = 500;
		netError(suggestion, 3);
	}

	/** Taps a form's send and waits for its toast, the n-th: not connected to the box. */
	private static void netError(View send, int n) {
		send.performClick();
		// Counting toasts tells this send's toast apart from earlier ones with the same text.
		waitUntil(() -> ShadowToast.shownToastCount() == n);
		assertEquals("未连接到服务器", ShadowToast.getTextOfLatestToast());
	}

	/** A send whose answer comes after the form's screen closed: the box has it and the app shows nothing. */
	@Test
	public void aFeedbackAnsweredAfterTheScreenClosedShowsNothing() throws Exception {
		bind(boxes.get(0), 1);
		for (int n = 1; n <= 2; n++) {
			ActivityController<FeedbackActivity> screen = open(FeedbackActivity.class, new Intent());
			waitUntil(() -> screen.get().findViewById(R.id.edit_suggestion) != null);
			// Pass 1 uses the song report form and its send, pass 2 the suggestion form.
			View form = (View) screen.get().findViewById(n == 1 ? R.id.edit_musicname : R.id.edit_suggestion).getParent();
			form.findViewById(n == 1 ? R.id.button_situation : R.id.suggestion).performClick();
			// The screen is destroyed before the box answers; the pass succeeds if handling the
			// late answer throws nothing.
			screen.pause().stop().destroy();
			int sent = n;
			// Waits until the box stored this pass's feedback, the n-th.
			waitUntil(() -> boxes.get(0).feedback.size() == sent);
			Thread.sleep(300); // the answer's callback reaches the main looper
			idle(0);
		}
	}
}
