/*
 * Base for paged lists: a subclass sets its layout, calls initList with its adapter and supplies
 * url(), which reads curPage. initList loads page 0 at once. Each pull from the end raises
 * curPage, loads again and adds the new rows after the old ones. Rows are only ever appended here,
 * so a subclass that wants a fresh list clears the adapter and resets curPage itself.
 */
package com.syrilor.KBar;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list filled from the box's "data" array, 15 rows a page (song keys; a key a row lacks stays
 * ""), pulled up for the next page: StarActivity and OnestarActivity.
 */
public abstract class PageListActivity extends BaseActivity {
	PullToRefreshListView list_club_member;
	ArrayAdapter<Item> adapter;
	int curPage = 0;

	/** The URL of page curPage. */
	abstract String url();

	/**
	 * Must run after setContentView, because it looks up list_club_member in the current layout.
	 */
	void initList(ArrayAdapter<Item> adapter) {
		this.adapter = adapter;
		list_club_member = (PullToRefreshListView) findViewById(R.id.list_club_member);
		list_club_member.setAdapter(adapter);
		list_club_member.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list_club_member.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage++;
				pageList();
			}
		});
		pageList();
	}
	void pageList() {
		new AsyncHttpClient().get(url(),new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						Item item = new Item();
						item.setId(IHDUtils.getJsonString(jsonItem, "id"));
						item.setName(IHDUtils.getJsonString(jsonItem, "name"));
						item.setActor(IHDUtils.getJsonString(jsonItem, "actor"));
						item.setLanguage(IHDUtils.getJsonString(jsonItem,"language"));
						item.setCharge(IHDUtils.getJsonString(jsonItem,"charge"));
						item.setStatus(IHDUtils.getJsonString(jsonItem, "status"));
						item.setSerial_no(IHDUtils.getJsonString(jsonItem, "serial_no"));
						adapter.add(item);
					}
					// An empty page after the first undoes the increment, so the next pull asks
					// for the same page again; an empty first page shows no rows and no message.
					if (jsonArray.length() == 0 && curPage > 0) {
						curPage--;
						IHDUtils.showMessage("已经到底了");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both a good and a malformed body, so the pull indicator always stops.
				list_club_member.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON-body failure forwards with an empty string, so both kinds of failure
				// share one path.
				onFailure(statusCode, headers, "", throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				list_club_member.onRefreshComplete();
				// A 503 status shows the end-of-list message instead of the network error.
				if(statusCode == 503){
					IHDUtils.showMessage("已经到底了");
				}else{
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	public void back(View v){
		finish();
	}
}
