/*
 * Shows a paged list of favourite songs, fetched as JSON over HTTP from the host whose address the
 * application object holds, and sends song commands back to that host as UDP text through
 * UdpHelper. onCreate wires a pull-to-refresh list to an ArrayAdapter of Item, starts a multicast
 * listener thread, then loads page 0 with musicNameList. Pulls call musicNameList1, and both
 * loaders merge results by the shared curPage field: page 0 replaces the list and higher pages
 * append. A long press or a row's more button opens a CollectWindow and stores the chosen song in
 * id, serial_no and star_name, which itemsOnClick then reads to build its command. Multicast
 * notices from the same host reset curPage and reload on the handler's thread.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;
import com.syrilor.KBar.window.CollectWindow;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectMusicActivity extends BaseActivity {

	/**
	 * Handler bound to the looper of the thread that first loads this class; the listener thread
	 * posts its reloads through it instead of touching views itself.
	 */
	private static Handler handler = new Handler();

	/**
	 * Empty-state view, shown when a musicNameList page comes back empty or the server answers
	 * 503.
	 */
	LinearLayout linearLayout_nocollet;

	/**
	 * id, serial_no and star_name hold the song picked by the most recent long press or more
	 * click; itemsOnClick and staroneList read them, so they always refer to the last row chosen.
	 */
	String id;
	String serial_no;
	String star_name;
	/**
	 * Set in staroneList from each actor entry in turn, so it ends up holding the last one.
	 */
	String starid;

	/**
	 * Single Toast reused by showMessageshort, so a new message replaces the shown text rather
	 * than queuing another toast.
	 */
	Toast toast = null;

	String length = "";
	String abbr = "";
	String media_language = "";

	/**
	 * Optional intent extra; when non-empty it is appended to the favourite query as number=.
	 */
	String number;

	private PullToRefreshListView list_club_member;
	/**
	 * Zero-based page index shared by both loaders, the pull listener, the delete action and the
	 * multicast reloads; page size is fixed at 15 in the URLs.
	 */
	private int curPage = 0;
	/**
	 * Loop flag for the listener thread; volatile so a write from the UI thread is seen by that
	 * thread.
	 */
	volatile boolean istrue = true;

	/**
	 * One 1024-byte buffer reused by every receive; a longer datagram is cut to 1024 bytes, and
	 * only dp.getLength() bytes are decoded.
	 */
	byte[] buf = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, 1024);
	InetAddress receiveAddress;
	private MulticastSocket ds;
	/**
	 * Most recently opened popup; itemsOnClick dismisses this instance.
	 */
	CollectWindow menuWindow;

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Dispatches on the clicked popup view's id; each UDP command uses the id and serial_no
		// captured when the popup was opened, so those fields must be set before any click
		// arrives.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				UdpHelper
						.send("ID:029 LKSELECTSONG SERIAL_NO:" + serial_no
								+ " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("点歌成功");
				break;
			case R.id.chage:

				UdpHelper
						.send("ID:002 LKINSERTSONG SERIAL_NO:" + serial_no
								+ " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("插歌成功");
				break;
			// The list is not reloaded here; it only reloads if a FAVOURITE CHANGED notice later
			// arrives on the multicast socket.
			case R.id.shoucang:
				UdpHelper
						.send("ID:005 LKCANCELCOLLECTSONG SERIAL_NO:"
								+ serial_no + " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("已取消收藏");
				break;
			case R.id.geshou:
				menuWindow.dismiss();
				// Looks up the song's actor over HTTP instead of sending a UDP command.
				staroneList(id);
				break;
			case R.id.shanchu:
				UdpHelper
						.send("ID:004 LKDELETESONG SERIAL_NO:" + serial_no
								+ " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("操作成功");
				// After a delete, the list reloads from page 0.
				curPage = 0;
				musicNameList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectmusic);

		linearLayout_nocollet = (LinearLayout) findViewById(R.id.linearLayout_nocollet);
		number = getIntent().getStringExtra("number");

		list_club_member = (PullToRefreshListView) findViewById(R.id.list_club_member);
		// getView is overridden to inflate row_music, so the resource id passed here is not used
		// for rows.
		UserListAdapter adapter = new UserListAdapter(this, 1,
				new ArrayList<Item>());
		list_club_member.setAdapter(adapter);
		// BOTH enables pull-down from the header and pull-up from the footer; the header reloads
		// page 0 and the footer asks for the next page.
		list_club_member.setMode(Mode.BOTH);
		list_club_member
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after two pull-ups curPage is 2; a pull-down sets it to 0 and
						// the response replaces the whole list.
						if (refreshView.isHeaderShown()) {
							curPage = 0;
							musicNameList1();
						} else {
							curPage++;
							musicNameList1();
						}

					}
				});
		list_club_member.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Read through the parent, whose adapter wraps the user adapter with header and
				// footer rows, so the position maps to the right Item.
				final Item item = (Item) parent.getItemAtPosition(position);
				// Both branches send the same LKSELECTSONG command built from the tapped row; only
				// the toast text differs.
				if (item.getStatus().equals("unexist")) {
					UdpHelper
					.send("ID:029 LKSELECTSONG SERIAL_NO:" + item.getSerial_no()
							+ " SONGID:" + item.getId());
					showMessageshort("已加入下载队列");
				} else {
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"
							+ item.getSerial_no() + " SONGID:" + item.getId());
					showMessageshort("点歌成功");
				}

			}
		});
		list_club_member
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long rowId) {
						final Item item = (Item) parent.getItemAtPosition(position);
						// For an unexist row a long press only offers cancel-collect, behind a
						// confirm dialog; other rows open the popup menu.
						if (item.getStatus().equals("unexist")) {
							new SweetAlertDialog(CollectMusicActivity.this,
									SweetAlertDialog.NORMAL_TYPE)
									.setTitleText("取消收藏")
									.setContentText(
											"您确定取消收藏《" + item.getName() + "》吗?")
									.setCancelText("再想想").setConfirmText("我确定")
									.showCancelButton(true)
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {

												public void onClick(
														SweetAlertDialog sDialog) {
													UdpHelper
															.send("ID:005 LKCANCELCOLLECTSONG SERIAL_NO:"
																	+ item.getSerial_no()
																	+ " SONGID:"
																	+ item.getId());
													showMessageshort("已取消收藏");
													sDialog.dismiss();
												}
											}).show();
						} else {
							// Song label stored on the application object before the popup is
							// built.
							IHDApplication.getInstance().setMusic(
									item.getName() + "   " + item.getSerial_no());
							menuWindow = new CollectWindow(
									CollectMusicActivity.this, itemsOnClick);
							menuWindow.showAtLocation(
									(View) CollectMusicActivity.this
											.findViewById(R.id.main),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);
							// Assigned after the popup is shown; its buttons can only be tapped
							// later, so itemsOnClick sees these values.
							id = item.getId();
							serial_no = item.getSerial_no();
							star_name = item.getActor();
						}
						// Returning true consumes the long press, so the plain item click does not
						// also fire.
						return true;
					}
				});
		// Listener starts before the first load, so change notices are caught from the start.
		startListen();
		musicNameList();

	}

	/**
	 * Requests page curPage and merges it into the adapter; unlike musicNameList1 it also shows or
	 * hides the empty view on each success and shows it on a 503.
	 */
	private void musicNameList() {
		final String ip = IHDApplication.getInstance().getIpurl();
		String url;
		// Example: curPage 2 and number "8" give …/getfavourite?type=5&page=2&size=15&number=8; a
		// null or empty number drops that parameter.
		if (number != null && !number.equals("")) {
			url = "http://" + ip + ":2007/getfavourite?type=5&page=" + curPage
					+ "&size=15&number=" + number;
		} else {
			url = "http://" + ip + ":2007/getfavourite?type=5&page=" + curPage
					+ "&size=15";
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// Visibility is decided by this page's count alone.
					if (jsonArray.length() == 0) {
						linearLayout_nocollet.setVisibility(View.VISIBLE);
					} else {
						linearLayout_nocollet.setVisibility(View.GONE);
					}
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemJson = jsonArray.getJSONObject(i);
						Item item = new Item();
						item.setId(IHDUtils.getJsonString(itemJson, "id"));
						item.setName(IHDUtils.getJsonString(itemJson, "name"));
						item.setActor(IHDUtils.getJsonString(itemJson, "actor"));
						item.setLanguage(IHDUtils.getJsonString(itemJson,
								"language"));
						item.setCharge(IHDUtils.getJsonString(itemJson,
								"charge"));
						item.setStatus(IHDUtils.getJsonString(itemJson,
								"status"));
						item.setSerial_no(IHDUtils.getJsonString(itemJson,
								"serial_no"));

						tmpList.add(item);
					}
					// The list wraps the user adapter in a HeaderViewListAdapter for its header
					// and footer, so the inner adapter is unwrapped before merging.
					HeaderViewListAdapter had = (HeaderViewListAdapter) list_club_member
							.getRefreshableView().getAdapter();
					UserListAdapter listAdapter = (UserListAdapter) had
							.getWrappedAdapter();

					// Page 0 or below replaces the contents: clear, then add, with a negative page
					// reset to 0.
					if (curPage <= 0) {
						curPage = 0;
						listAdapter.clear();
						if (tmpList.size() > 0) {
							for (int i = 0; i < tmpList.size(); i++) {
								listAdapter.add(tmpList.get(i));
							}
							listAdapter.notifyDataSetChanged();
						}
					} else if (curPage > 0) {
						if (tmpList.size() != 0) {
							for (int i = 0; i < tmpList.size(); i++) {
								listAdapter.add(tmpList.get(i));
							}
							listAdapter.notifyDataSetChanged();
						} else {
							curPage--;
							IHDUtils.showMessage("已经到底了");

						}
					}

					// A header pull stamps the last-update label with the current time and pins
					// the page back to 0.
					if (list_club_member.isHeaderShown()) {
						SimpleDateFormat df = new SimpleDateFormat("HH:mm");
						list_club_member
								.setLastUpdatedLabel(getString(
										R.string.app_list_header_refresh_last_update,
										df.format(new Date())));
						curPage = 0;
					}
					// Ends the refresh spinner on both the success and JSON-error paths.
					list_club_member.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				// A 503 is treated as having no favourites, not as a network error.
				if (statusCode == 503) {
					linearLayout_nocollet.setVisibility(View.VISIBLE);
				} else {
					IHDUtils.showNetErrorMessage();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode == 503) {
					linearLayout_nocollet.setVisibility(View.VISIBLE);
				} else {
					IHDUtils.showNetErrorMessage();
				}

			}
		});
	}

	/**
	 * Same request and merge as musicNameList, used by the pull-to-refresh callbacks. On a 503 it
	 * only ends the refresh spinner and leaves the empty-view state unchanged; any other failure
	 * also gives back the page a pull-up asked for.
	 */
	private void musicNameList1() {
		final String ip = IHDApplication.getInstance().getIpurl();
		String url;
		if (number != null && !number.equals("")) {
			url = "http://" + ip + ":2007/getfavourite?type=5&page=" + curPage
					+ "&size=15&number=" + number;
		} else {
			url = "http://" + ip + ":2007/getfavourite?type=5&page=" + curPage
					+ "&size=15";
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// No empty-view toggle here; the adapter merge below matches musicNameList.
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemJson = jsonArray.getJSONObject(i);
						Item item = new Item();
						item.setId(IHDUtils.getJsonString(itemJson, "id"));
						item.setName(IHDUtils.getJsonString(itemJson, "name"));
						item.setActor(IHDUtils.getJsonString(itemJson, "actor"));
						item.setLanguage(IHDUtils.getJsonString(itemJson,
								"language"));
						item.setCharge(IHDUtils.getJsonString(itemJson,
								"charge"));
						item.setStatus(IHDUtils.getJsonString(itemJson,
								"status"));
						item.setSerial_no(IHDUtils.getJsonString(itemJson,
								"serial_no"));

						tmpList.add(item);
					}
					HeaderViewListAdapter had = (HeaderViewListAdapter) list_club_member
							.getRefreshableView().getAdapter();
					UserListAdapter listAdapter = (UserListAdapter) had
							.getWrappedAdapter();

					if (curPage <= 0) {
						curPage = 0;
						listAdapter.clear();
						if (tmpList.size() > 0) {
							for (int i = 0; i < tmpList.size(); i++) {
								listAdapter.add(tmpList.get(i));
							}
							listAdapter.notifyDataSetChanged();
						}
					} else if (curPage > 0) {
						if (tmpList.size() != 0) {
							for (int i = 0; i < tmpList.size(); i++) {
								listAdapter.add(tmpList.get(i));
							}
							listAdapter.notifyDataSetChanged();
						} else {
							curPage--;
							IHDUtils.showMessage("已经到底了");

						}
					}

					if (list_club_member.isHeaderShown()) {
						SimpleDateFormat df = new SimpleDateFormat("HH:mm");
						list_club_member
								.setLastUpdatedLabel(getString(
										R.string.app_list_header_refresh_last_update,
										df.format(new Date())));
						curPage = 0;
					}
					list_club_member.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				if (statusCode == 503) {
					list_club_member.onRefreshComplete();
				} else {
					// Gives back the page a pull-up added, so the next pull-up retries the same
					// page.
					if (curPage > 0) {
						curPage--;
					}
					list_club_member.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode == 503) {
					list_club_member.onRefreshComplete();
				} else {
					if (curPage > 0) {
						curPage--;
					}
					list_club_member.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}

			}
		});
	}

	/**
	 * Inner, non-static class so row click handlers can write the activity's id, serial_no and
	 * menuWindow fields.
	 */
	public class UserListAdapter extends ArrayAdapter<Item> {

		private LayoutInflater inflater;
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public UserListAdapter(Context context, int textViewResourceId,
				List<Item> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MusciViewHolder holder;
			// A new row inflates row_music and caches its child views in the row's tag; a recycled
			// row reads them back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_music, parent,
						false);
				holder = new MusciViewHolder();
				holder.musicname = (TextView) convertView
						.findViewById(R.id.musicname);
				holder.star = (TextView) convertView.findViewById(R.id.star);
				holder.language = (TextView) convertView
						.findViewById(R.id.language);
				holder.more = (RelativeLayout) convertView
						.findViewById(R.id.more);
				holder.download = (RelativeLayout) convertView
						.findViewById(R.id.download);
				convertView.setTag(holder);
			} else {
				holder = (MusciViewHolder) convertView.getTag();
			}
			final Item item = getItem(position);
			// unexist rows get the text_list_item_text colour and a download button, others get
			// main_top and a more button; both visibilities are set every time because a recycled
			// view keeps the previous row's state.
			if (item.getStatus().equals("unexist")) {
				holder.musicname.setText(item.getName());
				holder.musicname.setTextColor(getResources().getColor(
						R.color.text_list_item_text));
				holder.download.setVisibility(View.VISIBLE);
				holder.more.setVisibility(View.GONE);
			} else {
				holder.musicname.setText(item.getName());
				holder.musicname.setTextColor(getResources().getColor(
						R.color.main_top));
				holder.more.setVisibility(View.VISIBLE);
				holder.download.setVisibility(View.GONE);
			}
			holder.star.setText(item.getActor());
			holder.language.setText(item.getLanguage());

			// Listeners are recreated on every bind so they capture this position's item, not the
			// one the recycled view last showed.
			holder.more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					IHDApplication.getInstance().setMusic(
							item.getName() + "   " + item.getSerial_no());
					menuWindow = new CollectWindow(CollectMusicActivity.this,
							itemsOnClick);
					menuWindow.showAtLocation(
							(View) CollectMusicActivity.this.findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					id = item.getId();
					serial_no = item.getSerial_no();
					star_name = item.getActor();
				}
			});
			holder.download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Also overwrites the shared selection fields before sending the select
					// command.
					id = item.getId();
					serial_no = item.getSerial_no();
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"
							+ serial_no + " SONGID:" + id);
					showMessageshort("已加入下载队列");
				}
			});
			// VIP badge shown only when charge equals "charge"; it is looked up by id on each bind
			// because the holder does not cache it.
			if (item.getCharge().equals("charge")) {
				convertView.findViewById(R.id.vip).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.vip).setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Holds the row's child views so getView skips findViewById on recycled rows.
	 */
	public static class MusciViewHolder {
		TextView musicname;
		TextView star;
		TextView language;
		RelativeLayout more;
		RelativeLayout download;
	}

	/**
	 * Fetches media detail for the song id and starts OnestarActivity once per entry in the actor
	 * array, passing star_name from the last selection; two actors start two activities. Failures
	 * are ignored.
	 */
	private void staroneList(String id) {
		final String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmediadetail?type=1&id=" + id;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("actor");
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemJson = jsonArray.getJSONObject(i);
						starid = IHDUtils.getJsonString(itemJson, "id");
						Intent intent = new Intent(CollectMusicActivity.this,
								OnestarActivity.class);
						intent.putExtra("starname", star_name);
						intent.putExtra("id", starid);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
		});
	}

	public void startListen() {

		try {
			ds = new MulticastSocket(2006);
			receiveAddress = InetAddress.getByName("224.0.0.1");
			ds.joinGroup(receiveAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// istrue is written on the UI thread. onDestroy also closes the socket, so a
				// blocked receive() throws and the loop ends.
				while (istrue) {
					try {
						ds.receive(dp);
						// Keeps only packets whose sender address text equals "/" plus the stored
						// host address; all others are dropped.
						if (dp.getAddress()
								.toString()
								.equals("/"
										+ IHDApplication.getInstance()
												.getIpurl())) {
							// Decoded with the platform charset from the received length only, so
							// leftover bytes from a longer earlier packet are ignored.
							final String leike = new String(buf, 0, dp.getLength());
							if (leike.contains("ID:13 FAVOURITE CHANGED")) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										// Account is the text after the second colon. Example:
										// "ID:13 FAVOURITE CHANGED:abc" gives "abc"; with no
										// second colon, indexOf returns -1 and the whole string is
										// used.
										String account = leike.substring(leike.indexOf(":",
												leike.indexOf(":") + 1)+1 , leike.length());
										IHDApplication.getInstance().setAccount(account);
										curPage = 0;
										musicNameList();
									}
								});
							}
							// Checked separately from the favourite notice, so a packet containing
							// both triggers two reloads.
							if (leike.contains("ID:15 DOWNLOAD CHANGED")) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										curPage = 0;
										musicNameList();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * The non-null, non-empty check guards only the create-or-update step; setGravity and show
	 * then run on the stored toast.
	 */
	public void showMessageshort(String message) {
		if (IHDApplication.applicationContext != null && message != null
				&& message.length() > 0)
			if (toast == null) {
				toast = Toast.makeText(IHDApplication.applicationContext,
						message, Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
			}

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void back(View view) {
		// Stops the listener loop before finishing; onDestroy then closes the socket.
		istrue = false;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is handled here; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			istrue = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		istrue = false;
		// ds stays null if MulticastSocket construction failed in startListen, hence the check
		// before closing.
		if (ds != null) {
			ds.close();
		}
	}
}
