/*
 * Shows a paged, filterable grid of movies fetched over HTTP from the app's configured IP on port
 * 2007. On creation it fetches four filter option lists (rates, type, area, year) into the
 * category views and loads page 0 of the movie list. Choosing a filter or pulling down resets to
 * page 0 and clears the shared tmpList, while pulling up requests the next page and appends to it.
 * tmpList is the adapter's backing list, so every load changes it and then calls
 * notifyDataSetChanged. Touching a poster opens OneMovieActivity with that Item.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.domain.Item_moviedetails;
import com.syrilor.KBar.manager.CategoryView_area;
import com.syrilor.KBar.manager.CategoryView_rates;
import com.syrilor.KBar.manager.CategoryView_type;
import com.syrilor.KBar.manager.CategoryView_year;
import com.syrilor.KBar.utils.IHDUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListActivity extends BaseActivity {
	CategoryView_rates categoryView_rates;
	CategoryView_type categoryView_type;
	CategoryView_area categoryView_area;
	CategoryView_year categoryView_year;

	UserListAdapter adapter;
	private PullToRefreshGridView gridview_movie;
	private DisplayImageOptions options;
	/**
	 * Zero-based page index sent as page=; a pull-up increments it before the request, and the
	 * response handlers step it back when that page turns out empty or fails.
	 */
	private int curPage = 0;
	/**
	 * Backing list handed to UserListAdapter; ArrayAdapter keeps this same list, so clearing or
	 * adding here changes what the grid shows once notifyDataSetChanged runs.
	 */
	List<Item> tmpList = new ArrayList<Item>();
	String movie_id;

	/**
	 * Each filter holds the tag of the chosen radio button, and "-1" means no filter, in which
	 * case musicNameList leaves that parameter out of the URL.
	 */
	String movie_rates = "-1";
	String movie_type = "-1";
	String movie_area = "-1";
	String movie_year = "-1";
	/**
	 * Option lists replaced wholesale by the Gson result of each Screen_* request before being
	 * handed to the matching category view.
	 */
	private List<String> list_rates = new ArrayList<String>();
	private List<String> list_type = new ArrayList<String>();
	private List<String> list_area = new ArrayList<String>();
	private List<String> list_year = new ArrayList<String>();
	LinearLayout cang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movielist);

		// Loading, empty-URI and failed images all show default_movie; RGB_565 stores two bytes
		// per pixel instead of four for ARGB_8888, halving the memory of cached posters.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_movie)
				.showImageForEmptyUri(R.drawable.default_movie)
				.showImageOnFail(R.drawable.default_movie).cacheInMemory(true)
				.resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565).build();

		categoryView_rates = (CategoryView_rates) this
				.findViewById(R.id.category_movie);
		categoryView_type = (CategoryView_type) this
				.findViewById(R.id.category_movie2);
		categoryView_area = (CategoryView_area) this
				.findViewById(R.id.category_movie3);
		categoryView_year = (CategoryView_year) this
				.findViewById(R.id.category_movie4);

		// All four category listeners follow the same steps: restart at page 0, empty the list so
		// results from the previous filter don't remain, store the selected button's tag as the
		// filter value and reload; only the field written differs.
		categoryView_rates
				.setOnClickCategoryListener(new CategoryView_rates.OnClickCategoryListener() {

					@Override
					public void click(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						curPage = 0;
						tmpList.clear();
						movie_rates = rb.getTag().toString().trim();
						musicNameList();
					}
				});
		categoryView_type
				.setOnClickCategoryListener(new CategoryView_type.OnClickCategoryListener() {

					@Override
					public void click(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						curPage = 0;
						tmpList.clear();
						movie_type = rb.getTag().toString().trim();
						musicNameList();
					}
				});
		categoryView_area
				.setOnClickCategoryListener(new CategoryView_area.OnClickCategoryListener() {

					@Override
					public void click(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						curPage = 0;
						tmpList.clear();
						movie_area = rb.getTag().toString().trim();
						musicNameList();
					}
				});
		categoryView_year
				.setOnClickCategoryListener(new CategoryView_year.OnClickCategoryListener() {

					@Override
					public void click(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						curPage = 0;
						tmpList.clear();
						movie_year = rb.getTag().toString().trim();
						musicNameList();
					}
				});
		// Toggles the cang panel between GONE and VISIBLE and swaps the icon to match; the panel
		// is looked up again on each click.
		final ImageView screens = (ImageView) this.findViewById(R.id.screens);

		screens.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cang = (LinearLayout) findViewById(R.id.cang);
				if (cang.getVisibility() == View.GONE) {
					screens.setImageResource(R.drawable.screen_selected);
					cang.setVisibility(View.VISIBLE);
				} else {
					screens.setImageResource(R.drawable.screen);
					cang.setVisibility(View.GONE);
				}
			}
		});

		gridview_movie = (PullToRefreshGridView) findViewById(R.id.gridview_movie);

		adapter = new UserListAdapter(this, 1, tmpList);
		// BOTH enables pull-down (header) to reload from page 0 and pull-up (footer) to fetch the
		// next page, told apart by isHeaderShown below.
		gridview_movie.setMode(PullToRefreshBase.Mode.BOTH);
		gridview_movie.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if (refreshView.isHeaderShown()) {
					curPage = 0;
					tmpList.clear();
					musicNameList();
				} else {
					// The next page is appended: tmpList is kept, and musicNameList's handlers
					// step curPage back if the page is empty or the request fails.
					curPage += 1;
					musicNameList();
				}
			}
		});

		gridview_movie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		DisplayMetrics metric = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The four option requests and the first page request start together without waiting on
		// each other; each fills its own view when its response arrives, in whatever order that
		// happens.
		Screen_rates();
		Screen_type();
		Screen_area();
		Screen_year();
		musicNameList();
	}

	/**
	 * Fetches rating options: the response's "data" field is read as a string and parsed by Gson
	 * as a JSON array of strings. A parse error is printed and nothing is added to the category
	 * view; HTTP failures are ignored.
	 */
	private void Screen_rates() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmovierates?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JSONObject data = response;
				try {
					String content = IHDUtils.getJsonString(data, "data");
					Gson gson = new Gson();
					list_rates = gson.fromJson(content,
							new TypeToken<List<String>>() {
							}.getType());
					categoryView_rates.add(list_rates);
				} catch (Exception e) {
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
	 * Same flow as Screen_rates, for the movie type options.
	 */
	private void Screen_type() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmovietype?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JSONObject data = response;
				try {
					String content = IHDUtils.getJsonString(data, "data");
					Gson gson = new Gson();
					list_type = gson.fromJson(content,
							new TypeToken<List<String>>() {
							}.getType());
					categoryView_type.add(list_type);
				} catch (Exception e) {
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
	 * Same flow as Screen_rates, for the area options.
	 */
	private void Screen_area() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmoviearea?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JSONObject data = response;
				try {
					String content = IHDUtils.getJsonString(data, "data");
					Gson gson = new Gson();
					list_area = gson.fromJson(content,
							new TypeToken<List<String>>() {
							}.getType());
					categoryView_area.add(list_area);
				} catch (Exception e) {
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
	 * Same flow as Screen_rates, for the year options.
	 */
	private void Screen_year() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmovieyear?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JSONObject data = response;
				try {
					String content = IHDUtils.getJsonString(data, "data");
					Gson gson = new Gson();
					list_year = gson.fromJson(content,
							new TypeToken<List<String>>() {
							}.getType());
					categoryView_year.add(list_year);
				} catch (Exception e) {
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
	 * Builds the page query from curPage and the four filters and appends the parsed movies to
	 * tmpList. For example, curPage 1 with only movie_type "2" set gives
	 * .../getmoviedetail?type=5&page=1&size=18&movie_type=2. Filter values are appended as they
	 * are, without URL encoding.
	 */
	private void musicNameList() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getmoviedetail?type=5&page="
				+ curPage + "&size=18";
		if (!movie_rates.equals("-1")) {
			url = url + "&movie_rates=" + movie_rates;
		}
		if (!movie_type.equals("-1")) {
			url = url + "&movie_type=" + movie_type;
		}
		if (!movie_area.equals("-1")) {
			url = url + "&movie_area=" + movie_area;
		}
		if (!movie_year.equals("-1")) {
			url = url + "&movie_year=" + movie_year;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// getJSONArray throws JSONException when "data" is missing or not an array,
					// which sends control to the catch; items this loop already added stay in
					// tmpList.
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						Item item = new Item();
						item.setId(IHDUtils.getJsonString(jsonObject1, "id"));

						item.setName(IHDUtils.getJsonString(jsonObject1, "name"));
						item.setGrade(IHDUtils
								.getJsonString(jsonObject1, "grade"));
						item.setMovie_time(IHDUtils.getJsonString(jsonObject1,
								"movie_time"));
						item.setMovie_area(IHDUtils.getJsonString(jsonObject1,
								"movie_area"));
						item.setMovie_type(IHDUtils.getJsonString(jsonObject1,
								"movie_type"));
						item.setMovie_director(IHDUtils.getJsonString(
								jsonObject1, "movie_director"));
						item.setMovie_actor(IHDUtils.getJsonString(jsonObject1,
								"movie_actor"));
						item.setMovie_describe(IHDUtils.getJsonString(
								jsonObject1, "movie_describe"));

						// Each entry of the nested "rate" array becomes an Item_moviedetails; a
						// missing "rate" key throws and abandons the rest of the page.
						List<Item_moviedetails> tmpListline = new ArrayList<Item_moviedetails>();
						JSONArray lineArray = jsonObject1
								.getJSONArray("rate");
						for (int j = 0; j < lineArray.length(); j++) {
							JSONObject movielineObject = lineArray
									.getJSONObject(j);
							Item_moviedetails item_movied = new Item_moviedetails();
							item_movied.setId(IHDUtils.getJsonString(
									movielineObject, "id"));
							item_movied.setFee(IHDUtils.getJsonString(
									movielineObject, "fee"));
							item_movied.setRatename(IHDUtils.getJsonString(
									movielineObject, "ratename"));
							tmpListline.add(item_movied);
							// Called on every pass with the same list object, so the item ends up
							// referencing all its rates; with an empty rate array it is never
							// called.
							item.setMovie_line(tmpListline);
						}
						tmpList.add(item);

					}
					// On page 0 the adapter is attached again, so the grid rebinds from the first
					// row after a reset or filter change.
					if (curPage == 0) {
						gridview_movie.setAdapter(adapter);
					}
					// An empty page past the first means the end was reached: e.g. curPage 2
					// becomes 3 on pull-up, the server returns an empty array and curPage goes
					// back to 2, so the next pull-up asks for page 3 again.
					if (curPage > 0 && jsonArray.length() == 0) {
						curPage -= 1;
						IHDUtils.showMessage("已经到底了");
					}
					// a single result gets an invisible placeholder item (name "-1") beside it
					if (jsonArray.length() == 1) {
						Item item = new Item();
						item.setId("-1");
						item.setName("-1");
						item.setGrade("-1");
						tmpList.add(item);
					}
					// Runs after every append, including the placeholder; onRefreshComplete ends
					// the pull indicator here and in the catch so it is cleared whether parsing
					// succeeds or not.
					adapter.notifyDataSetChanged();
					gridview_movie.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					gridview_movie.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Status 503 from the server is treated as "no more data", not as a network error;
				// another failure steps back the page a pull-up asked for and shows tmpList as it
				// is (a pull-down or a filter may have cleared it).
				if (statusCode == 503) {
					gridview_movie.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				} else {
					if (curPage > 0) {
						curPage -= 1;
					}
					adapter.notifyDataSetChanged();
					gridview_movie.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}
			}

			// Same handling as the JSON overload above, for error bodies that arrive as plain
			// text.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
					if (statusCode == 503) {
					gridview_movie.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				} else {
					if (curPage > 0) {
						curPage -= 1;
					}
					adapter.notifyDataSetChanged();
					gridview_movie.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}

	/**
	 * Finishes the activity; its View parameter matches the signature Android requires for
	 * handlers named in a layout's onClick attribute.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Caches a grid cell's child views in the cell's tag so findViewById runs only when a cell is
	 * first inflated.
	 */
	public static class MusciViewHolder {
		LinearLayout quan;
		ImageView image_movie;
		TextView textname, textgrade;
	}

	/**
	 * Renders tmpList entries as poster cells; it reads them through ArrayAdapter.getItem, so it
	 * also receives the placeholder items.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MusciViewHolder holder;
			// Recycled cells reuse their cached holder; new ones are inflated without attaching to
			// the parent, since the grid attaches the returned view itself.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_movie, parent,
						false);
				holder = new MusciViewHolder();
				holder.image_movie = (ImageView) convertView
						.findViewById(R.id.image_movie);
				holder.textname = (TextView) convertView
						.findViewById(R.id.textname);
				holder.textgrade = (TextView) convertView
						.findViewById(R.id.textgrade);
				holder.quan = (LinearLayout) convertView.findViewById(R.id.quan);
				convertView.setTag(holder);
			} else {
				holder = (MusciViewHolder) convertView.getTag();
			}
			final Item item = this.getItem(position);

			// Placeholder items (name "-1") are hidden but still take their grid slot; the other
			// branch must set VISIBLE because a recycled cell may have been hidden before. A null
			// name would throw here.
			if (item.getName().equals("-1")) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				String headPicURI = "http://"
						+ IHDApplication.getInstance().getIpurl() +
						":2007/getfile?movie_pic/"
						+ item.getId();
				imageLoader.displayImage(headPicURI, holder.image_movie,
						options);
				holder.textname.setText(item.getName());
				holder.textgrade.setText(item.getGrade());

			}
			// Touch handling stands in for a click listener: press darkens the poster with a gray
			// multiply filter, release clears it and opens the detail screen, and cancel only
			// clears it. Returning true claims the gesture, which is what lets ACTION_UP reach
			// this listener after ACTION_DOWN.
			holder.image_movie.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						((ImageView) v).clearColorFilter();
						// item is the final local captured at bind time, and getView sets a new
						// listener each time, so a recycled cell always opens the item it
						// currently shows, passed as a Serializable extra under "item".
						Intent intent = new Intent(MovieListActivity.this, OneMovieActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("item", item);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case MotionEvent.ACTION_DOWN:
						((ImageView) v).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
						break;
					case MotionEvent.ACTION_CANCEL:
						((ImageView) v).clearColorFilter();
						break;
					}
					return true;
				}
			});
			return convertView;
		}
	}
}
