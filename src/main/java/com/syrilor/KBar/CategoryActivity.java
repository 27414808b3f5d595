/*
 * Builds a category screen. onCreate reads the screen width and sizes four fixed buttons from it.
 * It wires each button, and each grid cell, to start HomepageimageActivity with type
 * "search-media", a key and a display name. The grid starts empty with pulling disabled, then
 * type() asks the server for categories. It drops the keys the fixed buttons already cover and
 * swaps in a new adapter with the rest. All click handlers reuse the single intent field.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows four fixed category buttons plus a grid of further categories loaded from the server. Each
 * one opens HomepageimageActivity's "search-media" list with a key and a name.
 */
public class CategoryActivity extends BaseActivity {
	/**
	 * Pull-to-refresh grid used only as a plain list, since its mode is set to DISABLED.
	 */
	private PullToRefreshGridView grid_club_member;
	private GridView mGridView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Overwritten by whichever click handler runs, just before it is passed to startActivity.
	 */
	Intent intent;
	/**
	 * Screen size in pixels, filled in onCreate; width sets the fixed button heights.
	 */
	int width;
	int height;
	private int  curPage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		DisplayMetrics dm = new DisplayMetrics();
		dm = new DisplayMetrics();
		// getMetrics fills dm in place with the default display's size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		Button happy = (Button) findViewById(R.id.happy);
		happy.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CategoryActivity.this, HomepageimageActivity.class);
				intent.putExtra("type", "search-media");
				intent.putExtra("key", "6");
				intent.putExtra("name", "甜蜜幸福");
				startActivity(intent);

			}
		});
		Button quiet = (Button) findViewById(R.id.quiet);
		quiet.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CategoryActivity.this, HomepageimageActivity.class);
				intent.putExtra("type", "search-media");
				intent.putExtra("key", "17");
				intent.putExtra("name", "欢乐庆典");
				startActivity(intent);

			}
		});
		LinearLayout.LayoutParams linearParams_happy =(LinearLayout.LayoutParams) happy.getLayoutParams();
		LinearLayout.LayoutParams linearParams_quiet =(LinearLayout.LayoutParams) quiet.getLayoutParams();
		// One third of the width after 50 pixels are taken off. For example, width 1080 gives
		// (1080-50)/3 = 343 by integer division.
		linearParams_happy.height=(width-50)/3;
		linearParams_quiet.height=(width-50)/3;

		Button sentimentality = (Button) findViewById(R.id.sentimentality);
		sentimentality.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CategoryActivity.this, HomepageimageActivity.class);
				intent.putExtra("type", "search-media");
				intent.putExtra("key", "7");
				intent.putExtra("name", "心碎伤感");
				startActivity(intent);

			}
		});

		Button love = (Button) findViewById(R.id.love);
		love.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(CategoryActivity.this, HomepageimageActivity.class);
				intent.putExtra("type", "search-media");
				intent.putExtra("key", "11");
				intent.putExtra("name", "寂寞空灵");
				startActivity(intent);

			}
		});


		LinearLayout.LayoutParams linearParams_sentimentality =(LinearLayout.LayoutParams) sentimentality.getLayoutParams();
		LinearLayout.LayoutParams linearParams_love =(LinearLayout.LayoutParams) love.getLayoutParams();
		// The other two buttons copy the same height so all four fixed buttons match.
		linearParams_sentimentality.height= linearParams_quiet.height;
		linearParams_love.height= linearParams_quiet.height;
		grid_club_member = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// An empty adapter so the grid has one until the request finishes and onSuccess replaces
		// it.
		UserListAdapter adapter = new UserListAdapter(this,1, new ArrayList<Item>());
		grid_club_member.setAdapter(adapter);
		grid_club_member.setMode(PullToRefreshBase.Mode.DISABLED);
		grid_club_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cells hold Item objects from UserListAdapter, whose id is the server's category
				// key string.
				Item item2 = (Item) parent.getItemAtPosition(position);
				intent = new Intent(CategoryActivity.this, HomepageimageActivity.class);
				intent.putExtra("type", "search-media");
				intent.putExtra("key", item2.getId());
				intent.putExtra("name", item2.getName());
				startActivity(intent);

			}
		});
		// Runs after every listener is set, so a result that arrives early still finds a clickable
		// grid.
		type();
	}

	private void type(){
		String ip = IHDApplication.getInstance().getIpurl();
		// Host comes from the application's stored address on fixed port 2007, and the query
		// parameters are sent as given.
		String url = "http://" + ip + ":2007/getrankname?type=5&rt=2";
		AsyncHttpClient client = new AsyncHttpClient();

		// By the library's default, callbacks run on the thread that made the request, here the UI
		// thread, so the grid can be changed directly.
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A response without a "data" array throws JSONException and ends in the
					// network error message.
					JSONArray jsonArray = response.getJSONArray("data");

					List<Item> tmpList = new ArrayList<Item>();
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject item1 = jsonArray.getJSONObject(i);
						Item item = new Item();
						String key = IHDUtils.getJsonString(item1, "key");
						// Skips empty keys and the four keys already on fixed buttons, so no
						// category appears twice. For example, keys "6" and "20" add only "20".
						if(!key.equals("")&& !key.equals( "17")&& !key.equals( "6")&& !key.equals( "7") && !key.equals( "11")){
							item.setName(IHDUtils.getJsonString(item1, "name"));
							item.setId(key);
							tmpList.add(item);
						}

					}
					// A fresh adapter replaces the placeholder instead of adding to it.
					grid_club_member.setAdapter(new UserListAdapter(CategoryActivity.this, 1,
							tmpList));
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported the same way as a network failure.
					IHDUtils.showNetErrorMessage();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// This overload is called when the failed response body parsed as JSON, the next
				// one when it is plain text; both show the same message.
				IHDUtils.showNetErrorMessage();
			}


			@Override
			public void onFailure(int statusCode,Header[] headers, String responseString, Throwable throwable) {
				IHDUtils.showNetErrorMessage();
			}
		});
	}
	/**
	 * Closes this screen, returning to the one that started it.
	 */
	public void back(View v) {
		finish();
	}
	/**
	 * Caches the cell's one TextView so a recycled view skips the findViewById lookup.
	 */
	public static class MusciViewHolder {
		TextView musicname;
	}
	/**
	 * Passes resource id 1 to the superclass, but getView inflates its own layout, so that id
	 * never builds a view.
	 */
	public class UserListAdapter extends ArrayAdapter<Item> {
		private LayoutInflater inflater;
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public UserListAdapter(Context context, int textViewResourceId, List<Item> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MusciViewHolder holder;
			// Inflates only when no recycled view is offered, and stores the holder in the view's
			// tag for later reuse.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.gridview_category, parent, false);
				holder = new MusciViewHolder();
				holder.musicname = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else{
				holder = (MusciViewHolder) convertView.getTag();
			}
			Item item = getItem(position);

			// Cells show only the name, and the key is read from the Item when the cell is
			// clicked.
			holder.musicname.setText(item.getName());
			return convertView;
		}


	}
}
