/*
 * Runs the whole app in MainActivity against three boxes: OTHER, bound at start, then JYPLUS and
 * CLOUD12PLUS, bound later to see screens change with the model. home() starts the app and waits
 * until the home tab lists songs. tab() switches tabs by tag, and tap() clicks a view and returns
 * the class of the screen it started. Tests cover the heartbeat and status query, the screen each
 * button opens, the song menu, the remote tab's four commands, the My tab rows, and the double
 * back press that clears the binding.
 */
package com.syrilor.KBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrilor.KBar.control.ControlActivity;
import com.syrilor.KBar.imageviewpager.ImageCycleView;
import com.syrilor.KBar.my.FeedbackActivity;
import com.syrilor.KBar.my.HouseActivity;
import com.syrilor.KBar.my.InstallActivity;
import com.syrilor.KBar.my.InstallplusActivity;
import com.syrilor.KBar.my.MyActivity;
import com.syrilor.KBar.my.MyDeviceActivity;
import com.syrilor.KBar.my.MyvipActivity;
import com.syrilor.KBar.my.NewsActivity;
import com.syrilor.KBar.utils.UdpHelper;

import java.util.List;

import ktvbox.Box;
import ktvbox.Lan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the home tab, the remote tab and the My tab, in MainActivity as the app runs them. */
public class HomeTest extends BoxTestCase {
	/**
	 * Set by home(); tab() uses it, so home() must run first.
	 */
	private MainActivity main;

	@Override
	protected List<Box> rooms() {
		return List.of(new Box("OTHER", "A1B2C3D4E5F6", "K01", true, 3600), new Box("JYPLUS", "0011223344AA", "K02", true, 3600),
				new Box("CLOUD12PLUS", "00AABBCCDDEE", "K03", true, 3600));
	}

	/** Starts the app; once the first box is bound and its songs show, the home tab. */
	private HomepageActivity home() {
		// start creates, starts and resumes MainActivity, and its current tab activity is the home
		// screen.
		main = start(MainActivity.class);
		HomepageActivity home = (HomepageActivity) main.getCurrentActivity();
		// Songs come from the box later, so this waits for an adapter with at least one row.
		waitUntil(() -> songs(home).getAdapter() != null && songs(home).getCount() > 0);
		return home;
	}

	private static ListView songs(Activity home) {
		return home.findViewById(R.id.list_music);
	}

	private Activity tab(String tag) {
		// Tags used here are AA for home, CC for the remote and DD for My.
		main.getTabHost().setCurrentTabByTag(tag);
		return main.getCurrentActivity();
	}

	/** The class of the screen the last tap asked for. */
	private static String opened() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next screen started rather than an older one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	private static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return opened();
	}

	/** Binds another box the way the binding screen does; the home tab then shows or hides 电影 for its model. */
	private static void rebind(Box box, Activity home, int film) {
		bind(box, 1);
		// Home screens of earlier tests still poll the same flag: raise it until this one has taken it.
		waitUntil(() -> {
			IHDApplication.getInstance().setRefresh(true);
			// Both the film icon and its label must have the expected visibility.
			return home.findViewById(R.id.film).getVisibility() == film && home.findViewById(R.id.film_text).getVisibility() == film;
		});
	}

	private static Dialog keypad() {
		Dialog keypad = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is on screen.
		assertTrue(keypad.isShowing());
		return keypad;
	}

	@Test
	public void theStartBindsTheFirstBoxAndLoadsTheHome() {
		HomepageActivity home = home();
		Box first = boxes.get(0);
		assertEquals("AA", main.getTabHost().getCurrentTabTag());
		assertEquals(first.address, IHDApplication.getInstance().getIpurl());
		assertTrue(IHDApplication.getInstance().getBox().startsWith("LEIKE_OPEN_API FROM OTHER MAC:A1B2C3D4E5F6"));
		ViewPager banners = (ViewPager) ((ImageCycleView) home.findViewById(R.id.ad_view)).getChildAt(0);
		// The banner pager fills in later, and OTHER serves two banners.
		waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
		assertEquals("月亮代表我的心", ((com.syrilor.KBar.domain.Item) songs(home).getItemAtPosition(0)).getName());
		// The home screen asks the box for its status, and heartbeats follow.
		waitLog(first, "ID:030 LKGETALLVGAUDPSTATUS");
		waitUntil(() -> first.heartbeats > 0);
	}

	@Test
	public void theHeartbeatGoesOutWhileTheListenerHoldsPort2008() {
		// Starts the UDP listener thread itself and waits until it holds port 2008 before the app
		// starts.
		new Thread(new UdpHelper((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))).start();
		waitUntil(() -> Lan.phoneSockets(2008) == 1);
		home();
		waitUntil(() -> boxes.get(0).heartbeats > 0);
	}

	@Test
	public void homeButtonsOpenTheirScreensByTheBoxModel() {
		HomepageActivity home = home();
		// Buttons and screens are paired by index; both searchbox and name lead to SearchActivity,
		// and film opens MovieListActivity while OTHER is bound.
		int[] buttons = {R.id.banging, R.id.selected, R.id.star, R.id.searchbox, R.id.name, R.id.number, R.id.member, R.id.classify,
				R.id.history, R.id.record, R.id.film};
		Class<?>[] screens = {BangingActivity.class, SelectedActivity.class, StarActivity.class, SearchActivity.class, SearchActivity.class,
				NumberActivity.class, MemberMusicActivity.class, CategoryActivity.class, HistoryMusicActivity.class, RecordActivity.class,
				MovieListActivity.class};
		for (int i = 0; i < buttons.length; i++)
			assertEquals(screens[i].getName(), tap(home, buttons[i]));
		// On OTHER the collect button first asks for an account on a keypad titled for 7 to 11
		// digits.
		home.findViewById(R.id.collect).performClick();
		Dialog keypad = keypad();
		assertEquals("收藏账号(7-11)数字", text(keypad.getWindow().getDecorView(), R.id.text_dialogtitle));
		type(keypad, "1380012");
		keypad.findViewById(R.id.button_sure).performClick();
		waitLog(boxes.get(0), "ID:061 LKSETCOLLECTNUMBER NUMBER:1380012");
		// Once the box has the number, the favourites screen opens with it.
		assertEquals("1380012", next(CollectMusicActivity.class).getIntent().getStringExtra("number"));

		// JYPLUS hides the film button; its classify opens CategoryplusActivity, and collect opens
		// favourites without the keypad.
		rebind(boxes.get(1), home, View.GONE);
		assertEquals(CategoryplusActivity.class.getName(), tap(home, R.id.classify));
		assertEquals(CollectMusicActivity.class.getName(), tap(home, R.id.collect));
		// CLOUD12PLUS shows the film button again.
		rebind(boxes.get(2), home, View.VISIBLE);
	}

	@Test
	public void homeSongsSelectTheirMenuActsAndTheAccountComesFromTheBox() {
		HomepageActivity home = home();
		Box box = boxes.get(0);
		ListView songs = songs(home);
		// A tap selects song 1 by its serial number and shows a success toast.
		songs.performItemClick(null, 0, 0);
		waitLog(box, "ID:029 LKSELECTSONG SERIAL_NO:100001 SONGID:1");
		assertEquals("点歌成功", ShadowToast.getTextOfLatestToast());

		// A long press opens the popup menu; chage sends an insert, and shoucang opens the account
		// keypad.
		songs.getOnItemLongClickListener().onItemLongClick(songs, null, 0, 0);
		menu(R.id.chage);
		waitLog(box, "ID:002 LKINSERTSONG SERIAL_NO:100001 SONGID:1");
		songs.getOnItemLongClickListener().onItemLongClick(songs, null, 0, 0);
		menu(R.id.shoucang);
		Dialog keypad = keypad();
		type(keypad, "1380012");
		keypad.findViewById(R.id.button_sure).performClick();
		waitLog(box, "ID:061 LKSETCOLLECTNUMBER NUMBER:1380012");
		assertEquals("收藏账号设置成功", ShadowToast.getTextOfLatestToast());
		// The account reaches the application only after the box confirms, so this polls for it.
		waitUntil(() -> "1380012".equals(IHDApplication.getInstance().getAccount()));

		// A download-changed notice reloads the list, which shows up as a new adapter.
		ListAdapter before = songs.getAdapter();
		box.status("ID:15 DOWNLOAD CHANGED");
		waitUntil(() -> songs.getAdapter() != before);
	}

	@Test
	public void aBannerOpensItsSongList() {
		HomepageActivity home = home();
		ViewPager banners = (ViewPager) ((ImageCycleView) home.findViewById(R.id.ad_view)).getChildAt(0);
		waitUntil(() -> banners.getChildCount() > 0);
		// The first banner page opens the song list for module b1.
		banners.getChildAt(0).performClick();
		Activity list = next(HomepageimageActivity.class);
		assertEquals("b1", list.getIntent().getStringExtra("module"));
	}

	@Test
	public void theRemoteTabSendsEachCommand() {
		home();
		Activity remote = tab("CC");
		assertEquals(ControlActivity.class, remote.getClass());
		int[] buttons = {R.id.nextsong, R.id.replaysong, R.id.pausesong, R.id.switchtrack};
		String[] commands = {"ID:015 LKNEXTSONG", "ID:016 LKREPLAYSONG", "ID:017 LKPAUSESONG", "ID:018 LKSWITCHTRACK"};
		// Each command is checked in the box log and by the success toast before the next button
		// is pressed.
		for (int i = 0; i < 4; i++) {
			remote.findViewById(buttons[i]).performClick();
			waitLog(boxes.get(0), commands[i]);
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void theMyTabOpensItsRowsByTheBoxModelAndTheAccountKeypad() {
		home();
		MyActivity my = (MyActivity) tab("DD");
		// The house row is hidden while OTHER is bound.
		assertEquals(View.GONE, my.findViewById(R.id.layout_house).getVisibility());
		assertEquals(HistoryMusicActivity.class.getName(), tap(my, R.id.layout_myhistory));
		assertEquals(RecordActivity.class.getName(), tap(my, R.id.layout_myrecord));
		assertEquals(MyDeviceActivity.class.getName(), tap(my, R.id.layout_device));
		assertEquals(InstallActivity.class.getName(), tap(my, R.id.layout_myinstall));
		// On OTHER, mycollect asks for an account, here 11 digits, before opening favourites.
		my.findViewById(R.id.layout_mycollect).performClick();
		Dialog keypad = keypad();
		type(keypad, "13800138000");
		keypad.findViewById(R.id.button_sure).performClick();
		waitLog(boxes.get(0), "ID:061 LKSETCOLLECTNUMBER NUMBER:13800138000");
		assertEquals("13800138000", next(CollectMusicActivity.class).getIntent().getStringExtra("number"));

		// After binding CLOUD12PLUS, the test leaves the My tab and comes back before checking the
		// rows for the new model.
		bind(boxes.get(2), 1);
		tab("AA");
		tab("DD");
		assertEquals(View.VISIBLE, my.findViewById(R.id.layout_house).getVisibility());
		// On CLOUD12PLUS, mycollect opens favourites directly, and each extra row opens its own
		// screen.
		assertEquals(InstallplusActivity.class.getName(), tap(my, R.id.layout_myinstall));
		assertEquals(CollectMusicActivity.class.getName(), tap(my, R.id.layout_mycollect));
		assertEquals(NewsActivity.class.getName(), tap(my, R.id.layout_mynews));
		assertEquals(FeedbackActivity.class.getName(), tap(my, R.id.layout_myfeedback));
		assertEquals(MyvipActivity.class.getName(), tap(my, R.id.layout_myvip));
		assertEquals(HouseActivity.class.getName(), tap(my, R.id.layout_house));
	}

	@Test
	public void backTwiceOnTheHomeLogsOut() {
		HomepageActivity home = home();
		IHDApplication.getInstance().setAccount("1380012");
		// The first back press is consumed and only shows the press-again toast.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出k吧", ShadowToast.getTextOfLatestToast());
		// The second press clears the address, the announcement and the account.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(IHDApplication.getInstance().getIpurl());
		assertNull(IHDApplication.getInstance().getBox());
		assertNull(IHDApplication.getInstance().getAccount());
	}
}
