/*
 * Fetches the category list from the box once, when the screen is created, and shows the names in
 * a grid. Each entry's name and module go into two lists that share indexes, and a tap forwards
 * the matching pair. The grid is never refreshed or reloaded. A failed request leaves the grid
 * empty and shows the shared network error message, and a malformed body is only logged.
 */
package com.syrilor.KBar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.utils.IHDUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories of a CLOUD12PLUS/PRO or JY box: a grid loaded from the server, each cell opening
 * Category_noActivity with the category's name and module.
 */
public class CategoryplusActivity extends BaseActivity {
	private PullToRefreshGridView grid_club_member;
	/**
	 * names and modules are filled together, one entry each per JSON item, so grid position i
	 * indexes both lists.
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> modules = new ArrayList<String>();
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categoryplus);
		grid_club_member = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// DISABLED turns pulling off, so this grid only ever shows the single load made by type().
		grid_club_member.setMode(PullToRefreshBase.Mode.DISABLED);
		grid_club_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(CategoryplusActivity.this, Category_noActivity.class);
				// position comes from the adapter built over names, so it is always a valid index
				// into both lists.
				intent.putExtra("name", names.get(position));
				intent.putExtra("module", modules.get(position));
				startActivity(intent);
			}
		});
		type();
	}

	private void type(){
		String ip = IHDApplication.getInstance().getIpurl();
		// The request goes to port 2007 on whatever address the application currently holds.
		String url = "http://" + ip + ":2007/getrankname?type=5&rt=2";
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject item1 = jsonArray.getJSONObject(i);
						// Both keys go through getJsonString, which PageListActivity relies on to
						// give "" for a missing key, so a partial entry still adds exactly one
						// value to each list.
						names.add(IHDUtils.getJsonString(item1, "name"));
						modules.add(IHDUtils.getJsonString(item1, "module"));
					}
					// The adapter is built only after the loop and wraps names itself, so the grid
					// shows all entries in one step.
					grid_club_member.setAdapter(new ArrayAdapter<String>(CategoryplusActivity.this,
							R.layout.gridview_category, R.id.address, names));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads show the same message; which one runs depends on whether
				// the error body parsed as JSON.
				IHDUtils.showNetErrorMessage();
			}

			@Override
			public void onFailure(int statusCode,Header[] headers, String responseString, Throwable throwable) {
				IHDUtils.showNetErrorMessage();
			}
		});
	}
	public void back(View v) {
		finish();
	}
}
