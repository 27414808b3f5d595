/*
 * Shows a server's song download queue in a list and lets the user pause, resume or delete
 * entries. downloadList fetches JSON over HTTP from the address the application holds, turns each
 * entry into an Item_download and hands the list to SelectedListAdapter, which binds rows through
 * SelectedViewHolder. Row taps send UDP commands through UdpHelper and most then fetch again. A
 * background thread started in onActivityCreated listens on a multicast group and, when an "ID:15"
 * message arrives from the same server, posts a refetch to the shared handler. onDestroy ends that
 * thread.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class DownloadFragment extends Fragment {
	SelectedListAdapter adapter;
	ListView list_download;
	private MulticastSocket multicastSocket;
	InetAddress receiveAddress;
	/**
	 * Read by the listener thread and cleared by onDestroy on the main thread; volatile makes the
	 * cleared value visible to the loop.
	 */
	volatile boolean istrue = true;
	/**
	 * One buffer and packet are reused for every receive, so each message must be read out before
	 * the next receive overwrites it.
	 */
	byte[] buf = new byte[1024];
	DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View downloadLayout = inflater.inflate(R.layout.download_layout, container, false);
		return downloadLayout;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Must be set before startListen, because a refresh posted by the listener writes to this
		// list.
		list_download = (ListView)getView().findViewById(R.id.list_download);

		startListen();
	}
	
	@Override
	public void onStart() {
		// Runs on every start, so the list is refetched each time the fragment becomes visible
		// again.
		downloadList();
		super.onStart();
	}
	
	public void downloadList(){
		final String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://"+ip+":2007/getdownload?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		
	    client.get(url, new JsonHttpResponseHandler() {
	    	
	    	@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
	    		super.onSuccess(statusCode, headers, response);
	    		try {
	    			// A reply without a "data" array throws JSONException, which is printed and
	    			// leaves the current list unchanged.
	    			JSONArray jsonArray = response.getJSONArray("data");
	    			List<Item_download> tmpList = new ArrayList<Item_download>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item1 = jsonArray.getJSONObject(i);
						Item_download item = new Item_download();
						item.setId(IHDUtils.getJsonString(item1, "id"));
						item.setName(IHDUtils.getJsonString(item1, "name"));
						item.setActor(IHDUtils.getJsonString(item1, "actor"));
						item.setLanguage(IHDUtils.getJsonString(item1, "language"));
						item.setSerial_no(IHDUtils.getJsonString(item1, "serial_no"));
						item.setPercent(IHDUtils.getJsonString(item1, "percent"));
						item.setDownload_status(IHDUtils.getJsonString(item1, "download_status"));
						tmpList.add(item);
					}
					// The reply may arrive after the fragment has left its activity; building an
					// adapter then would need a null context.
					if (getActivity() != null) {
						list_download.setAdapter(new SelectedListAdapter(getActivity(), 1, tmpList));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    	public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() == null) {
					return;
				}
				// A 503 reply is shown as an empty queue instead of a network error message.
				if (statusCode == 503) {
					List<Item_download> tmpList = new ArrayList<Item_download>();
					list_download.setAdapter(new SelectedListAdapter(getActivity(), 1, tmpList));
				} else {
					IHDUtils.showNetErrorMessage();
				}

			}
	    	/*
			 * Error message when GET string type content from server fails
			 */
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() == null) {
					return;
				}
				if (statusCode == 503) {
					List<Item_download> tmpList = new ArrayList<Item_download>();
					list_download.setAdapter(new SelectedListAdapter(getActivity(), 1, tmpList));
				} else {
					IHDUtils.showNetErrorMessage();
				}

			}
	    });
	} 
	
	public class SelectedListAdapter extends ArrayAdapter<Item_download> {
		public LayoutInflater inflater;

		public SelectedListAdapter(Context context, int textViewResourceId, List<Item_download> objects) {
			// The row layout is inflated in getView, so the resource id given to the superclass is
			// not used for drawing rows.
			super(context, 1, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SelectedViewHolder holder = null;

			// A recycled row keeps its holder in its tag, so the view lookups run only once per
			// created row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_download, parent, false);
				holder = new SelectedViewHolder();
				holder.musicname = (TextView) convertView.findViewById(R.id.musicname_d);
				holder.star = (TextView) convertView.findViewById(R.id.star_d);
				holder.language = (TextView) convertView.findViewById(R.id.language_d);
				holder.percent3 = (TextView) convertView.findViewById(R.id.percent3);
				holder.delete2 = (ImageButton) convertView.findViewById(R.id.delete2);
				holder.wait = (RelativeLayout) convertView.findViewById(R.id.wait);
				holder.pause = (RelativeLayout) convertView.findViewById(R.id.pause);
				holder.downloading = (RelativeLayout) convertView.findViewById(R.id.downloading);
						convertView.setTag(holder);
			} else {
				holder = (SelectedViewHolder) convertView.getTag();
			}
			final Item_download item = getItem(position);
			
			holder.musicname.setText(item.getName());
			holder.star.setText(item.getActor());
			holder.language.setText(item.getLanguage());
			if (!item.getPercent().equals(0)) {
				holder.percent3.setText(item.getPercent()+"%");	
			} else {
				holder.percent3.setText("");
			}
			
			// Any status other than "wait" or "pause" shows the downloading control.
			if (item.getDownload_status().equals("wait")) {
				holder.wait.setVisibility(View.VISIBLE);
				holder.pause.setVisibility(View.GONE);
				holder.downloading.setVisibility(View.GONE);;
			} else if (item.getDownload_status().equals("pause")) {
				holder.pause.setVisibility(View.VISIBLE);
				holder.wait.setVisibility(View.GONE);
				holder.downloading.setVisibility(View.GONE);
			} else {
				holder.downloading.setVisibility(View.VISIBLE);
				holder.wait.setVisibility(View.GONE);
				holder.pause.setVisibility(View.GONE);
			}
			// Listeners are set on every bind, so a recycled row always acts on the item it
			// currently shows.
			holder.wait.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Tapping a waiting entry sends a pause command and then refetches so the new
					// status is drawn.
					UdpHelper.send("ID:011 LKPAUSE_DOWNLOADSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
					downloadList();
					
				}
			});
			holder.pause.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Tapping a paused entry sends the start command.
					UdpHelper.send("ID:014 LKSTART_DOWNLOADSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
					downloadList();
					
				}
			});
			holder.downloading.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// The downloading control sends the same start command as the paused one.
					UdpHelper.send("ID:014 LKSTART_DOWNLOADSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
					downloadList();
					
				}
			});
			holder.delete2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// No refetch follows a delete, so the row stays until a later fetch, such as
					// one set off by an "ID:15" message.
					UdpHelper.send("ID:013 LKDELETE_DONGLOADSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
					
				}
			});
			return convertView;
		}
	}

	public static class SelectedViewHolder {
		TextView musicname;
		TextView star;
		TextView language;
		TextView percent3;
		ImageButton delete2;
		RelativeLayout wait;
		RelativeLayout pause;
		RelativeLayout downloading;
	}
	
	public void startListen(){
		try {
			// A failure here is only printed; the listener thread is still started.
			multicastSocket = new MulticastSocket(2006);
			receiveAddress = InetAddress.getByName("224.0.0.1");
			multicastSocket.joinGroup(receiveAddress);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The loop ends once onDestroy clears istrue and closes the socket, which also ends
				// a blocked receive.
				while (istrue) {
					try {
						multicastSocket.receive(datagramPacket);
						System.out.println("client ip : "+ new String(buf,0, datagramPacket.getLength()));
						// Only the first five characters decide the message type. A datagram
						// shorter than five bytes makes substring throw, which the catch below
						// prints before the loop goes on.
						String msg = new String(buf,0, datagramPacket.getLength()).substring(0, 5);
						if (msg.equals("ID:15")) {
							// receive runs off the main thread, but downloadList ends up touching
							// the ListView, so the refresh is posted to the handler. The sender is
							// read here: receive holds the packet's lock while it waits.
							final InetAddress from = datagramPacket.getAddress();
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (from.toString().equals("/"+IHDApplication.getInstance().getIpurl())) {
										downloadList();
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
	
	@Override
	public void onDestroy() {
		// The flag is cleared before the socket is closed, so the exception from the interrupted
		// receive is followed by a loop test that ends the thread.
		istrue = false;
		super.onDestroy();
		if (multicastSocket != null) {
			multicastSocket.close();
		}
	} 
	
	/**
	 * A Handler built with no argument uses the looper of the thread that loads this class, and
	 * the posted refresh runs on that thread.
	 */
	private static Handler handler = new Handler();
}
