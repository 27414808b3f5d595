/*
 * Finds room devices on the local network by multicast, lists them in a grid with live countdowns,
 * and sends PIN-guarded control commands to a chosen device over HTTP. One background thread sends
 * a probe datagram. A second thread loops on a group socket and hands each parsed reply to the
 * main-thread handler, which merges it into tmpList by MAC and rebinds the grid. Tapping a row
 * points the application-wide IP at that device and opens a 4-digit keypad; an accepted PIN is
 * stored and an action popup opens over the row, whose buttons may open a minutes keypad before
 * building a command for orders(). Leaving the screen restores the IP saved in onCreate, stops the
 * receive loop and cancels the row timers.
 */
package com.syrilor.KBar.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.domain.Item_house;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.StringUtils;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as both the Activity and the Runnable for the receive loop; run() executes on the thread
 * started by insty() and writes fields such as ip, macadress and roomname that the main thread
 * also uses.
 */
public class HouseActivity extends Activity implements Runnable {
	/**
	 * Action popup built by showItemDetail; orders() also dismisses it after a successful command.
	 */
	Dialog dialog;
	/**
	 * Minutes keypad built by AddTime; orders() dismisses it on success.
	 */
	Dialog dialogtime;
	/**
	 * PIN keypad built by keyboardplus; alphaView dismisses it once the PIN is accepted.
	 */
	Dialog dialogplus;
	/**
	 * ms only sends the discovery probe and is closed right after. ds stays joined to the group
	 * while the receive loop runs and is closed on exit, which also unblocks a pending receive.
	 */
	private MulticastSocket ms, ds;
	InetAddress receiveAddress;
	private GridView list_banging;
	/**
	 * Both sockets use this group on port 2007, the same port the HTTP commands go to.
	 */
	String multicastHost = "224.0.0.1";
	/**
	 * One Toast is reused by showMessageshort, so a new message replaces the text of the previous
	 * one.
	 */
	Toast toast = null;
	/**
	 * "2" is the value run() assigns when a reply has no ISFANGTAI key; items carrying "2" are not
	 * added to the list.
	 */
	String isfangtai = "2";
	/**
	 * The four PIN dot indicators, created in keyboardplus and null until the first keypad opens.
	 */
	private ImageView[] plusImages;
	private Animation mShakeAnimation, mAlphaAnimation;

	/**
	 * Shared by both keypads: up to four PIN digits in keyboardplus, up to eleven minute digits in
	 * AddTime. Each dialog clears it on dismiss.
	 */
	private String pwdStr = "";// 密码框内的字符串
	/**
	 * The last digit pressed, appended to pwdStr by the digit buttons.
	 */
	int value;
	/**
	 * h, w, x and y hold the size and screen position of the last tapped row, set by the row click
	 * listener and reused by alphaView to place the action popup.
	 */
	int h;
	int w;
	int x;
	int y;
	private Handler handler = new Handler();
	/**
	 * Volatile so the receive thread sees the false written on the main thread by back, onKeyDown
	 * or onDestroy.
	 */
	volatile boolean istrue;
	/**
	 * "1" when the tapped row had ISFANGTAI "1", otherwise "0"; showItemDetail enables its buttons
	 * from this value.
	 */
	String is = "0";
	/**
	 * Command text read by orders(), assigned just before each call.
	 */
	String houseorder = "";
	String remainingtime;
	/**
	 * Scratch values written by both the receive thread and the posted runnables. fianalip keeps
	 * the IP URL captured in onCreate so it can be put back on exit.
	 */
	String roomname, macadress, ip, fianalip;

	UserListAdapter adapter;
	/**
	 * Backing list of the adapter; entries are added or changed only inside runnables posted to
	 * the main thread.
	 */
	List<Item_house> tmpList = new ArrayList<Item_house>();

	Item_house item;
	/**
	 * PIN accepted by the last successful checkPwds; orders() sends it as the passkey.
	 */
	String password;

	/**
	 * Remaining time of the tapped row in whole minutes, used by the extend check in AddTime.
	 */
	long nowtime = 0;
	/**
	 * Set to "开台" or "续台" by the action buttons, so the confirm button in the minutes keypad knows
	 * which command to send; cleared each time the popup opens.
	 */
	String zhuangtai="";

	List<String> list_macadress = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house);
		item = new Item_house();
		mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		mAlphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_password);

		// The adapter wraps tmpList itself, so adding to tmpList and rebinding shows new rows.
		// getView is overridden without calling super, so the resource id given here is not used
		// for rows.
		adapter = new UserListAdapter(HouseActivity.this, 1, tmpList);

		// Saved because row taps overwrite the application-wide IP URL; back, onKeyDown and
		// onDestroy restore it.
		fianalip = IHDApplication.getInstance().getIpurl();

		istrue = true;
		list_banging = (GridView) findViewById(R.id.list_banging);
		// fetchData sends the probe on its own thread, while insty opens the listening socket and
		// starts run() for the replies.
		fetchData();
		insty();

		Button synchro = (Button) findViewById(R.id.synchro);
		synchro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs at least two listed devices; with zero or one it only shows a message.
				if (tmpList.size() <= 1) {
					IHDUtils.showMessage("同步操作至少需要两台以上房台");
				} else {
					Intent intent = new Intent(HouseActivity.this,
							SynchroActivity.class);
					Bundle bundle = new Bundle();
					// tmpList is an ArrayList, which is Serializable, so the cast holds and the
					// receiving activity gets the whole device list.
					bundle.putSerializable("item", (Serializable) tmpList);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Sends a single discovery datagram to the multicast group on a new thread, since Android
	 * rejects network calls on the main thread.
	 */
	public void fetchData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] data = "FIND_BOX_MESSAGE".getBytes();
					InetAddress address = InetAddress.getByName(multicastHost);
					// 组播的端口
					ms = new MulticastSocket(2007);

					DatagramPacket dataPacket = new DatagramPacket(data,
							data.length, address, 2007);
					ms.send(dataPacket);
					ms.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Opens the listening socket, joins the group and then starts run(); if any earlier step
	 * throws, the trace is printed and no receive thread starts.
	 */
	private void insty() {
		try {
			ds = new MulticastSocket(2007);
			receiveAddress = InetAddress.getByName(multicastHost);
			ds.joinGroup(receiveAddress);
			new Thread(this).start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void run() {
		// A 100 KiB buffer and one packet object are reused for every receive.
		byte[] buf = new byte[1024 * 100];
		DatagramPacket dp = new DatagramPacket(buf, buf.length);
		// The loop ends only after istrue turns false; closing ds makes a blocked receive throw,
		// the catch below prints it, and the next check ends the loop.
		while (istrue) {
			try {
				ds.receive(dp);
				// dp.getLength() is the size of this datagram, so bytes left from a longer earlier
				// reply are ignored. The text is decoded with the platform default charset.
				final String leike = new String(buf, 0, dp.getLength());

				String[] fields = leike.split(" ");
				// The third space-separated token names the model. A reply with fewer than three
				// tokens throws here, is caught below, and is dropped.
				String leiketype = fields[2];
				if (leiketype.equals("CLOUD12PLUS")
						|| leiketype.equals("CLOUD12PRO")
						|| leiketype.equals("JYPLUS")
						|| leiketype.equals("JY7000C")) {
					// A new local item is made for each reply, separate from the field of the same
					// name; it is final so the posted runnable can read it.
					final Item_house item = new Item_house();

					ip = dp.getAddress().toString();
					ip = ip.substring(ip.indexOf("/") + 1, ip.length());
					item.setIp(ip);
					// The MAC is the twelve characters after the first colon of the whole message;
					// if fewer than twelve follow, substring throws and the reply is dropped.
					macadress = leike.substring(leike.indexOf(":") + 1,
							leike.length());
					macadress = macadress.substring(0, 12);
					item.setMac(macadress);

					// For each optional key, getMatchSplitString is given the split fields and the
					// key, and the text after the first colon of its result is kept. Without
					// ROOMNAME the name stays null and the row shows the MAC instead.
					if (leike.contains("ROOMNAME")) {
						roomname = StringUtils.getMatchSplitString(fields,
								"ROOMNAME");
						roomname = roomname.substring(roomname.indexOf(":") + 1,
							roomname.length());
						item.setName(roomname);
					}

					if (leike.contains("ISFANGTAI")) {
						isfangtai = StringUtils.getMatchSplitString(fields,
								"ISFANGTAI");
						isfangtai = isfangtai.substring(isfangtai.indexOf(":") + 1,
								isfangtai.length());
						item.setIsfangtai(isfangtai);
					} else {
						item.setIsfangtai("2");
					}

					// Remaining time as a string of seconds; getView multiplies it by 1000 to
					// start the countdown.
					if (leike.contains("REMAININGTIME")) {
						remainingtime = StringUtils.getMatchSplitString(fields,
								"REMAININGTIME");
						remainingtime = remainingtime.substring(remainingtime.indexOf(":") + 1,
								remainingtime.length());
						item.setTime(remainingtime);
					}
					// The handler was created on the main thread with the activity, so tmpList and
					// the grid are only changed there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							
							// Linear scan by MAC: a device already listed is updated in place and
							// the runnable returns, so each MAC appears only once.
							for (int i = 0; i < tmpList.size(); i++) {
								if (item.getMac().equals(tmpList.get(i).getMac())) {
									macadress = leike.substring(leike.indexOf(":") + 1,
											leike.length());
									macadress = macadress.substring(0, 12);
									tmpList.get(i).setMac(macadress);

									if (leike.contains("ROOMNAME")) {
										roomname = StringUtils.getMatchSplitString(fields,
												"ROOMNAME");
										roomname = roomname.substring(roomname.indexOf(":") + 1,
												roomname.length());
										tmpList.get(i).setName(roomname);
									}

									// A device already listed keeps its previous ISFANGTAI when a
									// reply lacks the key, while a new reply without it gets "2".
									if (leike.contains("ISFANGTAI")) {
										isfangtai = StringUtils.getMatchSplitString(fields,
												"ISFANGTAI");
										isfangtai = isfangtai.substring(isfangtai.indexOf(":") + 1,
												isfangtai.length());
										tmpList.get(i).setIsfangtai(isfangtai);
									}

									if (leike.contains("REMAININGTIME")) {
										remainingtime = StringUtils.getMatchSplitString(fields,
												"REMAININGTIME");
										remainingtime = remainingtime.substring(remainingtime.indexOf(":") + 1,
												remainingtime.length());
										tmpList.get(i).setTime(remainingtime);
									}
									// Rebinding makes the grid call getView for its rows again,
									// which restarts each shown countdown from the stored time.
									list_banging.setAdapter(adapter);
									return;
								}
							}
							// New devices are added only when their status is not "2", so a device
							// first heard without ISFANGTAI stays hidden until a reply carries the
							// key.
							if(!item.getIsfangtai().equals("2")){
								tmpList.add(item);
								list_banging.setAdapter(adapter);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the action popup with its top-left corner at x, y and size w by h of the tapped row;
	 * the parameters hide the fields of the same names.
	 */
	public void showItemDetail(final int x, final int y, int w, int h) {
		dialog = new Dialog(HouseActivity.this, R.style.CommonDialog);
		dialog.setContentView(R.layout.dialog_house);
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
		
		// Cleared so the confirm button of the minutes keypad sends nothing until the open or
		// extend button sets it.
		zhuangtai="";

		lp.x = x;
		lp.y = y;
		lp.width = w;
		lp.height = h;

		dialogWindow.setAttributes(lp);

		Button button_kaitai = (Button) dialog.findViewById(R.id.button_kaitai);
		Button button_guantai = (Button) dialog.findViewById(R.id.button_guantai);
		Button button_xutai = (Button) dialog.findViewById(R.id.button_xutai);
		Button button_gengduo = (Button) dialog.findViewById(R.id.button_gengduo);

		// With is "1" only close, extend and more stay enabled; otherwise only open and more.
		if (is.equals("1")) {
			button_kaitai.setEnabled(false);
			button_kaitai.setTextColor(getResources().getColor(R.color.button_gray));
		} else {
			button_guantai.setEnabled(false);
			button_xutai.setEnabled(false);
			button_guantai.setTextColor(getResources().getColor(R.color.button_gray));
			button_xutai.setTextColor(getResources().getColor(R.color.button_gray));
		}

		button_kaitai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zhuangtai="开台";
				AddTime();
			}
		});

		button_xutai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zhuangtai="续台";
				AddTime();
			}
		});

		button_guantai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Close sends its command at once; the toast and the dismissal below do not wait
				// for the HTTP result, which orders() reports on its own.
				houseorder = "ID:058 LKCONTROLROOM_CLOSEROOM";
				orders();
				showMessageshort("操作成功");
				dialog.dismiss();
			}
		});

		button_gengduo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Index 0 restarts and index 1 shuts down; index 2 matches neither branch, so
				// picking it only closes the list.
				final String[] mItems = { "重启", "关机", "取消" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HouseActivity.this);
				builder.setItems(mItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							houseorder = "ID:060 LKCONTROLROOM_RESTART";
							orders();
						}
						if (which == 1) {
							houseorder = "ID:059 LKCONTROLROOM_SHUTDOWN";
							orders();
						}
					}
				});
				builder.create();
				builder.show();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Minutes keypad: builds the dialog, sizes its rows from the screen width and wires the digit,
	 * delete and confirm buttons to pwdStr.
	 */
	public void AddTime() {	
		dialogtime = new Dialog(HouseActivity.this, R.style.CommonDialog);
		dialogtime.setContentView(R.layout.dialog_addtime);
		int mScreenWidth = IHDUtils.getScreenWidth(this);
		// 80% of the screen width: 1080 px gives 1080 - 216 = 864, so the rows below get 864/4 =
		// 216, the first row 864/6 = 144, and the second row width 864/3*2 = 576, dividing before
		// multiplying.
		int width = mScreenWidth - mScreenWidth / 5;
		
		TextView text_dialogtitle=(TextView) dialogtime.findViewById(R.id.text_dialogtitle);
		text_dialogtitle.setText("房台时间(0-1440)分钟");

		dialogtime.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT); // 设置宽度,高度为默认

		LinearLayout Layout_first = (LinearLayout) dialogtime
				.findViewById(R.id.Layout_first);
		LinearLayout Layout_second = (LinearLayout) dialogtime
				.findViewById(R.id.Layout_second);
		LinearLayout Layout_third = (LinearLayout) dialogtime
				.findViewById(R.id.Layout_third);
		LinearLayout Layout_fourth = (LinearLayout) dialogtime
				.findViewById(R.id.Layout_fourth);
		LinearLayout Layout_fifth = (LinearLayout) dialogtime
				.findViewById(R.id.Layout_fifth);
		LinearLayout Layout_sixth = (LinearLayout) dialogtime
				.findViewById(R.id.Layout_sixth);
		final TextView edittext_newtime = (TextView) dialogtime
				.findViewById(R.id.edittext_newtime);
		ImageView hline_zero = (ImageView) dialogtime
				.findViewById(R.id.hline_zero);
		ImageView hline_one = (ImageView) dialogtime
				.findViewById(R.id.hline_one);
		ImageView hline_two = (ImageView) dialogtime
				.findViewById(R.id.hline_two);
		ImageView hline_three = (ImageView) dialogtime
				.findViewById(R.id.hline_three);

		// The eight vertical separators take the same height as the key rows, width / 4, so they
		// line up with them.
		ImageView sline_zero1 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero1);
		LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1
				.getLayoutParams();
		linearParams_sline_zero1.height = width / 4;

		ImageView sline_zero2 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero2);
		LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams) sline_zero2
				.getLayoutParams();
		linearParams_sline_zero2.height = width / 4;

		ImageView sline_zero3 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero3);
		LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams) sline_zero3
				.getLayoutParams();
		linearParams_sline_zero3.height = width / 4;

		ImageView sline_zero4 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero4);
		LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams) sline_zero4
				.getLayoutParams();
		linearParams_sline_zero4.height = width / 4;

		ImageView sline_zero5 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero5);
		LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams) sline_zero5
				.getLayoutParams();
		linearParams_sline_zero5.height = width / 4;

		ImageView sline_zero6 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero6);
		LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams) sline_zero6
				.getLayoutParams();
		linearParams_sline_zero6.height = width / 4;

		ImageView sline_zero7 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero7);
		LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams) sline_zero7
				.getLayoutParams();
		linearParams_sline_zero7.height = width / 4;

		ImageView sline_zero8 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero8);
		LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams) sline_zero8
				.getLayoutParams();
		linearParams_sline_zero8.height = width / 4;

		LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams) Layout_first
				.getLayoutParams();
		LayoutParams_first.height = width / 6;

		LinearLayout.LayoutParams LayoutParams_second = (LinearLayout.LayoutParams) Layout_second
				.getLayoutParams();
		LayoutParams_second.height = width / 4;
		LayoutParams_second.width = width / 3 * 2;
		LayoutParams_second.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_third = (LinearLayout.LayoutParams) Layout_third
				.getLayoutParams();
		linearParams_third.height = width / 4;

		LinearLayout.LayoutParams LayoutParams_fourth = (LinearLayout.LayoutParams) Layout_fourth
				.getLayoutParams();
		LayoutParams_fourth.height = width / 4;

		LinearLayout.LayoutParams linearParams_fifth = (LinearLayout.LayoutParams) Layout_fifth
				.getLayoutParams();
		linearParams_fifth.height = width / 4;

		LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams) Layout_sixth
				.getLayoutParams();
		linearParams_sixth.height = width / 4;

		// The horizontal divider lines span the full dialog width and are centred.
		LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams) hline_zero
				.getLayoutParams();
		linearParams_hline_zero.width = width;
		linearParams_hline_zero.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams) hline_one
				.getLayoutParams();
		linearParams_hline_one.width = width;
		linearParams_hline_one.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams) hline_two
				.getLayoutParams();
		linearParams_hline_two.width = width;
		linearParams_hline_two.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams) hline_three
				.getLayoutParams();
		linearParams_hline_three.width = width;
		linearParams_hline_three.gravity = Gravity.CENTER;

		ImageButton img_back = (ImageButton) dialogtime
				.findViewById(R.id.img_back);

		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deleting does nothing on an empty string, otherwise it drops the last digit and
				// refreshes the display.
				if (pwdStr.length() > 0) {
					pwdStr = pwdStr.substring(0, pwdStr.length() - 1);

					edittext_newtime.setText(pwdStr);
				}
			}
		});

		Button button_sure = (Button) dialogtime.findViewById(R.id.button_sure);
		button_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Open needs a non-empty value of at most 1440 minutes: "1440" is sent, "1441" is
				// refused. At most eleven digits can be typed, so Long.valueOf stays within long
				// range.
				if (zhuangtai.equals("开台")) {
					if (pwdStr.length() > 0 && Long.valueOf(pwdStr) <= 1440) {
						houseorder = "ID:056 LKCONTROLROOM_START TIME:" + pwdStr
								+ " TYPE:0";
						orders();
					} else {
						showMessageshort("你设置的时间不在0-1440分钟之内");
					}
				} else if (zhuangtai.equals("续台")) {
					// Extend needs the row's remaining minutes plus the added minutes to be
					// strictly below 1440: with nowtime 1000, "439" gives 1439 and is sent, "440"
					// is refused. When zhuangtai is empty, neither branch runs.
					if (pwdStr.length() > 0 && nowtime + Long.valueOf(pwdStr) < 1440) {
						houseorder = "ID:057 LKCONTROLROOM_MORETIME TIME:" + pwdStr;
						orders();
					}else{
						showMessageshort("你设置的时间不在0-1440分钟之内");
					}
				}
			}
		});

		// Each of the ten digit buttons sets value, appends it while pwdStr has fewer than 11
		// characters, and redraws the text; presses beyond eleven leave it unchanged.
		Button button_one = (Button) dialogtime.findViewById(R.id.button_one);
		button_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 1;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_two = (Button) dialogtime.findViewById(R.id.button_two);
		button_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 2;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_three = (Button) dialogtime
				.findViewById(R.id.button_three);
		button_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 3;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_four = (Button) dialogtime.findViewById(R.id.button_four);
		button_four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 4;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_five = (Button) dialogtime.findViewById(R.id.button_five);
		button_five.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 5;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_six = (Button) dialogtime.findViewById(R.id.button_six);
		button_six.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 6;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_seven = (Button) dialogtime
				.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 7;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_eight = (Button) dialogtime
				.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 8;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_nine = (Button) dialogtime
				.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 9;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_zero = (Button) dialogtime
				.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 0;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}

				edittext_newtime.setText(pwdStr);
			}
		});

		dialogtime.setCanceledOnTouchOutside(true);
		dialogtime.show();
		// The listener is attached after show(); clearing pwdStr on dismiss means the next keypad
		// starts empty.
		dialogtime.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				pwdStr = "";
			}
		});
	}

	/**
	 * PIN keypad with the same sizing as AddTime; digits fill the four dot indicators and the
	 * fourth digit starts checkPwds.
	 */
	public void keyboardplus() {
		dialogplus = new Dialog(HouseActivity.this, R.style.CommonDialog);
		dialogplus.setContentView(R.layout.dialog_itemdetailplus);
		int mScreenWidth = IHDUtils.getScreenWidth(this);
		int width = mScreenWidth - mScreenWidth / 5;

		dialogplus.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT); // 设置宽度,高度为默认

		LinearLayout Layout_first = (LinearLayout) dialogplus
				.findViewById(R.id.Layout_first);
		LinearLayout Layout_second = (LinearLayout) dialogplus
				.findViewById(R.id.Layout_second);
		LinearLayout Layout_third = (LinearLayout) dialogplus
				.findViewById(R.id.Layout_third);
		LinearLayout Layout_fourth = (LinearLayout) dialogplus
				.findViewById(R.id.Layout_fourth);
		LinearLayout Layout_fifth = (LinearLayout) dialogplus
				.findViewById(R.id.Layout_fifth);
		LinearLayout Layout_sixth = (LinearLayout) dialogplus
				.findViewById(R.id.Layout_sixth);
		ImageView hline_zero = (ImageView) dialogplus
				.findViewById(R.id.hline_zero);
		ImageView hline_one = (ImageView) dialogplus
				.findViewById(R.id.hline_one);
		ImageView hline_two = (ImageView) dialogplus
				.findViewById(R.id.hline_two);
		ImageView hline_three = (ImageView) dialogplus
				.findViewById(R.id.hline_three);

		ImageView sline_zero1 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero1);
		LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1
				.getLayoutParams();
		linearParams_sline_zero1.height = width / 4;

		ImageView sline_zero2 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero2);
		LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams) sline_zero2
				.getLayoutParams();
		linearParams_sline_zero2.height = width / 4;

		ImageView sline_zero3 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero3);
		LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams) sline_zero3
				.getLayoutParams();
		linearParams_sline_zero3.height = width / 4;

		ImageView sline_zero4 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero4);
		LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams) sline_zero4
				.getLayoutParams();
		linearParams_sline_zero4.height = width / 4;

		ImageView sline_zero5 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero5);
		LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams) sline_zero5
				.getLayoutParams();
		linearParams_sline_zero5.height = width / 4;

		ImageView sline_zero6 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero6);
		LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams) sline_zero6
				.getLayoutParams();
		linearParams_sline_zero6.height = width / 4;

		ImageView sline_zero7 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero7);
		LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams) sline_zero7
				.getLayoutParams();
		linearParams_sline_zero7.height = width / 4;

		ImageView sline_zero8 = (ImageView) dialogplus
				.findViewById(R.id.sline_zero8);
		LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams) sline_zero8
				.getLayoutParams();
		linearParams_sline_zero8.height = width / 4;

		LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams) Layout_first
				.getLayoutParams();
		LayoutParams_first.height = width / 6;

		LinearLayout.LayoutParams LayoutParams_second = (LinearLayout.LayoutParams) Layout_second
				.getLayoutParams();
		LayoutParams_second.height = width / 4;
		LayoutParams_second.width = width / 3 * 2;
		LayoutParams_second.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_third = (LinearLayout.LayoutParams) Layout_third
				.getLayoutParams();
		linearParams_third.height = width / 4;

		LinearLayout.LayoutParams LayoutParams_fourth = (LinearLayout.LayoutParams) Layout_fourth
				.getLayoutParams();
		LayoutParams_fourth.height = width / 4;

		LinearLayout.LayoutParams linearParams_fifth = (LinearLayout.LayoutParams) Layout_fifth
				.getLayoutParams();
		linearParams_fifth.height = width / 4;

		LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams) Layout_sixth
				.getLayoutParams();
		linearParams_sixth.height = width / 4;

		LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams) hline_zero
				.getLayoutParams();
		linearParams_hline_zero.width = width;
		linearParams_hline_zero.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams) hline_one
				.getLayoutParams();
		linearParams_hline_one.width = width;
		linearParams_hline_one.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams) hline_two
				.getLayoutParams();
		linearParams_hline_two.width = width;
		linearParams_hline_two.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams) hline_three
				.getLayoutParams();
		linearParams_hline_three.width = width;
		linearParams_hline_three.gravity = Gravity.CENTER;

		ImageButton img_back = (ImageButton) dialogplus
				.findViewById(R.id.img_back);

		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes a digit only while one to four are entered; index len - 1 is the dot of
				// the digit being removed, which turns hollow again.
				int len = pwdStr.length();
				if (len > 0 && len < 5) {
					pwdStr = pwdStr.substring(0, len - 1);
					plusImages[len - 1].setImageResource(R.drawable.hollow);
				}
			}
		});

		ImageView plusImg1 = (ImageView) dialogplus.findViewById(R.id.img1);
		ImageView plusImg2 = (ImageView) dialogplus.findViewById(R.id.img2);
		ImageView plusImg3 = (ImageView) dialogplus.findViewById(R.id.img3);
		ImageView plusImg4 = (ImageView) dialogplus.findViewById(R.id.img4);
		// Dots in display order, so index len - 1 belongs to digit number len.
		plusImages = new ImageView[] { plusImg1, plusImg2, plusImg3, plusImg4 };

		// Each digit button appends its digit, fills dot len - 1 while len is at most 4, and at
		// exactly four digits calls checkPwds: pressing 7, 3, 0, 5 fills dots 0 to 3 and posts
		// "7305". Later digits still append but fill no dot and start no check until pwdStr is
		// cleared.
		Button button_one = (Button) dialogplus.findViewById(R.id.button_one);
		button_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 1;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_two = (Button) dialogplus.findViewById(R.id.button_two);
		button_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 2;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_three = (Button) dialogplus
				.findViewById(R.id.button_three);
		button_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 3;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_four = (Button) dialogplus.findViewById(R.id.button_four);
		button_four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 4;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_five = (Button) dialogplus.findViewById(R.id.button_five);
		button_five.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 5;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_six = (Button) dialogplus.findViewById(R.id.button_six);
		button_six.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 6;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_seven = (Button) dialogplus
				.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 7;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_eight = (Button) dialogplus
				.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 8;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_nine = (Button) dialogplus
				.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 9;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		Button button_zero = (Button) dialogplus
				.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 0;
				pwdStr = pwdStr + value;
				int len = pwdStr.length();
				if (len < 5) {
					plusImages[len - 1].setImageResource(R.drawable.solid);
				}
				if (pwdStr.length() == 4) {
					checkPwds(pwdStr);
				}
			}
		});

		dialogplus.setCanceledOnTouchOutside(true);
		dialogplus.show();
		dialogplus.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				pwdStr = "";
			}
		});
	}

	/**
	 * The parameter hides the field of the same name. Posts the PIN to the device at the current
	 * application-wide IP on port 2007 with a fixed op; spaces become %20 so the op text travels
	 * as one query value.
	 */
	private void checkPwds(final String pwdStr) {
		String ip1 = IHDApplication.getInstance().getIpurl();
		String url = ("http://" + ip1 + ":" + 2007 + "/"
				+ "encrypt_operation" + "?" + "passkey" + "=" + pwdStr + "&"
				+ "op" + "=" + "ID:055 LKCONTROLROOM_PASSWORD")
				.replaceAll(" ", "%20");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// On 200 the dots fade, alphaView opens the action popup, and the PIN is kept for
				// later commands.
				if (statusCode == 200) {
					try {
						alphaView();
						password = pwdStr;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				switch (statusCode) {
				// 401代表操作包校验没通过
				case 401:
					// A rejected PIN clears the entry and shakes the dots; the keypad stays open
					// for another try.
					shakeViewplus();
					break;
				// 非200和401默认是网络出错
				default:
					IHDUtils.showNetErrorMessage();
					break;
				}
			}

		});
	}

	/**
	 * Sends houseorder with the stored password to the same endpoint as checkPwds, at whatever IP
	 * the last row tap set.
	 */
	private void orders() {
		String ip1 = IHDApplication.getInstance().getIpurl();
		String url = ("http://" + ip1 + ":" + 2007 + "/"
				+ "encrypt_operation" + "?" + "passkey" + "=" + password + "&"
				+ "op" + "=" + houseorder).replaceAll(" ", "%20");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						showMessageshort("操作成功");
						// Dismisses the minutes keypad first and then the action popup; an
						// exception in either is only printed, and if the first throws, the popup
						// stays open.
						dialogtime.dismiss();
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				switch (statusCode) {
				// 401代表操作包校验没通过
				case 401:
					showMessageshort("您的密码有误");
					break;
				// 非200和401默认是网络出错
				default:
					IHDUtils.showNetErrorMessage();
					break;
				}
			}

		});
	}

	/**
	 * Clears the digits, hollows all four dots and plays the shake animation on each.
	 */
	private void shakeViewplus() {
		pwdStr = "";
		if (plusImages.length == 0) {
			return;
		}

		for (int i = 0; i < plusImages.length; i++) {
			plusImages[i].setImageResource(R.drawable.hollow);
			plusImages[i].startAnimation(mShakeAnimation);
		}

	}

	/**
	 * Clears the digits and fades the dots; when the fade ends, the PIN keypad closes and the
	 * action popup opens at the row geometry saved by the click listener.
	 */
	private void alphaView() {
		pwdStr = "";
		if (plusImages != null) {
			for (int i = 0; i < plusImages.length; i++) {
				plusImages[i].startAnimation(mAlphaAnimation);
			}
		}

		// The listener is attached after the animation starts, but the end callback fires on a
		// later frame, so it is still delivered.
		mAlphaAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dialogplus.dismiss();
				showItemDetail(x, y, w, h);
			}
		});
	}	
	


	/**
	 * Turns seconds into "h:m:s" without zero padding: 3725 gives temp 125, h 1, d 2, s 5, so
	 * "1:2:5"; 125 takes the else branch and gives "0:2:5".
	 */
	public String cal(Long second) {
		long h = 0;
		long d = 0;
		long s = 0;
		long temp = second % 3600;
		if (second > 3600) {
			h = second / 3600;
			if (temp != 0) {
				if (temp > 60) {
					d = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;
					}
				} else {
					s = temp;
				}
			}
		} else {
			d = second / 60;
			if (second % 60 != 0) {
				s = second % 60;
			}
		}
		return h + ":" + d + ":" + s;
	}

	/**
	 * Reuses one centered toast; a null or empty message skips the text update and shows the
	 * existing toast again.
	 */
	public void showMessageshort(String message) {
		if (IHDApplication.applicationContext != null && null != message
				&& message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(IHDApplication.applicationContext,
						message, Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
			}
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Restores the saved IP URL, stops the receive loop, closes the socket so a blocked receive
	 * returns, and finishes the activity.
	 */
	public void back(View v) {
		IHDApplication.getInstance().setIpurl(fianalip);
		istrue = false;
		ds.close();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHDApplication.getInstance().setIpurl(fianalip);
		istrue = false;
		if (ds != null) {
			ds.close();
		}
		// Cancels the latest countdown of each position so no more ticks write to destroyed views.
		for (int i = 0; i < adapter.timers.size(); i++) {
			adapter.timers.valueAt(i).cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Handles only the first back event; repeated back events are consumed without action
		// because result stays true.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			IHDApplication.getInstance().setIpurl(fianalip);
			istrue = false;
			ds.close();
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Cache of a row's views; timer is the countdown currently writing to house_time.
	 */
	public static class MusciViewHolder {
		TextView housename, house_time, textView_more;
		ImageView house_image;
		LinearLayout LinearLayout_house;
		CountDownTimer timer;
	}

	/**
	 * Binds each Item_house to a row_house view, runs a per-row countdown and opens the PIN keypad
	 * when a row is tapped.
	 */
	public class UserListAdapter extends ArrayAdapter<Item_house> {
		private LayoutInflater inflater;
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 每个位置只留一个倒计时: 行被复用或重建时取消旧的
		SparseArray<CountDownTimer> timers = new SparseArray<CountDownTimer>();

		public UserListAdapter(Context context, int textViewResourceId,
				List<Item_house> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			final MusciViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_house, parent,
						false);
				holder = new MusciViewHolder();
				holder.housename = ((TextView) convertView
						.findViewById(R.id.housename));
				holder.house_time = ((TextView) convertView
						.findViewById(R.id.house_time));
				holder.house_image = ((ImageView) convertView
						.findViewById(R.id.house_image));
				holder.textView_more = ((TextView) convertView
						.findViewById(R.id.textView_more));
				holder.LinearLayout_house = ((LinearLayout) convertView
						.findViewById(R.id.LinearLayout_house));
				convertView.setTag(holder);
			} else {
				holder = (HouseActivity.MusciViewHolder) convertView.getTag();
			}
			final Item_house item = getItem(position);
			// Cancels both the countdown of the reused view and the one stored for this position,
			// so only the new timer writes to the row.
			if (holder.timer != null) {
				holder.timer.cancel();
			}
			if (timers.get(position) != null) {
				timers.get(position).cancel();
			}
			// Rows without a reported room name show the MAC instead.
			if (item.getName() == null) {
				holder.housename.setText(item.getMac());
			} else {
				holder.housename.setText(item.getName());
			}
			// Status "1" gets the active image, colour and a countdown; any other value, null
			// included, gets grey styling and "00:00:00".
			if (item.getIsfangtai() != null && item.getIsfangtai().equals("1")) {
				holder.house_image.setImageResource(R.drawable.house_ye);
				holder.housename.setTextColor(getResources().getColor(
						R.color.main_ye));
				holder.textView_more.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.item_button_housemore));
				if (item.getTime() != null) {
					// The time is in seconds: "90" starts a 90000 ms timer that ticks every
					// second, and a tick with 90 seconds left shows cal(90) = "0:1:30".
					long time = Long.valueOf(item.getTime());
					holder.timer = new CountDownTimer(time * 1000, 1000) {
						@Override
						public void onFinish() {

						}

						@Override
						public void onTick(long millisUntilFinished) {
							long tinenow = millisUntilFinished / 1000;
							holder.house_time.setText(cal(tinenow));
						}
					}.start();
					// Stored by position so later rebinds and onDestroy can cancel it.
					timers.put(position, holder.timer);
				}

			} else {
				holder.house_image.setImageResource(R.drawable.house_gy);
				holder.housename.setTextColor(getResources().getColor(
						R.color.button_gray));
				holder.textView_more
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.item_box_housegray));
				holder.house_time.setText("00:00:00");
			}

			holder.LinearLayout_house.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Window window = HouseActivity.this.getWindow();
					Rect frame = new Rect();
					// frame.top is the status bar height; subtracting it moves the row's screen Y
					// into the window coordinates used to place the popup.
					window.getDecorView().getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					int[] location = new int[2];
					holder.LinearLayout_house.getLocationOnScreen(location);
					w = holder.LinearLayout_house.getWidth();
					h = holder.LinearLayout_house.getHeight();
					x = location[0];
					y = location[1] - statusBarHeight;

					// Seconds become whole minutes, so 3725 gives 62; a row without a time gives
					// 0.
					nowtime = item.getTime() == null ? 0 : Long.valueOf(item.getTime()) / 60;

					// Both branches point the application-wide IP at this device and open the PIN
					// keypad; they differ only in the value of is.
					if (item.getIsfangtai() != null
							&& item.getIsfangtai().equals("1")) {
						is = "1";
						IHDApplication.getInstance().setIpurl(item.getIp());
						keyboardplus();
					} else {
						is = "0";
						IHDApplication.getInstance().setIpurl(item.getIp());
						keyboardplus();
					}
				}
			});
			return convertView;
		}
	}
}
