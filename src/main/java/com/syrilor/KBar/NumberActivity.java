/*
 * Shows a list of rankings, each row with a picture and that ranking's top three names and actors,
 * and opens OneNumberActivity for a tapped row. rankList asks the server for the rankings and
 * calls numberMusic once per ranking. Each numberMusic call makes its own request for up to three
 * entries, builds one Item_number, appends it to the shared tmpList and sets a new adapter. The
 * rankings response replaces tmpList first, so the detail responses that follow fill a fresh list.
 * Every request goes to the stored server IP on port 2007.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrilor.KBar.domain.Item_number;
import com.syrilor.KBar.utils.IHDUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberActivity extends BaseActivity {

	private ListView list_music;
	/**
	 * Backs the list view: it is replaced when the rankings response arrives and gains one row per
	 * detail response.
	 */
	List<Item_number> tmpList;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The same placeholder appears while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled row's old picture before the new one loads, and
		// RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_imagea)
				.showImageForEmptyUri(R.drawable.default_imagea)
				.showImageOnFail(R.drawable.default_imagea)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		list_music = (ListView) findViewById(R.id.list_music);
		tmpList = new ArrayList<Item_number>();
		list_music
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int pos, long id) {
						// The row object is the Item_number built in numberMusic, and these four
						// extras are all the next screen receives from it.
						Item_number item = (Item_number) adapter
								.getItemAtPosition(pos);
						Intent intent = new Intent(NumberActivity.this,
								OneNumberActivity.class);
						intent.putExtra("name", item.getNumbername());
						intent.putExtra("module", item.getModule());
						intent.putExtra("type", item.getType());
						intent.putExtra("key", item.getKey());
						startActivity(intent);

					}

				});
		// Called only from onCreate, so the list loads once per creation and onResume does not
		// reload it.
		rankList();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 解析数字榜数据
	 */
	public void rankList() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getrankname?type=5&rt=0";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// A new list is made before the detail requests go out, so every row those
					// requests add lands in this list.
					tmpList = new ArrayList<Item_number>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						// The "module" field is later used as the id in
						// the getrankdetail request.
						String module = IHDUtils.getJsonString(item,
								"module");
						String pic = IHDUtils.getJsonString(item, "pic");
						String numbername = IHDUtils
								.getJsonString(item, "name");
						String type = IHDUtils
								.getJsonString(item, "type");
						String key = IHDUtils
								.getJsonString(item, "key");
						// Each call starts its own asynchronous request, so rows are appended in
						// the order the responses arrive, which need not match the ranking order.
						numberMusic(module, pic, numbername,type,key);
					}
				} catch (JSONException e) {
					// A missing "data" array or a bad entry stops the loop, but detail requests
					// already started still complete and add their rows.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads show the same message: this one receives a JSON error
				// body, the next one a plain-text body.
				IHDUtils.showNetErrorMessage();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				IHDUtils.showNetErrorMessage();
			}
		});
	}

	/**
	 * 解析音乐数据
	 * @param module
	 * @param pic
	 * @param numbername
	 * @param type 
	 * @param key 
	 */
	public void numberMusic(String module, final String pic,
			final String numbername, final String type, final String key) {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = null;
		// The type picks the endpoint. "media" asks for a ranking's details by its module id, and
		// "search-media" runs a media search with the key as media_type. Both request page 0 with
		// size 3.
		if (type.equals("media")) {
			url = "http://" + ip + ":2007/getrankdetail?type=5&page=0&size=3&rt=0&id=" + module;
		}else if(type.equals("search-media")){
			url = "http://" + ip + ":2007/mediasearch?type=5&page=0&size=3&rt=0&media_type=" + key;
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// Index 0 fills the first name and actor, index 1 the second, and every later
					// index the third. With 2 entries the third pair is never set, and with 4
					// entries the last one overwrites the third.
					Item_number item = new Item_number();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item1 = jsonArray.getJSONObject(i);
						if (i == 0) {
							item.setFirstName(IHDUtils.getJsonString(item1, "name"));
							item.setFirstActor(IHDUtils.getJsonString(item1, "actor"));
						} else if (i == 1) {
							item.setSecondName(IHDUtils.getJsonString(item1, "name"));
							item.setSecondActor(IHDUtils.getJsonString(item1, "actor"));
						} else {
							item.setThirdName(IHDUtils.getJsonString(item1, "name"));
							item.setThirdActor(IHDUtils.getJsonString(item1, "actor"));
						}
					}
					// Set after the loop, so a list with an empty "data" array keeps its picture, name and keys.
					item.setImage_pic(pic);
					item.setModule(module);
					item.setNumbername(numbername);
					item.setType(type);
					item.setKey(key);
					tmpList.add(item);
					// A new adapter is set after every detail response, so the list always shows
					// the whole of tmpList as it grows.
					list_music
							.setAdapter(new UserListAdapter(NumberActivity.this,
									1, tmpList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				IHDUtils.showNetErrorMessage();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				IHDUtils.showNetErrorMessage();
			}
		});

	}

	/**
	 * Binds each Item_number to a row_number row. getView inflates that layout itself rather than
	 * using the resource id passed to the constructor.
	 */
	public class UserListAdapter extends ArrayAdapter<Item_number> {
		private LayoutInflater inflater;

		public UserListAdapter(Context context, int textViewResourceId,
				List<Item_number> objects) {
			super(context, textViewResourceId, objects);

			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder;
			// The row's views are looked up only when the row is first inflated, then kept on its
			// tag so recycled rows reuse them.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.row_number, parent, false);
				holder = new UserViewHolder();
				holder.image_number = (ImageView) convertView
						.findViewById(R.id.image_number);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				holder.text4 = (TextView) convertView.findViewById(R.id.text4);

				holder.text_actor1 = (TextView) convertView.findViewById(R.id.text_actor1);
				holder.text_actor2 = (TextView) convertView.findViewById(R.id.text_actor2);
				holder.text_actor3 = (TextView) convertView.findViewById(R.id.text_actor3);

				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}
			Item_number item = getItem(position);
			String mp = item.getImage_pic();
			// The picture URL joins the server IP with the row's pic value, so each row loads its
			// own file from the getfile endpoint.
			String headPicURI = "http://"
					+ IHDApplication.getInstance().getIpurl() + ":2007/getfile?android_rank_pic/"
					+ mp;
			imageLoader.displayImage(headPicURI, holder.image_number, options);

			// The leading spaces and the numbers 1 to 3 mark the rank positions in the row.
			holder.text2.setText("    1." + item.getFirstName());
			holder.text3.setText("    2." + item.getSecondName());
			holder.text4.setText("    3." + item.getThirdName());
			
			holder.text_actor1.setText("\u2014" + item.getFirstActor());
			holder.text_actor2.setText("\u2014" + item.getSecondActor());
			holder.text_actor3.setText("\u2014" + item.getThirdActor());

			return convertView;
		}

	}

	/**
	 * Caches one row's picture and its six text views so getView avoids repeated lookups.
	 */
	static class UserViewHolder {
		ImageView image_number;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text_actor1;
		TextView text_actor2;
		TextView text_actor3;

	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Closes this screen and returns to the previous activity.
		finish();
	}

}
