package com.syrilor.KBar;

import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;
import com.syrilor.KBar.window.MusicWindow;
import com.syrilor.KBar.window.NumberWindow;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMusicActivity extends  BaseActivity {
	private PullToRefreshListView list_club_member;
	LinearLayout linearLayout_nohistory;
	private MulticastSocket ds;
	String length = "";
	String abbr = "";
	String media_language = "";
	String serial_no;
    Toast toast = null;
	/**
	 * Zero-based page index sent as page= in gethistory requests. A pull-down resets it to 0, a
	 * pull-up increments it before the request, and the response handlers step it back when the
	 * new page is empty or the request fails.
	 */
	private int curPage = 0;
	/**
	 * Keeps the multicast listener thread looping. back(), the back key and onDestroy clear it,
	 * and onDestroy also closes the socket the thread waits on.
	 */
	volatile boolean istrue = true;
	/**
	 * Read by the listener thread only: receive() holds dp's lock while it waits, so a posted
	 * runnable gets the sender read beforehand.
	 */
	byte[] buf = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, buf.length);
	
	

	/**
	 * Starts the multicast listener before the first load, so change notices that arrive during
	 * that load also trigger a reload.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historymusic);
		linearLayout_nohistory = (LinearLayout) findViewById(R.id.linearLayout_nohistory);
		list_club_member = (PullToRefreshListView) findViewById(R.id.list_club_member);

		// getView below inflates its own row layout and never calls super, so rows do not use the
		// resource id given here.
		UserListAdapter adapter = new UserListAdapter(this, 1,
				new ArrayList<Item>());

		list_club_member.setAdapter(adapter);
		// BOTH enables pull-down at the top and pull-up at the bottom; onRefresh tells the two
		// apart by which loading view is shown.
		list_club_member.setMode(Mode.BOTH);

		list_club_member.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// The header shows for a pull-down, which reloads from page 0; otherwise the
				// footer shows for a pull-up, which asks for the next page.
				if (refreshView.isHeaderShown()) {
					curPage = 0;
					historymusicList1();
				} else {
					// Incremented before the request; historymusicList1 decrements it again if
					// that page comes back empty or fails, so the next pull-up asks for the same
					// page.
					curPage += 1;
					historymusicList1();
				}

			}
		});
		list_club_member.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long arg3) {
				// The ListView's adapter is the header-wrapping adapter, so the position is
				// resolved through it and the refresh header row is accounted for.
				final Item item = (Item) parent.getItemAtPosition(position);
				// Both branches send the same LKSELECTSONG command with the row's serial number
				// and id; a row whose status is "unexist" only gets a different toast.
				if (item.getStatus().equals("unexist")) {
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+item.getSerial_no()+" SONGID:"+ item.getId());
					showMessageshort("已加入下载队列");
               							
				} else{
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+item.getSerial_no()+" SONGID:"+ item.getId());
					showMessageshort("点歌成功");

					
				}

			}
		});
		list_club_member.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long arg3) {
				
					final Item item = (Item) parent.getItemAtPosition(position);
					// Only rows with status "normal" open a menu. Other rows still return true, so
					// a long press on them does nothing.
					if (item.getStatus().equals("normal")) {
						IHDApplication.getInstance().setMusic(item.getName()+ "   " + item.getSerial_no());
						// The box string picks the menu. If it contains either of the first two
						// markers or either of the next two, the MusicWindow with its own listener
						// opens; any other box, or a null one, gets the NumberWindow.
						if (IHDApplication.getInstance().getBox()!= null &&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) {
							menuWindow = new MusicWindow(HistoryMusicActivity.this,itemsOnClick);
							menuWindow.showAtLocation(
									(View) findViewById(R.id.main),
									Gravity.BOTTOM | Gravity.CENTER, 0, 0);
							// Stored after the popup is shown. The popup's listener reads these
							// fields only on a later click, so they are set in time.
							id=  item.getId();
							serial_no = item.getSerial_no();
							star_name = item.getActor();
						}else if (IHDApplication.getInstance().getBox()!= null &&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
							menuWindow = new MusicWindow(HistoryMusicActivity.this,itemsOnClick);
							menuWindow.showAtLocation(
									(View) findViewById(R.id.main),
									Gravity.BOTTOM | Gravity.CENTER, 0, 0);
							id=  item.getId();
							serial_no = item.getSerial_no();
							star_name = item.getActor();
						}else {
							menuWindows =new NumberWindow(HistoryMusicActivity.this, itemsOnClicks);  
							menuWindows.showAtLocation(
									(View) findViewById(R.id.main),
									Gravity.BOTTOM | Gravity.CENTER, 0, 0);
							id=  item.getId();
							serial_no = item.getSerial_no();
							star_name = item.getActor();
						}
					}
					
				
				// Consuming the long press keeps the ordinary item click from also firing and
				// selecting the song.
				return true;
			}
			
		});
		startListen();
		historymusicList();
	}

	/**
	 * Loads the page in curPage; every caller here passes page 0. Unlike historymusicList1, it
	 * sets the empty-history placeholder from the result and treats HTTP 503 as "no history". With
	 * curPage 0 the request is gethistory?type=5&page=0&size=15 on port 2007 of the configured IP.
	 */
	private void historymusicList() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip
				+ ":2007/gethistory?type=5&page=" + curPage
				+ "&size=15";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// Visibility follows the length of this one page; because callers load page 0,
					// an empty array means the whole history is empty.
					if (jsonArray.length() == 0) {
						linearLayout_nohistory.setVisibility(View.VISIBLE);
					}else {
						linearLayout_nohistory.setVisibility(View.GONE);
					}
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item1 = jsonArray
								.getJSONObject(i);
						Item item = new Item();
						// Every field is read through IHDUtils.getJsonString and kept as a string.
						// Row rendering later compares status and charge with equals, so those two
						// values must not be null.
						item.setId(IHDUtils.getJsonString(item1, "id"));
						item.setName(IHDUtils.getJsonString(item1, "name"));
						item.setActor(IHDUtils.getJsonString(item1, "actor"));
						item.setLanguage(IHDUtils.getJsonString(item1, "language"));
						item.setCharge(IHDUtils.getJsonString(item1, "charge"));
						item.setStatus(IHDUtils.getJsonString(item1, "status"));
						item.setSerial_no(IHDUtils.getJsonString(item1, "serial_no"));
						
						tmpList.add(item);

					}

					// PullToRefreshListView wraps the list adapter to hold its loading views, so
					// the UserListAdapter is unwrapped before rows are cleared or added.
					HeaderViewListAdapter had = (HeaderViewListAdapter) list_club_member
							.getRefreshableView().getAdapter();
					UserListAdapter listAdapter = (UserListAdapter) had
							.getWrappedAdapter();

					// Page 0 replaces the list, and later pages append. An empty later page steps
					// curPage back; for example, pulling up from page 2 to 3 with no rows leaves
					// curPage at 2 and shows an end-of-list message.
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
							curPage -= 1;
							IHDUtils.showMessage("已经到底了");

						}
					}
					// When a pull-down is completing, the header label is stamped with the current
					// HH:mm time and the page is pinned back to 0.
					if (list_club_member.isHeaderShown()) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						list_club_member.setLastUpdatedLabel(getString(
								R.string.app_list_header_refresh_last_update,
								df.format(new Date())));
						curPage = 0;
					}

					// Ends the pull animation. The JSON error path calls it too, so a malformed
					// response does not leave the list stuck in its refreshing state.
					list_club_member.onRefreshComplete();
					

				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A 503 from the box is shown as an empty history, not as a network error.
				if (statusCode == 503) {
					linearLayout_nohistory.setVisibility(View.VISIBLE);
				} else {

					IHDUtils.showNetErrorMessage();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode == 503) {
					linearLayout_nohistory.setVisibility(View.VISIBLE);
				} else {
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	/**
	 * Loads for the pull gestures and shares its row parsing and merging with historymusicList. It
	 * never touches the placeholder, and on failure it rolls the page back and ends the pull
	 * animation.
	 */
	private void historymusicList1() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip
				+ ":2007/gethistory?type=5&page=" + curPage
				+ "&size=15";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");

					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item1 = jsonArray
								.getJSONObject(i);
						Item item = new Item();
						item.setId(IHDUtils.getJsonString(item1, "id"));
						item.setName(IHDUtils.getJsonString(item1, "name"));
						item.setActor(IHDUtils.getJsonString(item1, "actor"));
						item.setLanguage(IHDUtils.getJsonString(item1, "language"));
						item.setCharge(IHDUtils.getJsonString(item1, "charge"));
						item.setStatus(IHDUtils.getJsonString(item1, "status"));
						item.setSerial_no(IHDUtils.getJsonString(item1, "serial_no"));
						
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
							curPage -= 1;
							IHDUtils.showMessage("已经到底了");

						}
					}
					if (list_club_member.isHeaderShown()) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						list_club_member.setLastUpdatedLabel(getString(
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
				// A 503 fails quietly and other statuses show the network error. In both cases a
				// failed pull-up from page 1 to 2 leaves curPage at 1.
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
				if (curPage > 0) {
					curPage -= 1;
				}
				list_club_member.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
				if (curPage > 0) {
					curPage -= 1;
				}
				list_club_member.onRefreshComplete();
			}
		});
	}

	/**
	 * Binds Item rows to a recycled row layout through a view holder. Its row buttons write the
	 * same id, serial_no and star_name fields that the long-press menu uses.
	 */
	public class UserListAdapter extends ArrayAdapter<Item> {

		private LayoutInflater inflater;

		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public UserListAdapter(Context context, int textViewResourceId,
				List<Item> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			MusciViewHolder musciViewHolder = null;
			// A new row caches its child views in the tag, and a recycled row reads them back.
			// Every visibility and text below is set on each bind, so a recycled row never keeps
			// another song's state.
			if (view == null) {
				view = inflater.inflate(R.layout.row_music, parent, false);

				musciViewHolder = new MusciViewHolder();
				musciViewHolder.musicname = (TextView) view
						.findViewById(R.id.musicname);
				musciViewHolder.star = (TextView) view.findViewById(R.id.star);
				musciViewHolder.language = (TextView) view
						.findViewById(R.id.language);
				musciViewHolder.more = (RelativeLayout) view
						.findViewById(R.id.more);
				musciViewHolder.download = (RelativeLayout) view
						.findViewById(R.id.download);
				view.setTag(musciViewHolder);
			} else {
				musciViewHolder = (MusciViewHolder) view.getTag();
			}

			final Item item = getItem(position);
			
			// An "unexist" row shows the download button instead of the more button and uses a
			// different title color.
			if (item.getStatus().equals("unexist")) {
				musciViewHolder.musicname.setText(item.getName());
				musciViewHolder.musicname.setTextColor(getResources().getColor(
                        R.color.text_list_item_text));
				musciViewHolder.download.setVisibility(View.VISIBLE);
				musciViewHolder.more.setVisibility(View.GONE);
				
			}else{
				musciViewHolder.musicname.setText(item.getName());
				musciViewHolder.musicname.setTextColor(getResources().getColor(
                        R.color.main_top));
				
				musciViewHolder.more.setVisibility(View.VISIBLE);
				musciViewHolder.download.setVisibility(View.GONE);
            }
			musciViewHolder.star.setText(item.getActor());
			musciViewHolder.language.setText(item.getLanguage());
			// A new listener is set on each bind and captures this position's item, so a recycled
			// row never acts on the song it showed before.
			musciViewHolder.more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					IHDApplication.getInstance().setMusic(item.getName()+ "   " + item.getSerial_no());
					// Here only the first two markers select MusicWindow; every other box string,
					// including the two that the long-press path also sends to MusicWindow, gets
					// the NumberWindow.
					if (IHDApplication.getInstance().getBox()!= null &&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) {
						menuWindow = new MusicWindow(HistoryMusicActivity.this,itemsOnClick);
						menuWindow.showAtLocation(
								(View) findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER, 0, 0);
						id=  item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}else {
						menuWindows =new NumberWindow(HistoryMusicActivity.this, itemsOnClicks);  
						menuWindows.showAtLocation(
								(View) findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER, 0, 0);
						id=  item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}
					
					
				}
			});
			// Sends the same select command that a tap on an "unexist" row sends. It updates id
			// and serial_no but not star_name.
			musciViewHolder.download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					id = item.getId();
					serial_no = item.getSerial_no();
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+serial_no+" SONGID:"+ id);
					showMessageshort("已加入下载队列");
					
				}
			});

			// The VIP badge is looked up on each bind, not cached in the holder, and is shown only
			// when charge is exactly "charge".
			if (item.getCharge().equals("charge")) {

				view.findViewById(R.id.vip).setVisibility(View.VISIBLE);

			} else {
				view.findViewById(R.id.vip).setVisibility(View.GONE);
			}

			return view;
		}
	}
	
	
	/**
	 * Holds one row's child views in the row's tag, so getView avoids repeated findViewById calls.
	 */
	public static class MusciViewHolder {

		RelativeLayout more;
		RelativeLayout download;
		TextView musicname;
		TextView star;
		TextView language;

	}
	
	/**
	 * Holds the popup that was opened last. itemsOnClick dismisses menuWindow and itemsOnClicks
	 * dismisses menuWindows, so each listener must be attached only to its own window type.
	 */
	MusicWindow menuWindow;
	NumberWindow  menuWindows;
	String starid;
	String id;
	String star_name;
	/**
	 * Created on the main thread with the activity, so runnables posted from the listener thread
	 * run where the list and its adapter may be touched.
	 */
	private Handler handler = new Handler();
	InetAddress receiveAddress;
	/**
	 * Handles the MusicWindow menu. Each command uses the serial_no and id stored when the popup
	 * opened, and every case dismisses the window.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+serial_no+" SONGID:"+id);
				showMessageshort("点歌成功");
				menuWindow.dismiss();
				break;
			case R.id.chage:
				UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:"+serial_no+" SONGID:"+id);
				showMessageshort("插歌成功");
				menuWindow.dismiss();
				break;
			case R.id.shoucang:
				UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:"+serial_no+" SONGID:"+id);
				showMessageshort("收藏成功");
				menuWindow.dismiss();
				break;
			// Dismisses first, then looks up the singer of the stored song id to open that
			// singer's page.
			case R.id.geshou:
				menuWindow.dismiss();
				staroneList(id);
				break;
			// Sends the delete command for the stored song.
			case R.id.shanchu:
				UdpHelper.send("ID:004 LKDELETESONG SERIAL_NO:"+serial_no+" SONGID:"+id);
				showMessageshort("操作成功");
				menuWindow.dismiss();
				// After a delete the history reloads from page 0. The UDP send gets no reply, so
				// the reload can run before the box has applied the delete.
				curPage = 0;
				historymusicList();
				break;
			default:
				break;
			}

		}

	};
	/**
	 * Handles the NumberWindow menu, which has no delete case. Collecting needs a stored account,
	 * and without one the number dialog opens over the popup.
	 */
	private OnClickListener itemsOnClicks = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+serial_no+" SONGID:"+id);
				showMessageshort("点歌成功");
				menuWindows.dismiss();
				break;
			case R.id.chage:
				UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:"+serial_no+" SONGID:"+id);
				showMessageshort("插歌成功");
				menuWindows.dismiss();
				break;
			case R.id.shoucang:
				// The account must be at least 7 characters long. For example, "1234567" sends the
				// collect command at once, while null or a 6-character value opens collect() and
				// leaves the popup open.
				if (IHDApplication.getInstance().getAccount()!=null&&IHDApplication.getInstance().getAccount().length()>6) {
					UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:"+serial_no+" SONGID:"+id);
					menuWindows.dismiss();
					showMessageshort("收藏成功");
				}else {
					collect();
				}
				break;
			case R.id.geshou:
				menuWindows.dismiss();
				staroneList(id);
				break;
		
			default:
				break;
			}

		}

	};
	
	/**
	 * Requests getmediadetail?type=1 for a song id and opens OnestarActivity for every entry in
	 * its "actor" array. A song with two actors starts two activities, both labeled with
	 * star_name. Failures show nothing.
	 */
	private void staroneList(String id) {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmediadetail?type=1&id="
				+ id + "";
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
						JSONObject item1 = jsonArray
								.getJSONObject(i);
						// Overwritten on each entry, so afterwards the field keeps the last
						// actor's id.
						starid = IHDUtils.getJsonString(item1, "id");
						
						Intent intent = new Intent(HistoryMusicActivity.this,OnestarActivity.class);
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
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (istrue) {
					// 进入循环监听，收到变更通知时刷新列表
					try {
						// Blocks here, so clearing istrue takes effect after the next packet or
						// error; onDestroy closes the socket, which ends the wait with an error.
						ds.receive(dp); // waiting for data...
						// Decodes only the bytes received in this packet, using the platform
						// default charset.
						String leike = new String(buf, 0, dp.getLength());
						// ID:12 HISTORY CHANGED
						// ID:15 DOWNLOAD CHANGED
						if (leike.equals("ID:12 HISTORY CHANGED")) {
							final String from = dp.getAddress().toString();
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (from
											.equals("/"+IHDApplication.getInstance().getIpurl())) {
										curPage = 0;
										historymusicList();
									}
								}
							});
						}
						// Unlike the history notice, this one matches by contains and is not
						// checked against the sender; either notice reloads page 0 on the main
						// thread.
						if (leike.contains("ID:15 DOWNLOAD CHANGED")) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									curPage = 0;
									historymusicList();
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * A field so that every digit listener in the dialog can toggle it.
	 */
	Button button_sure;
	int value;
	/**
	 * The digits typed into the collect-number dialog. collect() overwrites it after showing the
	 * dialog, so digits from an earlier opening are not kept.
	 */
	private String pwdStr="";
	/**
	 * Builds a keypad dialog four fifths of the screen wide. Digits add to pwdStr up to 11, and
	 * the confirm button is visible only at 7 or more; confirming sends LKSETCOLLECTNUMBER with
	 * the digits and closes the dialog.
	 */
	public void collect(){
		final Dialog dialogtime = new Dialog(HistoryMusicActivity.this,
				R.style.CommonDialog);
		dialogtime.setContentView(R.layout.dialog_addtime);
		int mScreenWidth = IHDUtils.getScreenWidth(HistoryMusicActivity.this);
		// For a 1080-pixel screen the dialog is 1080 - 216 = 864 pixels wide, which gives keypad
		// rows of 864 / 4 = 216 and a top row of 864 / 6 = 144.
		int width = mScreenWidth - mScreenWidth / 5;
		TextView text_dialogtitle = (TextView) dialogtime
				.findViewById(R.id.text_dialogtitle);
		text_dialogtitle.setText("收藏账号(7-11)数字");

		dialogtime.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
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

		ImageView sline_zero1 = (ImageView) dialogtime
				.findViewById(R.id.sline_zero1);
		LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1
				.getLayoutParams();
		// The vertical separators get the same height as the keypad rows (width / 4).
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
		// Integer division runs before the multiply. For width 800 this gives 800 / 3 = 266, times
		// 2 = 532, not 533.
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
		// The horizontal lines span the full dialog width.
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
		// Removes the last digit, does nothing to an empty string, and then recomputes whether
		// confirm is shown.
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pwdStr.length() > 0) {
					pwdStr = pwdStr.substring(0, pwdStr.length() - 1);
					edittext_newtime.setText(pwdStr);
				}
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
				}
			}
		});
		button_sure = (Button) dialogtime.findViewById(R.id.button_sure);
		// Hidden until the digits reach 7; the end of collect() sets it again from the stored
		// account.
		button_sure.setVisibility(View.INVISIBLE);
		button_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Sends pwdStr exactly as it stands, then closes the dialog.
				UdpHelper.send("ID:061 LKSETCOLLECTNUMBER NUMBER:"+pwdStr);
				dialogtime.dismiss();
				showMessageshort("收藏账号设置成功");
			}
		});
		Button button_one = (Button) dialogtime.findViewById(R.id.button_one);
		button_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 1;
				// Digits are capped at 11. Further presses are ignored, though the display and the
				// confirm check still run.
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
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
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_three = (Button) dialogtime.findViewById(R.id.button_three);
		button_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 3;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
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
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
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
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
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
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_seven = (Button) dialogtime.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 7;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_eight = (Button) dialogtime.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 8;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_nine = (Button) dialogtime.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 9;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_zero = (Button) dialogtime.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 0;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				if (pwdStr.length() >= 7) {
					button_sure.setVisibility(View.VISIBLE);
				}else {
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		// Touching outside closes the dialog without sending anything.
		dialogtime.setCanceledOnTouchOutside(true);

		dialogtime.show();
		
		// Runs after show() and replaces any earlier input with the stored account, or with an
		// empty string if there is none.
		if (IHDApplication.getInstance().getAccount()!=null) {
			pwdStr = IHDApplication.getInstance().getAccount();
			edittext_newtime.setText(pwdStr);
		}else {
			pwdStr = "";
			edittext_newtime.setText(pwdStr);
		}
		// A stored account of 7 or more characters makes confirm visible at once.
		if (pwdStr.length() >= 7) {
			button_sure.setVisibility(View.VISIBLE);
		}else {
			button_sure.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reuses one Toast, so rapid messages replace its text instead of queueing, and centers it on
	 * screen.
	 */
	public void showMessageshort(final String message) {
		if (IHDApplication.applicationContext != null && message != null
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
	 * Stops the listener loop before closing the screen. The multicast socket is closed in
	 * onDestroy.
	 */
	public void back(View v) {
		istrue = false;
		finish();
	}

	/**
	 * Only the first back press, with repeat count 0, stops the listener and closes the screen;
	 * repeats from a held key go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			istrue = false;
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Closing the socket ends the listener thread's blocked receive, so the thread can see that
	 * istrue is false and exit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		istrue = false;
		if (ds != null) {
			ds.close();
		}
	}
}
