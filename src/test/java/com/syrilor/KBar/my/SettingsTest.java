/*
 * Checks the settings screens of two boxes, a CLOUD12 and a CLOUD12PLUS. Each screen shows the
 * status lines that ID:030 makes the box multicast, and a switch or row sends its command only
 * once the password is accepted, as Box.operation checks it. Box.operation takes the settings
 * password, or an empty passkey while ID:22 ends in :0, so tests flip ID:22 to make the box
 * refuse. Further tests open the frame, resolution, version, subtitles and about screens from the
 * install screen, and check that closed screens give back their sockets on port 2006.
 */
package com.syrilor.KBar.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilor.KBar.BoxTestCase;
import com.syrilor.KBar.R;
import com.syrilor.KBar.switchbutton.UISwitchButton;

import java.util.List;

import ktvbox.Box;
import ktvbox.Lan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends BoxTestCase {
	@Override
	protected List<Box> rooms() {
		return List.of(new Box("CLOUD12", "A1B2C3D4E5F6", "K01", true, 3600), new Box("CLOUD12PLUS", "0011223344AA", "K02", true, 3600));
	}

	/** Taps a settings row and starts the screen it asks for, as Android would. */
	private static Activity open(Activity from, int row) {
		from.findViewById(row).performClick();
		return next(Activity.class);
	}

	/** Opens an install screen on this box, whose settings take this password, once it shows the box's status. */
	private static <T extends Activity> T install(Class<T> screen, Box box, String password) {
		// Set before binding, so the box checks every encrypt_operation against this password from
		// the first request.
		box.settingsPassword = password;
		bind(box, 0);
		T a = start(screen);
		// The box defaults "ID:24 CLOUD NETWORK:1" and "ID:20 RESOLUTION:1" are what this wait
		// expects to see: the cloud switch on and 720p.
		waitUntil(() -> ((UISwitchButton) a.findViewById(R.id.switch_clouds)).isChecked() && text(a, R.id.textView_resolution).equals("720p"));
		return a;
	}

	private static Dialog type(String digits) {
		Dialog keypad = ShadowDialog.getLatestDialog();
		// Each character picks a keypad button from DIGITS by its digit value, so only the
		// characters 0 to 9 work.
		for (char c : digits.toCharArray()) keypad.findViewById(DIGITS[c - '0']).performClick();
		return keypad;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
	}

	@Test
	public void installShowsTheBoxAndAppliesWhatThePasswordAllows() {
		Box box = boxes.get(0);
		InstallActivity a = install(InstallActivity.class, box, "12345678901");
		UISwitchButton clouds = a.findViewById(R.id.switch_clouds);
		waitUntil(() -> text(a, R.id.textView_version).equals("New"));
		assertEquals("云十二", text(a, R.id.textView_local));
		// Opening the screen sends only ID:030 and shows no dialog.
		assertEquals(List.of("ID:030 LKGETALLVGAUDPSTATUS"), box.log());
		assertEquals(null, ShadowDialog.getLatestDialog());

		clouds.performClick();
		Dialog keypad = type("10987654321");
		keypad.findViewById(R.id.button_sure).performClick();
		// A wrong number keeps the keypad open with a new title; the right number sends STATE:OFF
		// and closes it.
		waitUntil(() -> ((TextView) keypad.findViewById(R.id.text_dialogtitle)).getText().toString().equals("输入密码错误,请重新输入"));
		type("12345678901").findViewById(R.id.button_sure).performClick();
		waitLog(box, "ID:034 LKSETTING_YUNDUANWANGLUO STATE:OFF");
		waitUntil(() -> !clouds.isChecked() && !keypad.isShowing());

		int[] rows = {R.id.layout_upgrage, R.id.layout_backups, R.id.layout_export, R.id.layout_clean};
		String[] ops = {"ID:039 LKFUNCTION_USBUPDATESOFT", "ID:041 LKFUNCTION_SYSTEMBACKUP", "ID:044 LKFUNCTION_EXPORTDATABASE",
				"ID:045 LKFUNCTION_CLEANUP "};
		// Each of these rows asks for the password before its function command goes out.
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Dialog rowKeypad = type("12345678901");
			rowKeypad.findViewById(R.id.button_sure).performClick();
			waitLog(box, ops[i]);
			waitUntil(() -> !rowKeypad.isShowing());
		}
	}

	@Test
	public void installPlusAppliesEachOfItsEightSwitchesWithThePin() {
		Box box = boxes.get(1);
		// The lock is on before the screen opens, so every switch here goes through the PIN.
		box.settings.put("ID:22", "ID:22 USE PASSWD:1");
		InstallplusActivity a = install(InstallplusActivity.class, box, "2580");
		assertEquals("云十二 Plus", text(a, R.id.textView_local));

		int[] switches = {R.id.switch_remote, R.id.switch_carouse, R.id.switch_clouds, R.id.switch_tuning, R.id.switch_classic,
				R.id.switch_control, R.id.switch_weixin, R.id.switch_color};
		String[] ops = {"ID:031 LKSETTING_YAOKONGQI STATE:OFF", "ID:033 LKSETTING_LUNBOGEQU STATE:ON",
				"ID:034 LKSETTING_YUNDUANWANGLUO STATE:OFF", "ID:035 LKSETTING_TIAOYIN STATE:ON", "ID:036 LKSETTING_JINGDIANDIANGE STATE:ON",
				"ID:037 LKSETTING_ZHONGKONG STATE:ON", "ID:038 LKSETTING_WEIXINDIANGE STATE:ON", "ID:050 LKSETTING_VODCOLOR STATE:ON"};
		for (int i = 0; i < switches.length; i++) {
			UISwitchButton s = a.findViewById(switches[i]);
			boolean was = s.isChecked();
			s.performClick();
			// A click alone does not toggle the switch; it changes only after the box accepts the
			// command.
			assertEquals(was, s.isChecked());
			// No confirm press here: the four digits are enough for the command to go out.
			Dialog keypad = type("2580");
			// Each expected state is the opposite of the default: ID:21 starts at 1 and sends OFF,
			// while ID:23 starts at 0 and sends ON.
			waitLog(box, ops[i]);
			waitUntil(() -> s.isChecked() != was && !keypad.isShowing());
		}
	}

	@Test
	public void installPlusWithTheLockOffAppliesAtOnceWithoutThePin() {
		Box box = boxes.get(1);
		UISwitchButton weixin = install(InstallplusActivity.class, box, "2580").findViewById(R.id.switch_weixin);
		// With ID:22 at its default :0, the box accepts the empty passkey, so the command goes out
		// at once and no dialog appears.
		weixin.performClick();
		waitLog(box, "ID:038 LKSETTING_WEIXINDIANGE STATE:ON");
		assertTrue(weixin.isChecked());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aSettingTheBoxRefusesWithoutAPasswordOpensTheKeypad() {
		Box box = boxes.get(0);
		InstallActivity a = install(InstallActivity.class, box, "12345678901");
		// The lock is turned on after the screen opened, so the first attempt gets a 401 from
		// operation() and the keypad follows.
		box.settings.put("ID:22", "ID:22 USE PASSWD:1");
		a.findViewById(R.id.switch_carouse).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog keypad = type("12345678901");
		keypad.findViewById(R.id.button_sure).performClick();
		waitLog(box, "ID:033 LKSETTING_LUNBOGEQU STATE:ON");
		waitUntil(() -> !keypad.isShowing());

		Box plus = boxes.get(1);
		UISwitchButton weixin = install(InstallplusActivity.class, plus, "2580").findViewById(R.id.switch_weixin);
		plus.settings.put("ID:22", "ID:22 USE PASSWD:1");
		weixin.performClick();
		// getLatestDialog still returns the earlier keypad, so this waits for a different dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != keypad);
		type("2580");
		waitLog(plus, "ID:038 LKSETTING_WEIXINDIANGE STATE:ON");
	}

	@Test
	public void settingsScreensLetGoOfTheirSocketWhenClosed() {
		bind(boxes.get(1), 0);
		assertReleases(open(InstallActivity.class, new Intent()), 2006);
		assertReleases(open(ResolutionActivity.class, new Intent()), 2006);
		ActivityController<FrameActivity> frame = open(FrameActivity.class, new Intent());
		// The frame screen holds two sockets on 2006 while open; waiting for both means the
		// release check covers both.
		waitUntil(() -> Lan.phoneSockets(2006) == 2);
		assertReleases(frame, 2006);
	}

	@Test
	public void frameShowsTheBoxValuesAndSendsTheNewOnes() throws Exception {
		Box box = boxes.get(1);
		bind(box, 0);
		Activity frame = open(start(InstallplusActivity.class), R.id.layout_frame);
		waitUntil(() -> frame.findViewById(R.id.textView_zoom) != null && text(frame, R.id.textView_zoom).equals("100"));
		frame.findViewById(R.id.minus).performClick();
		// Values are zero-padded to three characters: zoom 100 minus one is sent as 099, and the
		// box stores the parsed 99.
		waitLog(box, "ID:047 LKSETTINGFRAMESIZE X:099 Y:099");
		waitUntil(() -> box.settings.get("ID:18").equals("ID:18 XZOOM:99 YZOOM:99"));

		frame.findViewById(R.id.tab1Layout2).performClick();
		frame.findViewById(R.id.upmove).performClick();
		// The offset moves in steps of 5 and is padded with its sign: -5 is sent as -05.
		waitLog(box, "ID:048 LKSETTINGFRAMEMOVE X:000 Y:-05");
		FramemoveFragment move = (FramemoveFragment) ((FrameActivity) frame).fragments.get(1);
		// The fragment must hold the new Y before the right move, because each move sends both
		// current offsets: X:005 with Y kept at -05.
		waitUntil(() -> "-5".equals(move.y_move));
		frame.findViewById(R.id.rightmove).performClick();
		waitLog(box, "ID:048 LKSETTINGFRAMEMOVE X:005 Y:-05");
	}

	@Test
	public void resolutionShowsTheBoxChoiceAndSendsAnother() throws Exception {
		Box box = boxes.get(1);
		bind(box, 0);
		Activity r = open(start(InstallplusActivity.class), R.id.layout_resolution);
		ImageView seven = r.findViewById(R.id.image_sevenno), one = r.findViewById(R.id.image_oneno);
		Object pressed = r.getResources().getDrawable(R.drawable.checkbox_pressed).getConstantState();
		// The selected option is found by comparing drawable constant states; RESOLUTION:1 marks
		// the seven option at first.
		waitUntil(() -> seven.getBackground().getConstantState() == pressed);
		r.findViewById(R.id.layout_one).performClick();
		// Tapping the one option sends COMMAND:2, and only that image then shows pressed.
		waitLog(box, "ID:049 LKSETTINGRESOLUTION COMMAND:2");
		assertTrue(one.getBackground().getConstantState() == pressed && seven.getBackground().getConstantState() != pressed);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionListsTheChangesAndUpdates() throws Exception {
		Box box = boxes.get(1);
		bind(box, 0);
		Activity v = open(start(InstallplusActivity.class), R.id.layout_version);
		ListView list = v.findViewById(R.id.list_version);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("发现新版本 2.1.0", text(v, R.id.textView_new));
		assertEquals("♪  新增云端点歌", ((TextView) list.getChildAt(0).findViewById(R.id.textView_about1)).getText().toString());
		v.findViewById(R.id.updata).performClick();
		waitLog(box, "ID:051 LKSETTING_UPDATESOFTFROMSERVER");
		assertEquals("操作成功", dialogText());
		// Box.setting answers ID:051 by replacing its version with the latest one.
		assertEquals("2.1.0", box.version);
	}

	@Test
	public void subtitlesSendTheTextAndAnEmptyOneOnlyHints() throws Exception {
		Box box = boxes.get(1);
		bind(box, 0);
		Activity s = open(start(InstallplusActivity.class), R.id.layout_subtitles);
		s.findViewById(R.id.subtitles).performClick();
		assertEquals("额...您还没有输入字幕", dialogText());
		((EditText) s.findViewById(R.id.edit_subtitles)).setText("欢迎光临 K02");
		s.findViewById(R.id.subtitles).performClick();
		waitUntil(() -> dialogText().equals("恭喜你,滚动字幕已设置成功"));
		// The log holds exactly ID:030 and one subtitle line, so the empty attempt sent nothing.
		assertEquals(List.of("ID:030 LKGETALLVGAUDPSTATUS", "滚动字幕: 欢迎光临 K02"), box.log());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		bind(boxes.get(0), 0);
		Activity about = open(start(InstallActivity.class), R.id.layout_about);
		// The about screen shows version 1.0, which is not the box's reported version.
		assertEquals("版本 1.0", text(about, R.id.textView_version));
	}
}
