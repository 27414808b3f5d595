/*
 * Browses a directory tree on the box over HTTP port 2007 and asks the box to play media files.
 * The current directory is a single path string shared through IHDApplication. Each instance gets
 * its own segment as the "name" extra ("/" plus the entry name), appends it to the shared path
 * before opening a child instance, and cuts it off again when leaving by the back button or the
 * back key. aboutList() loads the listing for the shared path once in onCreate and fills the
 * ListView through HomepageListAdapter. Tapping a directory opens a nested instance; tapping a
 * video or audio entry sends a play request through player().
 */
package com.syrilor.KBar.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.domain.Item_device;
import com.syrilor.KBar.utils.IHDUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubDirectoryActivity extends Activity {

	ListView list_device;
	TextView title;
	String name, path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subdevice);
		list_device = (ListView) findViewById(R.id.list_subdevice);
		title = (TextView) findViewById(R.id.title);
		name = getIntent().getStringExtra("name");
		// Drops the leading slash for the title, so "/Movies" shows as "Movies". This needs a
		// non-null extra of at least one character.
		String titlename = name.substring(1, name.length());
		title.setText(titlename);
		
		list_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item_device item = (Item_device) parent.getItemAtPosition(position);
				
				if (item.getType().equals("directory")) {
					Intent intent = new Intent(SubDirectoryActivity.this,SubDirectoryActivity.class);
			    	// The shared path is extended before the child starts, so the child's
			    	// aboutList() reads the deeper path. For example, "/usb" and entry "Movies"
			    	// give "/usb/Movies".
			    	String path = IHDApplication.getInstance().getPath()+"/"+item.getName();
			    	IHDApplication.getInstance().setPath(path);
			    	intent.putExtra("name", "/"+item.getName());
			    	startActivity(intent);
				} else if (item.getType().equals("video") || item.getType().equals("audio")) {
					String pathfile = IHDApplication.getInstance().getPath() + "/" + item.getName();
					player(pathfile, item.getType());
				}
			}
		});
		aboutList();
	}
	
	/**
	 * Posts a play request with the file path and its type. A successful JSON reply shows a short
	 * toast; a failure shows the shared network error message.
	 */
	public void player(String pathfile, String type) {
		String ip = IHDApplication.getInstance().getIpurl();
		// The path goes into the query string URL-encoded. For example, "/a b.mp4" becomes
		// "%2Fa+b.mp4".
		try {
			pathfile = URLEncoder.encode(pathfile, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urlcuther = "http://" + ip + ":2007/useudiskfile?path="+pathfile+"&type="+type;
		// URLEncoder has already turned spaces in the path into '+', so this replacement only
		// reaches spaces in ip or type.
		String url = urlcuther.replaceAll(" ", "%20");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					showMessageshort("操作成功");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				IHDUtils.showNetErrorMessage();
			}
		});
	}
	
	
	/**
	 * Expects a JSON object whose "data" array holds objects with "name" and "type". Each
	 * successful reply replaces the adapter with a new list. On a JSONException the list stays as
	 * it was.
	 */
	public void aboutList(){
		String ip = IHDApplication.getInstance().getIpurl();
		String path = IHDApplication.getInstance().getPath();
		try {
			path = URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String url = "http://" + ip + ":2007/getudiskfile?path="+path;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					List<Item_device> tmpList = new ArrayList<Item_device>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject Jsondata = jsonArray.getJSONObject(i);
						Item_device item = new Item_device();
						item.setName(IHDUtils.getJsonString(Jsondata, "name"));
						item.setType(IHDUtils.getJsonString(Jsondata, "type"));
						tmpList.add(item);
					}
					list_device.setAdapter(new HomepageListAdapter(
							SubDirectoryActivity.this, 1, tmpList));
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
				// A 503 failure is silent; any other status shows the network error message.
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
			}

		});
	}

	/**
	 * One Toast is shared by all messages. The first message creates it and later ones only change
	 * its text, so messages replace each other instead of queueing.
	 */
	Toast toast = null;

	public void showMessageshort(String message) {
		if (IHDApplication.applicationContext != null) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(IHDApplication.applicationContext,
							message, Toast.LENGTH_SHORT);
				} else {
					toast.setText(message);
				}
			}
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Renders each entry as a row with its name and an icon picked by type, recycling rows through
	 * MusciViewHolder.
	 */
	public class HomepageListAdapter extends ArrayAdapter<Item_device> {

		private LayoutInflater inflater;

		public HomepageListAdapter(final Context context,
				final int textViewResourceId, final List<Item_device> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final MusciViewHolder holder;

			// A row is inflated only when no recycled view is offered. Its holder is kept in the
			// view tag, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_device, parent, false);
				holder = new MusciViewHolder();
				holder.filetape = (TextView) convertView.findViewById(R.id.filetape);
				holder.imageView_tape = (ImageView) convertView.findViewById(R.id.imageView_tape);
				convertView.setTag(holder);
			} else {
				holder = (MusciViewHolder) convertView.getTag();
			}

			final Item_device item = getItem(position);
			holder.filetape.setText(item.getName());
			// Directories get the folder icon. Video and every other type share the device_mp
			// drawable.
			if(item.getType().equals("directory")){
				holder.imageView_tape.setImageDrawable(getResources().getDrawable(R.drawable.device_file));
			} else if(item.getType().equals("video")){
				holder.imageView_tape.setImageDrawable(getResources().getDrawable(R.drawable.device_mp));
			}else{
				holder.imageView_tape.setImageDrawable(getResources().getDrawable(R.drawable.device_mp));
			}
			return convertView;
		}
	}

	public static class MusciViewHolder {
		TextView filetape;
		ImageView imageView_tape;
	}

	public void back(View v) {
		// Cuts this instance's segment off the shared path by length. For example, path
		// "/usb/Movies" with name "/Movies" becomes "/usb". When the path is no longer than the
		// name, it is left unchanged. The suffix is removed by length, without checking that it
		// matches the name.
		if(IHDApplication.getInstance().getPath().length()>name.length()){
			String path = IHDApplication.getInstance().getPath().substring(0, 
		    		IHDApplication.getInstance().getPath().length()-name.length());
		IHDApplication.getInstance().setPath(path);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// The same path trimming as back(), applied on the first back-key press. Repeats and
			// other keys go to the default handling.
			if(IHDApplication.getInstance().getPath().length()>name.length()){
				String path1 = IHDApplication.getInstance().getPath().substring(0, 
			    		IHDApplication.getInstance().getPath().length()-name.length());
				IHDApplication.getInstance().setPath(path1);
			}
			 finish();
			 result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
