/*
 * Shows a paged list of pushed messages from the server at the stored IP. Pulling the top reloads
 * the list, pulling the bottom loads more, and a multicast update notice from the server reloads
 * the first page. curPage is the shared paging state: the refresh listener, the UDP callback and
 * the HTTP handlers in newsList all read or change it. newsList replaces or appends to the single
 * NewsListAdapter installed in onCreate. startListen joins a multicast group and runs a background
 * receive loop that posts reloads to the main thread, and clearing istrue or closing the socket
 * stops that loop.
 */
package com.syrilor.KBar.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.BaseActivity;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.domain.Item_news;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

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

public class NewsActivity extends BaseActivity {
	private PullToRefreshListView list_news;
	Toast toast;
	private MulticastSocket ds;
	InetAddress receiveAddress;
	/**
	 * Zero-based page index sent with each request. At page 0 the list is replaced rather than
	 * appended to.
	 */
	private int curPage = 0;
	/**
	 * Volatile so the receive thread sees the change made on the main thread by back, onKeyDown or
	 * onDestroy.
	 */
	volatile boolean istrue = true;
	/**
	 * One buffer and one packet are reused for every datagram, and at most 1024 bytes of each are
	 * kept.
	 */
	byte buf[] = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, 1024);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        
        list_news = (PullToRefreshListView) findViewById(R.id.list_news);
		NewsListAdapter adapter = new NewsListAdapter(this, 1,
				new ArrayList<Item_news>());
		list_news.setAdapter(adapter);
		// BOTH lets the user pull the header to refresh and pull the footer to load the next page.
		list_news.setMode(PullToRefreshBase.Mode.BOTH);
		list_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					// Pulling the header restarts from the first page.
					curPage = 0;
					newsList();
				} else {
					// The page is advanced before the request; if that page turns out empty or the
					// request fails, the handler steps it back.
					curPage++;
					newsList();
				}
			}
		});
		list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item_news item = (Item_news) parent.getItemAtPosition(position);
			}
		});
		
		startListen();
		// The first page loads once at creation; later loads come from pulls or update notices.
		newsList();
    }
    
	 /**
	  * Bound to the looper of the thread that loads the class, so runnables posted from the
	  * receive thread run on that thread instead.
	  */
	 private static Handler handler = new Handler();
    
    private void newsList() {
		String ip = IHDApplication.getInstance().getIpurl();		
		// Pages hold 15 messages; for example, curPage 2 requests page=2&size=15.
		String url = "http://" + ip + ":2007/getpushmessage?type=5&page="+curPage+"&size=15";
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");				
					List<Item_news> tmpList = new ArrayList<Item_news>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemdata = jsonArray.getJSONObject(i);
						Item_news item = new Item_news();
						
						// number is zero-padded to two digits and type to three, so 5 becomes "05"
						// and 7 becomes "007". These padded forms are what the row button sends
						// and what the "00" test checks.
						String number = String.format("%02d", Integer.valueOf(IHDUtils.getJsonString(itemdata, "number")));
						String type = String.format("%03d", Integer.valueOf(IHDUtils.getJsonString(itemdata, "type")));
						
						item.setId(IHDUtils.getJsonString(itemdata, "id"));
						item.setMessage(IHDUtils.getJsonString(itemdata, "message"));
						item.setNumber(number);
						item.setType(type);
						item.setButton_text(IHDUtils.getJsonString(itemdata, "button"));									
						tmpList.add(item);
					}
					
					// PullToRefreshListView wraps the adapter to add its header and footer views,
					// so the NewsListAdapter is unwrapped from the HeaderViewListAdapter.
					HeaderViewListAdapter had = (HeaderViewListAdapter) list_news.getRefreshableView().getAdapter();
					NewsListAdapter listAdapter = (NewsListAdapter) had.getWrappedAdapter();
					
					// Page 0 replaces the list, and an empty result leaves it cleared; any later
					// page appends.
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
							// An empty later page undoes the advance made by the pull, and a
							// message is shown. For example, curPage 3 with no rows goes back to
							// 2.
							curPage--;
							IHDUtils.showMessage("已经到底了");
						}
					}
					
					// If the header is showing, the last-updated label is set to the current time
					// as HH:mm.
					if (list_news.isHeaderShown()) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						list_news.setLastUpdatedLabel(getString(R.string.app_list_header_refresh_last_update, df.format(new Date())));
						curPage = 0;
					}
					// Called on every outcome so the pull indicator stops; the catch and failure
					// handlers do the same.
					list_news.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					list_news.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				IHDUtils.showNetErrorMessage();
				// A failed load-more rolls back its page advance, for example from 3 back to 2;
				// page 0 stays at 0.
				if (curPage > 0) {
					curPage = curPage - 1;
				}
				list_news.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				IHDUtils.showNetErrorMessage();
				if (curPage > 0) {
					curPage = curPage - 1;
				}
				list_news.onRefreshComplete();
			}
		});
	}
    
 //监控建立一个udp端口监听  
    public void startListen() {  	
        try {  
        	  ds = new MulticastSocket(2006);  
              //加入组播地址  
              receiveAddress = InetAddress.getByName("224.0.0.1");  
              ds.joinGroup(receiveAddress);  
          } catch (Exception e) {  
             e.printStackTrace();  
          }  
          new Thread(new Runnable() {  
             @Override  
             public void run() {  
                  // onDestroy clears istrue and closes ds, so the blocked receive throws and the
                  // loop ends.
                  while (istrue) {  
                      try {  
                        ds.receive(dp);
                         // InetAddress.toString puts a slash before the literal address, so the
                         // configured IP is compared with a leading "/". Datagrams from any other
                         // sender are ignored.
                         String serverIP = dp.getAddress().toString();  
                         if(serverIP.equals("/"+IHDApplication.getInstance().getIpurl())){    
                            // dp.getLength is the length of the latest datagram, so leftover bytes
                            // from a longer earlier packet are not read.
                            String data= new String(buf, 0, dp.getLength());  
                            if(data.equals("ID:31 MESSAGE UPDATE")){
                            	// The reload is posted to handler because newsList changes the
                            	// list views, which this background thread must not touch.
                            	handler.post(new Runnable() {
        							@Override
        							public void run() {
        								curPage = 0;
        								newsList();									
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
      
    
	  public void back(View v) {   	
		  // Clearing istrue before finishing stops the receive loop after its current receive;
		  // onDestroy also closes the socket.
		  istrue=false;
	    	finish();
	  }  
	  
      @Override
      protected void onDestroy() {
      	super.onDestroy();
      	istrue = false;
      	if (ds != null) {
      		ds.close();
      	}
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
      	// A first Back press, not an auto-repeat, stops the listener and finishes the activity;
      	// repeats fall through to the default handling.
      	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          istrue=false;
         	finish();
      		return true;
      	}
  		return super.onKeyDown(keyCode, event);
      }

    public static class NewsViewHolder {
    	TextView textView_news;
    	Button button_news;
    }    
	 
    public class NewsListAdapter extends ArrayAdapter<Item_news> {
        private LayoutInflater inflater;
        private SimpleDateFormat df;
  
		public NewsListAdapter(Context context, int textViewResourceId, List<Item_news> objects) {
			super(context, textViewResourceId, objects);
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			inflater = LayoutInflater.from(context);
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_news, parent, false);
				holder = new NewsViewHolder();
				holder.textView_news = (TextView) convertView.findViewById(R.id.textView_news);
				holder.button_news = (Button) convertView.findViewById(R.id.button_news);
			    convertView.setTag(holder);
			} else {
			    holder = (NewsViewHolder) convertView.getTag();
			}
				
			// Declared final so the click listener created below can capture it.
			final Item_news item = getItem(position);
			
			String message = item.getMessage();
			String Number = item.getNumber();
			
			// The button is hidden when number is 0 (padded to "00") or the button text is empty.
			if(Number.equals("00")||item.getButton_text().equals("")){
				holder.button_news.setVisibility(View.GONE);
			}else{
				holder.button_news.setVisibility(View.VISIBLE);
			}
					
			holder.textView_news.setText(message);
			
			// The button text is padded with one space on each side.
			holder.button_news.setText(" "+item.getButton_text()+" ");
			
			// A new listener is set on every bind, so a recycled row's button sends its current
			// item. For example: "ID:054 LKSENDMESSAGE MESSAGETYPE:007 MESSAGENUMBER:05
			// MESSAGEID:<id>".
			holder.button_news.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UdpHelper.send("ID:054 LKSENDMESSAGE MESSAGETYPE:"+item.getType()+" MESSAGENUMBER:"+item.getNumber()+" MESSAGEID:"+item.getId());
				}
			});
			
			return convertView;
		}
	}
}
