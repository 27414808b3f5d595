/*
 * Lists the files and folders reported by the device at the stored IP, and opens a tapped entry in
 * SubDirectoryActivity. onCreate sets up the click handler and then calls aboutList. aboutList
 * fetches the JSON listing in the background and installs a new HomepageListAdapter with one
 * Item_device per entry in "data". A tap stores the entry's path in the IHDApplication singleton
 * before the next activity starts, so only the display name travels in the intent.
 */
package com.syrilor.KBar.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.domain.Item_device;
import com.syrilor.KBar.utils.IHDUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceActivity extends Activity {
	ListView list_device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydevice);
        
        list_device=(ListView) findViewById(R.id.list_device);
        // The tapped row's Item_device comes from the adapter, so taps do nothing useful until
        // aboutList has installed one.
        list_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item_device item = (Item_device) parent.getItemAtPosition(position);
                IHDApplication.getInstance().setPath(item.getPath());
                Intent intent = new Intent(MyDeviceActivity.this, SubDirectoryActivity.class);
                // The extra gets a leading slash; for example, the name "music" is sent as
                // "/music".
                intent.putExtra("name", "/"+item.getName());
                startActivity(intent);
            }
        });
        
        aboutList();
    }
	  
	 public void aboutList() {
			String ip = IHDApplication.getInstance().getIpurl();		
			// The path parameter is left empty in this request.
			String url = "http://" + ip + ":2007/getudiskfile?path=";
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						JSONArray jsonArray = response.getJSONArray("data");
						List<Item_device> tmpList = new ArrayList<Item_device>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject Jsondata = jsonArray.getJSONObject(i);
							Item_device item = new Item_device();
							item.setName(IHDUtils.getJsonString(Jsondata, "name"));
							item.setPath(IHDUtils.getJsonString(Jsondata, "path"));
						
							tmpList.add(item);	
						}						
						
						// Setting a new adapter discards the earlier rows. An empty "data" array
						// gives an empty list, and a JSONException leaves the previous list in
						// place.
						list_device.setAdapter(new HomepageListAdapter(MyDeviceActivity.this, 1, tmpList));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Status 503 is ignored without a message; every other failure shows the
					// shared network error message.
					if (statusCode != 503)
						IHDUtils.showNetErrorMessage();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (statusCode != 503)
						IHDUtils.showNetErrorMessage();
				}
			});
	 }
	 
    public void back(View v) {   	
    	finish();
    }  

	/**
	 * Holds the row's TextView so a recycled row can skip findViewById.
	 */
	public static class MusciViewHolder {
		TextView filetape;
	}

    public class HomepageListAdapter extends ArrayAdapter<Item_device> {
        private LayoutInflater inflater;
  
		/**
		 * The id 1 passed to ArrayAdapter is never used to inflate rows, because getView inflates
		 * row_device itself.
		 */
		public HomepageListAdapter(Context context, int textViewResourceId, List<Item_device> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusciViewHolder holder;
			// A null convertView means a new row, which is inflated and tagged with a holder.
			// Otherwise the holder is read back from the recycled view's tag.
			if (convertView == null) {
			    convertView = inflater.inflate(R.layout.row_device, parent, false);
			    holder = new MusciViewHolder();
			    holder.filetape = (TextView) convertView.findViewById(R.id.filetape);
			    convertView.setTag(holder);
			} else {
			    holder = (MusciViewHolder) convertView.getTag();
			}
		
			Item_device item = getItem(position);
			// Only the name is shown here; the path is used when the row is tapped.
			holder.filetape.setText(item.getName());
			
			return convertView;
		}
	}
}
