/*
 * Shows a remote box's download queue and sends commands about its entries. Each refresh fetches
 * JSON over HTTP from port 2007 of the address held by IHDApplication. The first entry fills a
 * fixed panel, and the remaining entries fill a swipeable list. Every command is a text line sent
 * through UdpHelper.send, followed at once by a fresh fetch. A background thread listens for
 * multicast datagrams on port 2006 and posts either a full refresh or a panel-only refresh to the
 * handler. tmpList2 is shared between the fetch callback and the swipe listeners, and the listener
 * thread runs from onActivityCreated until onDestroy.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item_download;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadplusFragment extends Fragment{

	/**
	 * The view fields are bound in onActivityCreated and are rewritten by every refresh callback,
	 * so they must not be used before that method runs.
	 */
	SwipeMenuListView list_music;
	TextView musicname_d2,percent2,language_d2,star_d2,cur_song;
	RelativeLayout wait2,pause2,list;
	ImageButton delete;
	private AnimationDrawable ad;
	private MulticastSocket ds;
	/**
	 * A single Handler is shared by all instances and bound to the looper of the thread that first
	 * initialises the class. The listener thread posts through it, so refreshes and view changes
	 * do not run on the socket thread.
	 */
	private static Handler handler = new Handler();
	private List<ApplicationInfo> mAppList;
	/**
	 * buf and dp are reused for every datagram. By DatagramPacket rules, a datagram longer than
	 * 1024 bytes is cut to 1024.
	 */
	byte[] buf = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, buf.length);
	/**
	 * The field is volatile so that the listener thread sees the false written by onDestroy on the
	 * main thread.
	 */
	volatile boolean istrue=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View downloadLayout = inflater.inflate(R.layout.downloadplus_layout,
				container, false);
		return downloadLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView returned the inflated layout.
		list_music=(SwipeMenuListView) getView().findViewById(R.id.list_semusic);
		cur_song=(TextView) getView().findViewById(R.id.cur_song);
		musicname_d2=(TextView) getView().findViewById(R.id.musicname_d2);
		star_d2=(TextView) getView().findViewById(R.id.star_d2);
		language_d2=(TextView) getView().findViewById(R.id.language_d2);
		wait2=(RelativeLayout) getView().findViewById(R.id.wait2);
		pause2=(RelativeLayout) getView().findViewById(R.id.pause2);
		percent2=(TextView) getView().findViewById(R.id.percent2);
		list=(RelativeLayout) getView().findViewById(R.id.list);
		delete=(ImageButton) getView().findViewById(R.id.delete);
		// The creator builds the menu for the rows. The order of addMenuItem calls fixes the index
		// that onMenuItemClick receives.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				createMenu1(menu);
			}

			private void createMenu1(SwipeMenu menu) {
				// For the first two box markers the menu has two items: index 0 is 70 dp wide and
				// index 1 is 67 dp wide.
				if (IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) {
					SwipeMenuItem item1 = new SwipeMenuItem(getActivity().getApplicationContext());
					item1.setBackground(getResources().getDrawable(R.drawable.item_selected_zhiding));
					item1.setWidth(dp2px(70));
					item1.setTitle("\u7f6e\u9876");
					item1.setTitleSize(17);
					item1.setTitleColor(getResources().getColor(R.color.text_color_white));
					menu.addMenuItem(item1);
					SwipeMenuItem item2 = new SwipeMenuItem(getActivity().getApplicationContext());                
					item2.setBackground(getResources().getDrawable(R.drawable.item_selected_shanchu));
					item2.setWidth(dp2px(67));
					item2.setTitle(" \u5220\u9664");
					item2.setTitleSize(17);
					item2.setTitleColor(getResources().getColor(R.color.text_color_white));
					menu.addMenuItem(item2);
				}else if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))){
					SwipeMenuItem item1 = new SwipeMenuItem(getActivity().getApplicationContext());
					item1.setBackground(getResources().getDrawable(R.drawable.item_selected_zhiding));
					item1.setWidth(dp2px(70));
					item1.setTitle("\u7f6e\u9876");
					item1.setTitleSize(17);
					item1.setTitleColor(getResources().getColor(R.color.text_color_white));
					menu.addMenuItem(item1);
					SwipeMenuItem item2 = new SwipeMenuItem(getActivity().getApplicationContext());                
					item2.setBackground(getResources().getDrawable(R.drawable.item_selected_shanchu));
					item2.setWidth(dp2px(67));
					item2.setTitle(" \u5220\u9664");
					item2.setTitleSize(17);
					item2.setTitleColor(getResources().getColor(R.color.text_color_white));
					menu.addMenuItem(item2);
				}else {
					SwipeMenuItem item1 = new SwipeMenuItem(getActivity().getApplicationContext());
					item1.setBackground(getResources().getDrawable(R.drawable.item_selected_zhiding));
					item1.setWidth(dp2px(70));
					item1.setTitle(" \u5220\u9664");
					item1.setTitleSize(17);
					item1.setTitleColor(getResources().getColor(R.color.text_color_white));
					menu.addMenuItem(item1);
				}
			}
		};
		list_music.setMenuCreator(creator);
		// This test must match the one in createMenu1, so that each index sent by the menu means
		// the command chosen below. The listener is picked once here, while the creator checks the
		// box each time it builds a menu.
		if (IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) {
			list_music.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// List position p maps to data[p + 1], because entry 0 sits in the panel. For
					// example, with four entries, swiping row 2 acts on data[3].
					Item_download item = tmpList2.get(position);
					switch (index) {
					case 0:// 置顶
						UdpHelper.send("ID:012 LKINSERT_DOWNLOADSONG SERIAL_NO:"
								+ item.getSerial_no() + " SONGID:"
								+ item.getId());
						// The command is sent without waiting for any reply, and the queue is then
						// fetched again straight away.
						downloadList();
						break;
					case 1:// 删除
						UdpHelper.send("ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:"
								+ item.getSerial_no() + " SONGID:"
								+ item.getId());
						downloadList();
						break;
					}
				}
			});
		}else if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))){
			list_music.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					Item_download item = tmpList2.get(position);
					switch (index) {
					case 0:// 置顶
						UdpHelper.send("ID:012 LKINSERT_DOWNLOADSONG SERIAL_NO:"
								+ item.getSerial_no() + " SONGID:"
								+ item.getId());
						downloadList();
						break;
					case 1:// 删除
						UdpHelper.send("ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:"
								+ item.getSerial_no() + " SONGID:"
								+ item.getId());
						downloadList();
						break;
					}
				}
			});
		}else {
			list_music.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					Item_download item = tmpList2.get(position);
					switch (index) {
					case 0:// 删除
						UdpHelper.send("ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:"
								+ item.getSerial_no() + " SONGID:"
								+ item.getId());
						downloadList();
						break;
					}
				}
			});
		}
		// Each call opens a new socket and starts a new listener thread.
		startListen();
	}

	@Override
	public void onStart() {
		// Every onStart refetches the queue, so the panel and the list are rebuilt whenever the
		// fragment becomes visible again.
		downloadList();
		super.onStart();
	}
	List<Item_download> tmpList2 = new ArrayList<Item_download>();
	/**
	 * Fetches the queue and places entry 0 in the panel and the other entries in a new adapter. It
	 * also refills tmpList2 so that swipe positions match the rows.
	 */
	public void downloadList() {
		String ip = IHDApplication.getInstance().getIpurl();
		// The query asks port 2007 of the box for getdownload with type=5. The ip string comes
		// straight from IHDApplication without any check.
		String url = "http://" + ip + ":2007/getdownload?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray=response.getJSONArray("data");
					// tmpList2 is cleared before the parse so swipe-menu positions always index
					// the list that was last shown; if parsing fails after this point the rows
					// are emptied as well (see the catch).
					tmpList2.clear();
					// An empty data array makes getJSONObject(0) throw JSONException, so the catch
					// hides the panel and empties the list.
					JSONObject item2=jsonArray.getJSONObject(0);
					final String songid=IHDUtils.getJsonString(item2, "id");
					final String serial_no=IHDUtils.getJsonString(item2, "serial_no");
					list.setVisibility(View.VISIBLE);
					musicname_d2.setText(IHDUtils.getJsonString(item2, "name"));
					star_d2.setText(IHDUtils.getJsonString(item2, "actor"));
					language_d2.setText(IHDUtils.getJsonString(item2, "language"));
					String download_status=IHDUtils.getJsonString(item2, "download_status");
					// For "downloading", only wait2 and pause2 are hidden, and percent2 and delete
					// keep their earlier visibility. Any status other than "downloading" or "wait"
					// shows pause2.
					if (download_status.equals("downloading")) {
						wait2.setVisibility(View.GONE);
						pause2.setVisibility(View.GONE);
						
					}else if(download_status.equals("wait")){
						wait2.setVisibility(View.VISIBLE);
						percent2.setVisibility(View.GONE);
						pause2.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
					}else {
						pause2.setVisibility(View.VISIBLE);
						percent2.setVisibility(View.GONE);
						wait2.setVisibility(View.GONE);
						delete.setVisibility(View.GONE);
					}
					// These listeners are replaced on each refresh. They capture the ids of the
					// entry that was first at this refresh, not of whatever is first when the tap
					// happens.
					wait2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UdpHelper.send("ID:011 LKPAUSE_DOWNLOADSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ songid);
							downloadList();
						}
					});
					pause2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UdpHelper.send("ID:014 LKSTART_DOWNLOADSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ songid);
							downloadList();
						}
					});
					percent2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UdpHelper.send("ID:011 LKPAUSE_DOWNLOADSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ songid);
							downloadList();
						}
					});
					// tmpList goes to the adapter, and tmpList2 holds the same items for the swipe
					// listeners. Both are filled in the same order.
					List<Item_download> tmpList = new ArrayList<Item_download>();
					// The loop starts at 1 because entry 0 is shown in the panel. Four entries
					// give three rows.
					for(int i=1;i<jsonArray.length();i++){
						JSONObject item1=jsonArray.getJSONObject(i);
						Item_download item = new Item_download();
						item.setId(IHDUtils.getJsonString(item1, "id"));
						item.setName(IHDUtils.getJsonString(item1, "name"));
						item.setActor(IHDUtils.getJsonString(item1, "actor"));
						item.setLanguage(IHDUtils.getJsonString(item1, "language"));
						item.setSerial_no(IHDUtils.getJsonString(item1, "serial_no"));
						item.setPercent(IHDUtils.getJsonString(item1, "percent"));
						item.setDownload_status(IHDUtils.getJsonString(item1, "download_status"));
						tmpList.add(item);
						tmpList2.add(item);
					}
					// getActivity() is null once the fragment is detached. The adapter is then
					// left as it was, but tmpList2 has already been refilled.
					if (getActivity()!=null) {
					list_music.setAdapter(new SelectedListAdapter(getActivity(),1,tmpList));
					}
				} catch (JSONException e) {
					list.setVisibility(View.GONE);
					// The rows go too, so none is left that tmpList2 no longer holds.
					if (getActivity()!=null) {
						list_music.setAdapter(new SelectedListAdapter(getActivity(),1,new ArrayList<Item_download>()));
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A 503 only hides the panel, while any other failure shows the shared network
				// error. The two overloads cover JSON error bodies and plain-text error bodies.
				if (statusCode == 503) {
					list.setVisibility(View.GONE);
				} else {
					IHDUtils.showNetErrorMessage();
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode == 503) {
					list.setVisibility(View.GONE);
				} else {
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	/**
	 * Refreshes only the panel from the same request. It leaves tmpList2 and the adapter
	 * untouched, so rows and swipe positions stay as they were. The listener thread calls it for
	 * packets that begin with "ID:16".
	 */
	public void downloadList2() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getdownload?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray=response.getJSONArray("data");
					JSONObject item2=jsonArray.getJSONObject(0);
					final String songid=IHDUtils.getJsonString(item2, "id");
					final String serial_no=IHDUtils.getJsonString(item2, "serial_no");
					list.setVisibility(View.VISIBLE);
					musicname_d2.setText(IHDUtils.getJsonString(item2, "name"));
					star_d2.setText(IHDUtils.getJsonString(item2, "actor"));
					language_d2.setText(IHDUtils.getJsonString(item2, "language"));
					String download_status=IHDUtils.getJsonString(item2, "download_status");
					// A long press on the panel asks for confirmation. On confirm, it sends 013
					// for the captured entry, starts a full refresh and then closes the dialog.
					list.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							new SweetAlertDialog(getActivity(),SweetAlertDialog.NORMAL_TYPE)
							.setTitleText("\u53d6\u6d88\u4e0b\u8f7d")
							.setContentText(
									"\u60a8\u786e\u5b9a\u53d6\u6d88\u4e0b\u8f7d\u8fd9\u9996\u6b4c\u5417?")
									.setCancelText(
									"\u518d\u60f3\u60f3")
									.setConfirmText(
									"\u6211\u786e\u5b9a")
									.showCancelButton(true)
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sDialog) {
													UdpHelper
													.send("ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:"
															+ serial_no
															+ " SONGID:"
															+ songid);
													downloadList();
													sDialog.dismiss();
												}
											}).show();
							return true;
						}
					});
					// While downloading, the raw percent value is shown with a sign appended, so
					// "37" becomes "37%", and the delete button appears.
					if (download_status.equals("downloading")) {
						percent2.setVisibility(View.VISIBLE);
						String percent_run = IHDUtils.getJsonString(item2, "percent");
						percent2.setText(percent_run+"%");
						wait2.setVisibility(View.GONE);
						pause2.setVisibility(View.GONE);
                        delete.setVisibility(View.VISIBLE);
					}else if(download_status.equals("wait")){
						wait2.setVisibility(View.VISIBLE);
						percent2.setVisibility(View.GONE);
						pause2.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);
					}else {
						pause2.setVisibility(View.VISIBLE);
						percent2.setVisibility(View.GONE);
						wait2.setVisibility(View.GONE);
						delete.setVisibility(View.GONE);
					}
					
					wait2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UdpHelper.send("ID:011 LKPAUSE_DOWNLOADSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ songid);
							downloadList();
						}
					});
					pause2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UdpHelper.send("ID:014 LKSTART_DOWNLOADSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ songid);
							downloadList();
						}
					});
					// While downloading, tapping the percentage sends a pause (011), as in
					// downloadList.
					percent2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							UdpHelper.send("ID:011 LKPAUSE_DOWNLOADSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ songid);
							downloadList();
						
						}
					});
					// The delete button is visible only in the downloading state, so this listener
					// can only fire from there.
					delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UdpHelper.send("ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ songid);
							downloadList();
						}
					});
				} catch (JSONException e) {
					// Unlike downloadList, a parse failure here leaves the list rows in place.
					list.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (statusCode == 503) {
					list.setVisibility(View.GONE);
				} else {
					IHDUtils.showNetErrorMessage();
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode == 503) {
					list.setVisibility(View.GONE);
				} else {
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	InetAddress receiveAddress;
	/**
	 * Opens the multicast socket and starts the thread that turns incoming packets into refreshes.
	 */
	public void startListen()
	{
		try
		{
			// If opening the socket or joining the group fails, the error is only printed, and ds
			// may stay null.
			ds = new MulticastSocket(2006);
			receiveAddress = InetAddress.getByName("224.0.0.1");
			ds.joinGroup(receiveAddress);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		// The thread holds its own reference to the fragment until onDestroy clears istrue and
		// closes the socket.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while(istrue){
					try
					{	
						// receive() blocks until a datagram arrives or onDestroy closes ds; buf and
						// dp are fields reused for every packet.
						ds.receive(dp);
						// The packet is decoded with the platform default charset, and only the
						// received length is used.
						String leike = new String(buf, 0 , dp.getLength());
						System.out.println(leike);
						// A packet shorter than five characters makes substring throw. The catch
						// below prints the error, and the loop goes on to the next packet.
						leike=leike.substring(0, 5);
						// The sender is read here: receive holds dp's lock while it waits.
						final InetAddress from = dp.getAddress();
						// "ID:15" leads to a full refresh and "ID:16" to a panel-only refresh. Any
						// other prefix is ignored.
						if (leike.equals("ID:15")) {
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// InetAddress.toString() yields "hostname/address", which
									// matches "/" plus the ip only when no host name is attached.
									if (from.toString().equals("/"+IHDApplication.getInstance().getIpurl())) {
										downloadList();
									}
								}
							});
						}else if(leike.equals("ID:16")){
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (from.toString().equals("/"+IHDApplication.getInstance().getIpurl())) {
										downloadList2();
									}
								}
							});
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		}).start();
	}
	/**
	 * Converts dp to pixels using the screen density, and the cast truncates. At density 2.0, 70
	 * dp becomes 140 px, and at 1.5, 67 dp gives 100.5, stored as 100.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	/**
	 * Binds the queued entries after the first one to rows, with a wait control and a pause
	 * control per row.
	 */
	public class SelectedListAdapter extends ArrayAdapter<Item_download> {

		public LayoutInflater inflater;

		public SelectedListAdapter(Context context, int textViewResourceId,
				List<Item_download> objects) {
			// The resource id handed to ArrayAdapter is never used by the getView below, which
			// inflates row_downloadplus itself.
			super(context, 1, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectedViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// holder is stored as the tag for later reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_downloadplus, parent, false);
				holder = new SelectedViewHolder();
				holder.musicname = (TextView) convertView
						.findViewById(R.id.musicname_d);
				holder.star = (TextView) convertView.findViewById(R.id.star_d);
				holder.language=(TextView) convertView.findViewById(R.id.language_d);
				holder.wait=(RelativeLayout) convertView.findViewById(R.id.wait);
				holder.pause=(RelativeLayout) convertView.findViewById(R.id.pause);
				convertView.setTag(holder);
			} else {
				holder = (SelectedViewHolder) convertView.getTag();
			}
			final Item_download item = getItem(position);
			holder.musicname.setText(item.getName());
			holder.star.setText(item.getActor());
			holder.language.setText(item.getLanguage());
			// Only "wait" shows the wait control. Every other status, including "downloading",
			// shows pause.
			if (item.getDownload_status().equals("wait")) {
				holder.wait.setVisibility(View.VISIBLE);
				holder.pause.setVisibility(View.GONE);
			}else {
				holder.pause.setVisibility(View.VISIBLE);
				holder.wait.setVisibility(View.GONE);
			}
			// The listeners are set again on every bind and capture the current item, so a
			// recycled row never acts on the entry it showed before.
			holder.wait.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UdpHelper.send("ID:011 LKPAUSE_DOWNLOADSONG SERIAL_NO:"
							+ item.getSerial_no() + " SONGID:"
							+ item.getId());
					downloadList();
				}
			});
			holder.pause.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UdpHelper.send("ID:014 LKSTART_DOWNLOADSONG SERIAL_NO:"
							+ item.getSerial_no() + " SONGID:"
							+ item.getId());
					downloadList();
				}
			});
			return convertView;
		}
	}
	/**
	 * Static, so that holders keep no reference to an adapter instance.
	 */
	public static class SelectedViewHolder {
		TextView musicname, star, language;
		RelativeLayout wait, pause;
	}
    @Override
    public void onDestroy() {
    	// Clearing the flag stops the listener loop; closing the socket ends a blocked receive.
    	istrue = false;
    	super.onDestroy();
    	// ds is null when startListen never ran, and it may also be null if the socket could not
    	// be created.
    	if (ds != null) {
    		ds.close();
    	}
    }

}
