/*
 * Shows the installed and latest software versions reported by the host at the application's IP on
 * port 2007, and lists that host's version notes. versionList runs once at creation and fills the
 * text and the list from the JSON reply. The update button appears only when the two versions
 * differ. Pressing it sends a UDP update command and shows a confirmation dialog at once, without
 * waiting for any reply.
 */
package com.syrilor.KBar.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.BaseActivity;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class VersionActivity extends BaseActivity {
	ListView list_version;
	TextView textView_new;
	Button updata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		list_version = (ListView) findViewById(R.id.list_version);
		textView_new = (TextView) findViewById(R.id.textView_new);
		updata = (Button) findViewById(R.id.updata);
		updata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The command goes out over UDP through UdpHelper; no answer is read before the
				// dialog opens.
				UdpHelper.send("ID:051 LKSETTING_UPDATESOFTFROMSERVER");
				SweetAlertDialog dialog = new SweetAlertDialog(VersionActivity.this);
				dialog.setTitleText("提示");
				dialog.setContentText("操作成功");
				dialog.setConfirmText("确定");
				dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).show();
			}
		});
		// The version data is fetched once, when the screen is created.
		versionList();
	}
	
	public void versionList() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://" + ip + ":2007/getversion?";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONObject data = response;
					String latest = IHDUtils.getJsonString(data, "latest");
					String current = IHDUtils.getJsonString(data, "current");
					// Any textual difference counts as a new version; the strings are not ordered,
					// so an older "latest" also shows the button.
					if(!current.equals(latest)){
						textView_new.setText("发现新版本 " + latest);
						updata.setVisibility(View.VISIBLE);
					}else{
						textView_new.setText("当前是最新版本");
						updata.setVisibility(View.GONE);
					}
					String version = IHDUtils.getJsonString(data,"content");
					// split takes a regex, so the pipe is escaped. For example, "fix A|fix B"
					// gives two rows, and an empty string gives one empty row.
					final String[] strings = version.split("\\|");

					List<Item> tmpList = new ArrayList<Item>();
					for (String string : strings) {
						Item item = new Item();
						item.setName(string);
						tmpList.add(item);
					}
					list_version.setAdapter(new HomepageListAdapter(VersionActivity.this, 1, tmpList));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// A 503 reply shows no error message; any other failure does.
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	
	public void back(View v){
		finish();
	}
	public class HomepageListAdapter extends ArrayAdapter<Item> {

		private LayoutInflater inflater;

		public HomepageListAdapter(Context context, int textViewResourceId,
				List<Item> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final MusciViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_version, parent, false);
				holder = new MusciViewHolder();
				holder.textView_about1 = (TextView) convertView.findViewById(R.id.textView_about1);
				convertView.setTag(holder);
			} else {
				holder = (MusciViewHolder) convertView.getTag();
			}
			final Item item = getItem(position);
			// Each note is shown after a music-note prefix.
			holder.textView_about1.setText("♪  "+item.getName());
			return convertView;
		}
	}
	
	/**
	 * Caches the row's text view in its tag so recycled rows skip findViewById.
	 */
	public static class MusciViewHolder {
		TextView textView_about1;
	}
}
