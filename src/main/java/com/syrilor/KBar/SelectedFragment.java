/*
 * Shows the box's selected-song queue and reloads it each time the fragment starts and again after
 * every tap. A tap sends the insert command for that song over UDP and then refetches the list, so
 * the order shown always comes from the box. Each load puts a new adapter over the parsed list. A
 * successful load and an empty queue both go through show, which skips the update once the
 * fragment has no activity.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 已选：盒子的点歌队列，点一首歌即插到最前。
 */
public class SelectedFragment extends Fragment {
	ListView list_selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.selected_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up here rather than in onCreateView, since getView() returns the
		// inflated view only after onCreateView has returned.
		list_selected = (ListView) getView().findViewById(R.id.list_selected);
		list_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = (Item) parent.getItemAtPosition(position);
				UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
				IHDUtils.showMessage("插歌成功");
				// Reloads the list rather than moving the row locally, so the order shown is
				// whatever the box reports.
				selectedList();
			}
		});
	}

	@Override
	public void onStart() {
		// onStart runs on every return to the fragment, not only the first, so the queue is
		// refetched each time it becomes visible.
		selectedList();
		super.onStart();
	}

	public void selectedList() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getselected?type=5";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// data is taken as JSON text through getJsonString and parsed by Gson into Items,
				// so Item's field names must match the keys of each entry.
				show(new Gson().<List<Item>>fromJson(IHDUtils.getJsonString(response, "data"), new TypeToken<List<Item>>() {
				}.getType()));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				failed(statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				failed(statusCode);
			}
		});
	}

	// 503 表示队列为空
	private void failed(int statusCode) {
		// Any other failure leaves the previous list on screen and shows the network error.
		if (statusCode == 503) {
			show(new ArrayList<Item>());
		} else {
			IHDUtils.showNetErrorMessage();
		}
	}

	private void show(List<Item> tmpList) {
		// A response can arrive after the fragment is detached; without an activity there is no
		// context for the adapter, so the result is dropped.
		if (getActivity() != null) {
			list_selected.setAdapter(new SelectedListAdapter(getActivity(), tmpList));
		}
	}

	public class SelectedListAdapter extends ArrayAdapter<Item> {
		private LayoutInflater inflater;

		public SelectedListAdapter(Context context, List<Item> objects) {
			// The resource id 1 given to super is never inflated, because getView inflates
			// row_selected itself.
			super(context, 1, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_selected, parent, false);
			}
			Item item = getItem(position);
			((TextView) convertView.findViewById(R.id.musicname)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.star)).setText(item.getActor());
			((TextView) convertView.findViewById(R.id.language)).setText(item.getLanguage());
			return convertView;
		}
	}
}
