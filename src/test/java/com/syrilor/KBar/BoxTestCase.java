package com.syrilor.KBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ktvbox.Box;
import ktvbox.Lan;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Base of the job tests: the phone host (Robolectric with the real tab code) and the boxes of rooms() on the LAN. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {BoxTestCase.Tabs.class, BoxTestCase.Group.class, BoxTestCase.Host.class,
		BoxTestCase.Spec.class, BoxTestCase.Sandbox.class})
public abstract class BoxTestCase {
	// Shadows without methods, so the framework's own tab and group code runs.
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {}

	// Always false, so every Intent starts as an ordinary activity.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The boxes on the LAN for this test, box N at 127.0.0.(N+1). */
	protected List<Box> boxes;

	/** The rooms of this test class, the first answering discovery first: override to choose. */
	protected List<Box> rooms() {
		return List.of(new Box("CLOUD12PLUS", "A1B2C3D4E5F6", "K01", true, 3600));
	}

	@Before
	public void startBoxes() throws Exception {
		// Called before each test, so a subclass's rooms() decides this test's boxes.
		boxes = rooms();
		Box.startAll(boxes);
	}

	@After
	public void stopBoxes() {
		// Runs after every test, failed ones too, so the next test starts with no boxes.
		Box.stopAll();
	}

	/** Runs the main looper (its clock keeping pace) until the condition holds; fails after 10 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		// 500 rounds of 20 ms make the 10 s.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			// The looper clock moves 20 ms and the thread also sleeps 20 ms of real time, so the
			// boxes' own threads get to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the box's TV showed a line matching the regex, and returns that line. */
	protected static String waitLog(Box box, String regex) {
		// One-element array because the lambda can only capture an effectively final local.
		String[] hit = new String[1];
		// The first matching line from the start of the log, so an older line that matches also
		// counts.
		waitUntil(() -> (hit[0] = box.log().stream().filter(l -> l.matches(regex)).findFirst().orElse(null)) != null);
		return hit[0];
	}

	/** Binds the box as the app does (discovery or BangingActivity): its address, its announcement, the authority. */
	protected static void bind(Box box, int authority) {
		IHDApplication app = IHDApplication.getInstance();
		app.setIpurl(box.address);
		app.setBox(box.announcement());
		app.setCurAuthority(authority);
	}

	/** The catalogue's song ids 1 to n, for a rank or banner of a box's own (Box.ranks): more than 15 fill two pages. */
	protected static List<String> songIds(int n) {
		List<String> ids = new ArrayList<>();
		for (int i = 1; i <= n; i++) ids.add(String.valueOf(i));
		return ids;
	}

	/** A keypad dialog's digit buttons, 0 to 9. */
	protected static final int[] DIGITS = {R.id.button_zero, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four,
			R.id.button_five, R.id.button_six, R.id.button_seven, R.id.button_eight, R.id.button_nine};

	/** Starts a screen as the app's Intent would, created, started and resumed. */
	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** Starts a screen with the extras of this Intent. */
	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return open(screen, intent).get();
	}

	/** Starts a screen with the extras of this Intent, and hands back its controller to close it later. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setClass points the Intent at this screen; setup() creates, starts and resumes it.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
	}

	/** Closes the screen, the test's only one listening on this port, as Android does (pause, stop, destroy), and checks that its sockets went with it. */
	protected static void assertReleases(ActivityController<?> screen, int port) {
		// Counted before closing, so a screen that never opened the port fails here rather than
		// passing with 0.
		int open = Lan.phoneSockets(port);
		assertTrue("no socket on " + port, open > 0);
		screen.pause().stop().destroy();
		assertEquals("sockets left on " + port, 0, Lan.phoneSockets(port));
	}

	/** Starts the screen the last action asked for (from any activity of the app) as Android would: one of this type. */
	protected static <T extends Activity> T next(Class<T> screen) {
		// Takes the Intent off the queue, so each started screen is returned once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no screen was started", intent != null);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The started class must be the asked type or a subclass of it.
			assertTrue(type.getName(), screen.isAssignableFrom(type));
			return screen.cast(Robolectric.buildActivity(type, intent).setup().get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a button of the popup menu now showing. */
	protected static void menu(int button) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// Zero ms runs only the main-looper tasks already due after the tap.
		idle(0);
	}

	/** Types the digits on a keypad dialog. */
	protected static void type(Dialog keypad, String digits) {
		// c - '0' maps '0' to '9' onto DIGITS; any other character throws.
		for (char c : digits.toCharArray()) keypad.findViewById(DIGITS[c - '0']).performClick();
	}

	/** Lets the main looper run for this long. */
	protected static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The text the view with this id (below the given view or activity window) shows. */
	protected static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	protected static String text(Activity in, int id) {
		return text(in.getWindow().getDecorView(), id);
	}

	protected static PullToRefreshListView ptr(Activity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.list_club_member);
	}

	/** The rows as the screen draws them: the text of each row's view with that id (0: the row itself). */
	protected static List<String> shown(ListView lv, int id) {
		ListAdapter a = lv.getAdapter();
		// Unwraps the header adapter so header and footer views are not counted as rows.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			// id 0 means the row view is itself the TextView.
			texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
		}
		return texts;
	}

	protected static List<String> waitRows(ListView lv, int id, int count) {
		waitUntil(() -> shown(lv, id).size() == count);
		return shown(lv, id);
	}

	/** A finger on row i (counted from the first song): a tap, or held for a long press. */
	protected static void touch(ListView lv, int i, boolean hold) {
		// Positions count the header views; scrolling there first makes sure the row has a child
		// view.
		lv.setSelection(i + lv.getHeaderViewsCount());
		idle(300);
		// getChildAt counts only the views on screen, hence minus the first visible position.
		View row = lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 1500 ms is past the long-press timeout; a long press ends with CANCEL so no tap follows
		// it.
		idle(hold ? 1500 : 50);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), hold ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
	}

	/** A finger drags the list up from its last row, past the footer: the pull for the next page. */
	protected static void pullUp(Activity screen) {
		pullUp(ptr(screen));
	}

	/** The same pull on a list of another id. */
	protected static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// The last song row, just above the footers.
		lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
		idle(300);
		// Starts 10 px above the list's bottom edge.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves of 20 px, 400 px up in all over 400 ms, then the finger lifts at 500 ms.
		for (int d = 20; d <= 400; d += 20)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y - d, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Pulls the list up while the box answers every request with an error: the pull starts and its spinner stops. */
	protected static void failedPullUp(Activity screen, Box box) {
		box.failWith = 500;
		pullUp(screen);
		assertTrue("no pull", ptr(screen).isRefreshing());
		waitUntil(() -> !ptr(screen).isRefreshing());
		// Reset only after the spinner stopped, so later requests get normal answers.
		box.failWith = 0;
	}
}
