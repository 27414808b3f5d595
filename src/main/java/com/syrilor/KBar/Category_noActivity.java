/*
 * Shows one category's songs in a paged pull-to-refresh list. The song data comes as JSON from a
 * host whose IP is read from IHDApplication, and song commands go back to that host as UDP text
 * through UdpHelper. Tapping a row selects the song. Long-pressing a normal row, or tapping its
 * more button, opens a MusicWindow whose buttons act on the song held in id, serial_no and
 * star_name. The refresh listener, the delete action and the multicast listener thread each set
 * curPage and then call musicNameList, whose callbacks step curPage back when a later page brings
 * nothing. A background thread reloads page 0 whenever the host announces a download change, until
 * istrue is cleared.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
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

public class Category_noActivity extends BaseActivity {
	private PullToRefreshListView list_club_member;
	/**
	 * Zero-based page index sent as the page parameter. A pull-up raises it before the request,
	 * and an empty page or a failure lowers it again, so it ends on the last page that actually
	 * loaded.
	 */
	private int curPage = 0;
	MusicWindow menuWindow;
	/**
	 * The id, serial_no and star_name fields hold the song picked for the popup. They are set just
	 * after the window is shown, and its button clicks arrive later on the same thread, so the
	 * clicks see these values.
	 */
	String id;
	String star_name;
	String starid;
	String serial_no;
	/**
	 * Category id taken from the intent and sent as the id query parameter of every page request.
	 */
	String module;
	/**
	 * A single Toast is kept so that quick successive messages replace each other instead of
	 * queueing.
	 */
	Toast toast = null;
	InetAddress receiveAddress;
	private MulticastSocket ds;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * listener thread run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membermusic);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		TextView category = (TextView) findViewById(R.id.category);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		module = intent.getStringExtra("module");
		category.setText(name);
		list_club_member = (PullToRefreshListView) findViewById(R.id.list_club_member);

		// The adapter starts empty. musicNameList later finds it again by unwrapping the
		// HeaderViewListAdapter that the list wraps around it.
		UserListAdapter adapter = new UserListAdapter(this, 1,
				new ArrayList<Item>());
		list_club_member.setAdapter(adapter);

		// BOTH enables pull-down (reload) and pull-up (next page) on the same list.
		list_club_member.setMode(Mode.BOTH);
		list_club_member
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pulling down restarts from page 0. Pulling up requests the next page,
						// which is stepped back if it comes back empty or the request fails.
						if (refreshView.isHeaderShown()) {
							curPage = 0;
							musicNameList();
						} else {
							curPage += 1;
							musicNameList();
						}

					}

				});
		list_club_member
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is taken from the parent's adapter, so the position already
						// allows for the header row that the pull-to-refresh list adds.
						Item item = (Item) parent.getItemAtPosition(position);
						// Both branches send the same select command; only the toast text differs
						// by status.
						if (item.getStatus().equals("unexist")) {
							UdpHelper
									.send("ID:029 LKSELECTSONG SERIAL_NO:"
											+ item.getSerial_no() + " SONGID:"
											+ item.getId());
							showMessageshort("已加入下载队列");
						} else {
							UdpHelper
									.send("ID:029 LKSELECTSONG SERIAL_NO:"
											+ item.getSerial_no() + " SONGID:"
											+ item.getId());
							showMessageshort("点歌成功");
						}
					}
				});
		list_club_member
		.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				final Item item = (Item)parent.getItemAtPosition(position);	
				// Only rows with status "normal" open the popup. The long press is consumed either
				// way.
				if (item.getStatus().equals("normal")) {
					IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
					menuWindow = new MusicWindow(Category_noActivity.this,
							itemsOnClick);
					menuWindow.showAtLocation(
							(View) findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
					id=item.getId();
					serial_no= item.getSerial_no();
					star_name=item.getActor();
				}
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		// Listening starts before the first fetch, so a change reported during the initial load
		// still triggers a reload.
		startListen();
		musicNameList();
	}

	/**
	 * Requests page curPage of size 15 for the module category and merges the result into the
	 * adapter. For example, a pull-up from page 0 sets curPage to 1 and asks for page=1. If data
	 * comes back empty, curPage returns to 0 and a bottom-reached message is shown.
	 */
	private void musicNameList() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getrankdetail?type=5&page="
				+ curPage + "&size=" + 15 + "&rt=" + 2 + "&id="+module;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A missing data key throws JSONException. The catch only stops the spinner
					// and leaves curPage as it is.
					final JSONArray jsonArray = response.getJSONArray("data");
					final List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject item = jsonArray.getJSONObject(i);
						Item mediaItem = new Item();
						mediaItem.setId(IHDUtils.getJsonString(item, "id"));
						mediaItem.setName(IHDUtils.getJsonString(item, "name"));
						 mediaItem.setActor(IHDUtils.getJsonString(item,
						 "actor"));
						mediaItem.setLanguage(IHDUtils.getJsonString(item,
										"language"));
						mediaItem.setCharge(IHDUtils.getJsonString(item,
								"charge"));
						mediaItem.setStatus(IHDUtils.getJsonString(item,
								"status"));
						mediaItem.setSerial_no(IHDUtils.getJsonString(item,
								"serial_no"));
						tmpList.add(mediaItem);
					}
					final HeaderViewListAdapter had = (HeaderViewListAdapter) list_club_member
							.getRefreshableView().getAdapter();
					UserListAdapter listAdapter = (UserListAdapter) had
							.getWrappedAdapter();

					// Page 0 replaces the whole list. ArrayAdapter.clear notifies the list itself,
					// so an empty first page still shows as empty.
					if (curPage <= 0) {
						curPage = 0;
						listAdapter.clear();

						if (tmpList.size() > 0) {
							for (int i = 0; i < tmpList.size(); i++) {
								Item item = tmpList.get(i);
								listAdapter.add(item);
							}
							listAdapter.notifyDataSetChanged();
						}
					} else {
						if (curPage > 0) {
							if (tmpList.size() != 0) {
								for (int j = 0; j < tmpList.size(); j++) {
									Item item = tmpList.get(j);
									listAdapter.add(item);
								}
								listAdapter.notifyDataSetChanged();
							} else {
								curPage = curPage - 1;
								IHDUtils.showMessage("已经到底了");
							}
						}
					}
					// A visible header means this was a pull-down. The label gets the current
					// HH:mm time and curPage is forced back to 0.
					if (list_club_member.isHeaderShown()) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						list_club_member
								.setLastUpdatedLabel(getString(
										R.string.app_list_header_refresh_last_update,
										df.format(new Date())));
						curPage = 0;
					}
					// The spinner is stopped on every success path. Otherwise the list would stay
					// in its refreshing state.
					list_club_member.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A 503 from the box means there are no more pages. In that case the refresh
				// spinner is stopped and no network error is shown. Any other failure gives back
				// the page a pull-up asked for and stops the spinner too.
				if (statusCode == 503) {
					list_club_member.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				} else {
					if (curPage > 0) {
						curPage = curPage - 1;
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
					IHDUtils.showMessage("已经到底了");
				} else {
					if (curPage > 0) {
						curPage = curPage - 1;
					}
					list_club_member.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				// 点歌
				UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + serial_no
						+ " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("点歌成功");
				break;
			case R.id.chage:
				// 插歌
				UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:" + serial_no
						+ " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("插歌成功");
				break;
			case R.id.shoucang:
				// 收藏
				UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:" + serial_no
						+ " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("收藏成功");

				break;
			case R.id.geshou:
				// 歌手
				menuWindow.dismiss();
				// Looks up the song's artists before opening the artist screen; see staroneList.
				staroneList(id);
				break;
			case R.id.shanchu:
				// 删除
				UdpHelper.send("ID:004 LKDELETESONG SERIAL_NO:" + serial_no
						+ " SONGID:" + id);
				menuWindow.dismiss();
				showMessageshort("操作成功");
				// After a delete the list is fetched again from page 0 so it reflects the box.
				curPage = 0;
				musicNameList();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fetches media detail with type=1 for the given song id and reads its actor array. For every
	 * entry it starts an OnestarActivity with that entry's id and the star_name taken from the
	 * chosen row.
	 */
	private void staroneList(String id) {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmediadetail?type=" + 1 + "&id="
				+ id;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					final JSONArray jsonArray = response.getJSONArray("actor");
					final List<Item> musicList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject item = jsonArray.getJSONObject(i);
						starid = IHDUtils.getJsonString(item, "id");
						Intent intent = new Intent(Category_noActivity.this,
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

	/**
	 * Binds each Item to a row_music row and caches the row's views in a MusciViewHolder kept in
	 * the view tag.
	 */
	public class UserListAdapter extends ArrayAdapter<Item> {

		private LayoutInflater inflater;
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@SuppressWarnings("deprecation")
		public UserListAdapter(Context context, int textViewResourceId,
				List<Item> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final MusciViewHolder holder;

			// A null convertView means a new row must be inflated. Otherwise the recycled row's
			// holder is reused.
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
			// Songs with status "unexist" show the download button and hide more; all other
			// statuses do the reverse.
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
			// The listeners are rebound on every call so that a recycled row acts on the item it
			// now shows, not on an earlier one.
			holder.more.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {	
					IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
					menuWindow = new MusicWindow(Category_noActivity.this,
							itemsOnClick);
					menuWindow.showAtLocation(
							(View) findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
					id=item.getId();
					serial_no= item.getSerial_no();
					star_name=item.getActor();
				}
			});
			// This also overwrites id and serial_no, which the popup's buttons read later.
			holder.download.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					id=item.getId();
					serial_no= item.getSerial_no();
					UdpHelper
							.send("ID:029 LKSELECTSONG SERIAL_NO:"
									+ serial_no + " SONGID:"
									+ id);
					showMessageshort("已加入下载队列");
				}
			});				
			// The vip badge is looked up through the row on each bind, because the holder does not
			// cache it.
			if (item.getCharge().equals("charge")) {
				convertView.findViewById(R.id.vip).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.vip).setVisibility(View.GONE);
			}			
			return convertView;
		}
	}

	/**
	 * Reuses the one Toast, swaps in the new text and shows it centred on screen.
	 */
	public void showMessageshort(String message) {
		if (IHDApplication.applicationContext != null && message != null
				&& message.length() > 0) {
			if (null == toast) {
				toast = Toast.makeText(IHDApplication.applicationContext,
						message, Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
			}
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static class MusciViewHolder {
		TextView musicname;
		TextView star;
		TextView language;
		RelativeLayout more;
		RelativeLayout download;
	}
	/**
	 * The listener thread reuses this buffer and packet for every receive. dp.getLength() gives
	 * this packet's size, and any datagram longer than 1024 bytes is cut off.
	 */
	byte[] buf = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, 1024);
	public void startListen() {
		try {
			// Receives on port 2006 after joining the multicast group. A setup failure is only
			// logged.
			ds = new MulticastSocket(2006);
			receiveAddress = InetAddress.getByName("224.0.0.1");
			ds.joinGroup(receiveAddress);

		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener keeps looping until istrue is cleared by back(), the back key or
				// onDestroy, which also closes the socket. A receive failure is only logged and the
				// loop continues.
				while (istrue) {
					try {
						
						ds.receive(dp);
						// InetAddress.toString gives "hostname/address", and the hostname part is
						// empty here, so it is compared against the configured IP with a "/" in
						// front.
						String ip = dp.getAddress().toString();						
						if (ip.equals("/"+IHDApplication.getInstance().getIpurl())) {
							String data = new String(buf, 0, dp.getLength());							
							if (data.contains("ID:15 DOWNLOAD CHANGED")) {
								// The reload is posted to the main thread because curPage, the
								// adapter and the list are all used there.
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
	 * Volatile so that the listener thread sees the write made on the UI thread.
	 */
	volatile boolean istrue=true;
	/**
	 * Stops the listener loop, then closes the screen.
	 */
	public void back(View v){
		istrue=false;
		finish();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; auto-repeat events fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            istrue=false;
            finish();
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }        
  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		istrue = false;
		// Closing the socket makes a blocked receive throw, so the loop wakes up and sees istrue
		// is false.
		if (ds != null) {
			ds.close();
		}
	}
}
