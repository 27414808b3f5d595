/*
 * Shows the recordings stored on the box as a paged, pull-to-refresh list and lets the user play
 * or delete each one by sending UDP commands. Pages of 15 come from an HTTP JSON endpoint on the
 * box: recordList does the first load and reloads, and recordList1 serves pull gestures. Both
 * share curPage and write into the one UserListAdapter set in onCreate. A background thread
 * listens on a multicast group. When the box announces that its recordings changed, the thread
 * posts a reload from page 0 to the UI thread. The istrue flag and the socket ds stop that thread
 * when the screen leaves.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class RecordActivity extends BaseActivity {
	private com.handmark.pulltorefresh.library.PullToRefreshListView list_club_member;
	
	LinearLayout linearLayout_record;
	InetAddress receiveAddress;
	/**
	 * Runs the reload that the listener thread asks for. Being static, one instance is shared by
	 * every RecordActivity.
	 */
	private static Handler handler = new Handler();
	/**
	 * Opened and joined by startListen, blocked on by the listener thread, and closed in
	 * onDestroy.
	 */
	private MulticastSocket ds;
	Toast toast = null;
	String length = "";
	String abbr = "";
	String media_language = "";
	 /**
	  * Zero-based page sent as the page query parameter. A pull-up raises it before its request,
	  * and an empty or failed page steps it back down.
	  */
	 private int curPage = 0;//当前请求页
	 /**
	  * Loop flag for the multicast thread; back(), the back key and onDestroy clear it, and
	  * onDestroy also closes the socket the thread waits on.
	  */
	 volatile boolean istrue=true;
	 /**
	  * One 1024-byte buffer and packet are reused for every receive, so a longer datagram is cut
	  * to 1024 bytes. Only the listener thread reads them.
	  */
	 byte buf[] = new byte[1024];
		DatagramPacket dp = new DatagramPacket(buf, buf.length);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		linearLayout_record = (LinearLayout) findViewById(R.id.linearLayout_record);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		list_club_member = (PullToRefreshListView) findViewById(R.id.list_club_member);
        // The list starts empty. Both loaders later fetch this same adapter back from the list
        // view and fill it.
        UserListAdapter tmpAdapter = new UserListAdapter(this, 1,new ArrayList<Item>());
        list_club_member.setAdapter(tmpAdapter);
	    // BOTH turns on pull-down (reload) and pull-up (next page).
	    list_club_member.setMode(PullToRefreshBase.Mode.BOTH);
		list_club_member.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A visible header means a pull-down, so the list is replaced from page 0.
					// Otherwise the next page is requested and appended.
					if (refreshView.isHeaderShown()) {//下拉刷新
						curPage=0;
						recordList1();
					}else{//上拉加载
						curPage++;
						recordList1();
						
					}
				
			}
		});
		//设置ListView的点击事件
		list_club_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// Tapping a row sends the same play command as the row's audition button, with
				// that item's serial number and record id.
				Item item = (Item) parent.getItemAtPosition(position);
				UdpHelper.send("ID:007 LKPLAYRECORD SERIAL_NO:"+item.getSerial_no()+" SONGID:"+item.getRecord());
				showMessageshort("正在试听");
			}
		});
		// The first load goes through recordList so the empty-state layout is set. Listening
		// starts after the load is requested.
		recordList();
		startListen();
	}
	/**
	 * 录音信息列表
	 */
	private void recordList() {
		// Built from the box IP held by the application, on port 2007. For example, curPage 1
		// gives ...&page=1&size=15.
		String ip = IHDApplication.getInstance().getIpurl();
		String URL = "http://" + ip + ":2007/getrecord?type=5&page="+curPage+"&size=15";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URL, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
						// Only this loader toggles linearLayout_record: it is shown when the page
						// has no rows and hidden otherwise.
						if(jsonArray.length()==0){
							linearLayout_record.setVisibility(View.VISIBLE);
						}else{
							linearLayout_record.setVisibility(View.GONE);
						}
					  List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						Item vod = new Item();
						vod.setRecord(IHDUtils.getJsonString(item, "record"));
						vod.setName(IHDUtils.getJsonString(item, "name"));
						vod.setActor(IHDUtils.getJsonString(item, "actor"));
						vod.setLanguage(IHDUtils.getJsonString(item, "language"));
						vod.setCharge(IHDUtils.getJsonString(item, "charge"));
						vod.setStatus(IHDUtils.getJsonString(item, "status"));
						vod.setSerial_no(IHDUtils.getJsonString(item, "serial_no"));
						tmpList.add(vod);
					}
					  
					    // The list view hands back its adapter wrapped in a HeaderViewListAdapter,
					    // so the UserListAdapter set in onCreate is unwrapped before it is filled.
					    UserListAdapter tmpAdapter = (UserListAdapter) ((HeaderViewListAdapter)list_club_member.getRefreshableView().getAdapter()).getWrappedAdapter();
					   // Page 0 (or below, which is clamped to 0) clears the list and refills it.
					   // An empty page 0 leaves the list empty.
					   if (curPage<=0) {
						   curPage=0;
						   tmpAdapter.clear();
						   if (tmpList.size() > 0) {
	                            for (int i = 0; i < tmpList.size(); i++) {
	                            	tmpAdapter.add(tmpList.get(i));
	                            }
	                            tmpAdapter.notifyDataSetChanged();
	                        }
					   }else {
					    if(curPage>0){
						    if(tmpList.size()!=0){
						    	   for (int i = 0; i < tmpList.size(); i++) {
	                                tmpAdapter.add(tmpList.get(i));
						    	   }
						    	tmpAdapter.notifyDataSetChanged();
						    }else{
						    	// An empty later page undoes the pull-up. For example, curPage 2
						    	// with no rows goes back to 1 and shows a message, so the next
						    	// pull-up asks for page 2 again.
						    	curPage--;
						    	IHDUtils.showMessage("已经到底了");
						    }
					    }
					   }
					    // After a pull-down, the header label gets the current HH:mm time and
					    // paging restarts at 0.
					    if(list_club_member.isHeaderShown()){
					    	DateFormat df = new SimpleDateFormat("HH:mm");
					    	list_club_member.setLastUpdatedLabel(getString(R.string.app_list_header_refresh_last_update, df.format(new Date())));
					    	curPage=0;
					    }
	                    // Stops the pull indicator. The JSON error path below does the same so the
	                    // list is not left spinning.
	                    list_club_member.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();
				}
			
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A 503 shows the same layout as an empty list instead of the network error
				// message.
				if (statusCode == 503) {
					linearLayout_record.setVisibility(View.VISIBLE);
				} else {
					IHDUtils.showNetErrorMessage();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode == 503) {
					linearLayout_record.setVisibility(View.VISIBLE);
				} else {
					IHDUtils.showNetErrorMessage();
				}
			}

		});

	}
	/**
	 * Same request and merge as recordList, but driven by pull gestures. It never changes the
	 * empty-state layout, and its failures give back the page and stop the indicator.
	 */
	private void recordList1() {
		String ip = IHDApplication.getInstance().getIpurl();
		String URL = "http://" + ip + ":2007/getrecord?type=5&page="+curPage+"&size=15";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URL, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					  List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						Item vod = new Item();
						vod.setRecord(IHDUtils.getJsonString(item, "record"));
						vod.setName(IHDUtils.getJsonString(item, "name"));
						vod.setActor(IHDUtils.getJsonString(item, "actor"));
						vod.setLanguage(IHDUtils.getJsonString(item, "language"));
						vod.setCharge(IHDUtils.getJsonString(item, "charge"));
						vod.setStatus(IHDUtils.getJsonString(item, "status"));
						vod.setSerial_no(IHDUtils.getJsonString(item, "serial_no"));
						tmpList.add(vod);
					}
					  
					    UserListAdapter tmpAdapter = (UserListAdapter) ((HeaderViewListAdapter)list_club_member.getRefreshableView().getAdapter()).getWrappedAdapter();
					   if (curPage<=0) {
						   curPage=0;
						   tmpAdapter.clear();
						   if (tmpList.size() > 0) {
	                            for (int i = 0; i < tmpList.size(); i++) {
	                            	tmpAdapter.add(tmpList.get(i));
	                            }
	                            tmpAdapter.notifyDataSetChanged();
	                        }
					   }else {
					    if(curPage>0){
						    if(tmpList.size()!=0){
						    	   for (int i = 0; i < tmpList.size(); i++) {
	                                tmpAdapter.add(tmpList.get(i));
						    	   }
						    	tmpAdapter.notifyDataSetChanged();
						    }else{
						    	curPage--;
						    	IHDUtils.showMessage("已经到底了");
						    }
					    }
					   }
					    if(list_club_member.isHeaderShown()){
					    	DateFormat df = new SimpleDateFormat("HH:mm");
					    	list_club_member.setLastUpdatedLabel(getString(R.string.app_list_header_refresh_last_update, df.format(new Date())));
					    	curPage=0;
					    }
	                    list_club_member.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();
				}
			
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A 503 fails silently here, with no empty layout and no message.
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
				// A failed pull-up gives its page back, and the pull indicator stops either way.
				if (curPage > 0) {
					curPage--;
				}
				list_club_member.onRefreshComplete();
			}

			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
				if (curPage > 0) {
					curPage--;
				}
				list_club_member.onRefreshComplete();
			}

		});

	}
	/**
	 * 适配器
	 */
		public class UserListAdapter extends ArrayAdapter<Item> {
			private LayoutInflater inflater;
			private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			public UserListAdapter(Context context, int userRowViewResourceId,
					List<Item> users) {
				super(context, userRowViewResourceId, users);
				inflater = LayoutInflater.from(context);
			}

			/**
			 * Uses a view holder: subviews are looked up only when a row is inflated, then reused
			 * through the tag. Both click listeners are bound again on every call so a recycled
			 * row acts on its current item.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				MusciViewHolder musicView = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.row_record, parent,
							false);
					musicView = new MusciViewHolder();
					musicView.musicname = (TextView) convertView.findViewById(R.id.musicname);
					musicView.auditions = (RelativeLayout) convertView.findViewById(R.id.auditions);
					musicView.delete = (RelativeLayout) convertView.findViewById(R.id.delete);
			
					convertView.setTag(musicView);
				} else {
					musicView = (MusciViewHolder) convertView.getTag();
				}
				final Item item = getItem(position);
				musicView.musicname.setText(item.getName());
				musicView.auditions.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UdpHelper.send("ID:007 LKPLAYRECORD SERIAL_NO:"+item.getSerial_no()+" SONGID:"+item.getRecord());
						showMessageshort("正在试听");
					}
				});
				musicView.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Delete only sends the command and a toast. The list changes only when
						// recordList runs again, for example after the box's change notice.
						UdpHelper.send("ID:006 LKDELETERECORD SERIAL_NO:"+item.getSerial_no()+" SONGID:"+item.getRecord());
						showMessageshort("删除成功");
					}
				});
				return convertView;
			}
		}
		/**
		 * Holds a row's subviews in its tag so findViewById runs once per inflated row.
		 */
		public static class MusciViewHolder  {
			TextView musicname;
			RelativeLayout auditions;
			RelativeLayout delete;
			TextView language;
			TextView star;
		}
		MusicWindow menuWindow;
		/**
		 * 组播接收信息
		 */
		public void startListen() {
			try {
				ds = new MulticastSocket(2006);
				receiveAddress = InetAddress.getByName("224.0.0.1");
				ds.joinGroup(receiveAddress);
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		new Thread(new Runnable() {

				@Override
				public void run() {
					while (istrue) {
						try {
							ds.receive(dp);
							// Only the received bytes are decoded, with the platform charset. The
							// text must equal the notice exactly.
							String str = new String(buf,0,dp.getLength());
							if(str.equals("ID:14 RECORD CHANGED")){
								// The sender is read here: receive() holds dp's lock while it waits.
								final String from = dp.getAddress().toString();
								// Posted to the handler because recordList updates views.
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Only a notice from the box's own address triggers a reload, from page 0.
										if (from.equals("/" + IHDApplication.getInstance().getIpurl())) {
											curPage=0;
											recordList();
											
										}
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
		 * One Toast is reused, so a quick second message replaces the text instead of queueing
		 * behind the first.
		 */
		public void showMessageshort(String message) {
			if (IHDApplication.applicationContext != null && message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(IHDApplication.applicationContext,
							message, Toast.LENGTH_SHORT);
				} else {
					toast.setText(message);
				}
			}
			// Every message is shown centered on the screen.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		public void back(View v) {
			// Clears the loop flag before finishing, so the listener stops after its next packet
			// or once the socket closes.
			istrue=false;
			finish();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Acts only on the first key-down of a press. The event is consumed after the flag is
			// cleared and the activity finishes.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				istrue=false;
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			istrue=false;
			// Closing the socket makes the blocked receive throw. The catch logs it, and the loop
			// then sees the cleared flag and ends.
			if (ds != null) {
				ds.close();
			}
		}
}
