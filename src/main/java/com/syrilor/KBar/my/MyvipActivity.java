/*
 * Shows membership packages from the server at the stored IP as a list of images, and asks the TV
 * to start a purchase when one is tapped. onCreate builds the image options, sets up the click
 * handler and calls vipList. vipList requests entries of type 5 and installs a HomepageListAdapter
 * of Item objects that hold only their ids. Each row's getView builds an image URL from that id
 * and passes it to imageLoader with the options from onCreate, so the options must exist before
 * any row is drawn. A tap sends a UDP command naming the package id and shows a centered toast.
 */
package com.syrilor.KBar.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrilor.KBar.BaseActivity;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyvipActivity extends BaseActivity {
	private ListView list_vip;
	private DisplayImageOptions options;
	Toast toast;
	private HomepageListAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip);
        
        // The vipdefault drawable is shown while loading, for an empty URI and on failure.
        // Resetting before loading clears a recycled row's old picture, and RGB_565 uses two bytes
        // per pixel with no alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.vipdefault).showImageForEmptyUri(R.drawable.vipdefault).showImageOnFail(R.drawable.vipdefault).resetViewBeforeLoading()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        
        list_vip=(ListView) findViewById(R.id.list_vip);
        list_vip.setFocusable(false);
        list_vip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Item item = (Item) parent.getItemAtPosition(position);
            	// The command carries the tapped item's id; for example, id "12" sends "ID:052
            	// LKBUYVIP MEALID:12". No reply is awaited.
            	UdpHelper.send("ID:052 LKBUYVIP MEALID:"+item.getId());
				toast = Toast.makeText(getApplicationContext(), "请扫描电视上的二维码购买", Toast.LENGTH_SHORT);
            	// Gravity.CENTER with zero offsets places the toast in the middle of the screen.
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();
            }
        });
        
        vipList();
    }
    
	  public void vipList() {	    
    	String ip = IHDApplication.getInstance().getIpurl();		
		String url = "http://" + ip + ":2007/getmealdetail?type=5";
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item1 = jsonArray.getJSONObject(i);
						Item item = new Item();							
						// Only "id" is read from each entry, because it is all getView needs to
						// build the image address.
						item.setId(IHDUtils.getJsonString(item1, "id"));						
						tmpList.add(item);
					}
					
					if (MyvipActivity.this != null) {
						// A new adapter replaces any earlier list, so repeated calls do not
						// duplicate rows.
						list_vip.setAdapter(new HomepageListAdapter(MyvipActivity.this, 1, tmpList));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Status 503 is not reported; any other failure shows the shared network error
				// message.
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
     * Caches the row's ImageView in the view's tag so a recycled row can skip findViewById.
     */
    public static class VipViewHolder {
    	ImageView image_vip;
    }    
	 
    public class HomepageListAdapter extends ArrayAdapter<Item> {
        private LayoutInflater inflater;
        private SimpleDateFormat df;
  
		public HomepageListAdapter(Context context, int textViewResourceId, List<Item> objects) {
			super(context, textViewResourceId, objects);
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			inflater = LayoutInflater.from(context);
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VipViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_vip, parent, false);
				holder = new VipViewHolder();
				holder.image_vip = (ImageView) convertView.findViewById(R.id.image_vip);
			    convertView.setTag(holder);
			} else {
			    holder = (VipViewHolder) convertView.getTag();
			}
				
			Item item = getItem(position);			
			String headPicURI = "http://" + IHDApplication.getInstance().getIpurl() + ":2007/getfile?android_meal_pic/meal" + item.getId() + ".png";
			
			System.out.println("client ip : "+headPicURI);
			// Following the options built in onCreate, the row shows vipdefault until the download
			// finishes and keeps it if the download fails.
			imageLoader.displayImage(headPicURI, holder.image_vip, options);
			
			return convertView;
		}
	}
}
