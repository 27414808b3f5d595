/*
 * Lets the user choose one Item_house from the list passed in the intent as the main room and tick
 * any of the others as targets, then asks each of them to sync media over HTTP on port 2007. The
 * main room's IP is kept in main_ip and the other rooms are shown from tmpList2. The ticked
 * targets' IPs collect in tmpList_other, which the row checkboxes, the select-all box and the
 * start button all share. Picking another main room in the dialog rebuilds tmpList2 and clears
 * every tick. Start posts to the main IP first, and posts to the targets only after that request
 * succeeds.
 */
package com.syrilor.KBar.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.BaseActivity;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.domain.Item_house;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.IPv4Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SynchroActivity extends BaseActivity {
	Dialog dialog;
	CheckBox checkbox_quanxuan;

	ListView list_selected;
	static ListView list_other;

	private static HomepageListAdapter adapter;

	TextView textView_firsthousename;

	String main_ip;
	String other_ip;

	Toast toast = null;

	/**
	 * Every entry of tmpList except the current main one, in the same order; it backs list_other.
	 */
	List<Item_house> tmpList2;
	/**
	 * Every entry from the intent; index 0 is the main room until the dialog picks another.
	 */
	List<Item_house> tmpList = new ArrayList<Item_house>();
	/**
	 * IP strings of the ticked target rows; start is refused while this is empty.
	 */
	List<String> tmpList_other = new ArrayList<String>();

	/**
	 * 1 while select-all is on and 0 otherwise; getView reads it as each row is bound.
	 */
	int selectAllState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synchro);
		checkbox_quanxuan = (CheckBox) findViewById(R.id.checkbox_quanxuan);
		
		list_other = (ListView) findViewById(R.id.list_other);
		textView_firsthousename = (TextView) findViewById(R.id.textView_firsthousename);

		list_other.setFocusable(false);

		// The extra must hold at least one entry, because index 0 is read at once as the default
		// main room.
		tmpList = (List<Item_house>) getIntent().getSerializableExtra("item");
		// A room with no name is shown by its MAC.
		if(tmpList.get(0).getName() == null){
			textView_firsthousename.setText(tmpList.get(0).getMac());
		}else{
			textView_firsthousename.setText(tmpList.get(0).getName());
		}
		main_ip = tmpList.get(0).getIp();

		tmpList2 = new ArrayList<Item_house>();
		tmpList2.addAll(tmpList);
		// With entries A, B, C this leaves tmpList2 as B, C, so the main room is never offered as
		// a target.
		tmpList2.remove(0);
		
		selectAllState = 0;
		
		list_other.setAdapter(new HomepageListAdapter(SynchroActivity.this,
				1, tmpList2));
		// Called only here, so the list's height matches the row count at creation and it can show
		// every row without scrolling.
		setListViewHeightBasedOnChildren(list_other);

		Button selected = (Button) findViewById(R.id.selected);
		selected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				housedialog();
			}
		});
		// 全选
		checkbox_quanxuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkbox_quanxuan.isChecked()) {
					// selectAllState drives the adapter's getView. Every row bound while it is 1
					// is drawn ticked and its IP is added to tmpList_other once.
					selectAllState = 1;
					// Binding here in select-all mode fills tmpList_other. The clear below then
					// empties it, and the rebind after that fills it again.
					list_other.setAdapter(new HomepageListAdapter(SynchroActivity.this, 1, tmpList2));
				} else {
					// Unchecking only resets the mode; the clear and rebind below untick every
					// row.
					selectAllState = 0;
				}
				
				// The target list is cleared before the rebind, which ticks the rows from it.
				tmpList_other.clear();
				list_other.setAdapter(new HomepageListAdapter(SynchroActivity.this, 1,tmpList2));
			}
		});
		
		Button button_start = (Button) findViewById(R.id.button_start);
		button_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least one target must be ticked; the main room alone starts nothing.
				if (tmpList_other.size() > 0) {
					showMessageshort("开始同步");
					startSynch();
				} else {
					showMessageshort("请选择至少一台被同步的房台");
				}
			}
		});

	}

	public void startSynch() {
		// The main room is sent ip=0, while each target is sent the main IP, so the query tells a
		// target where to sync from.
		String url = "http://" + main_ip + ":2007/ktvroomsyncmedia?ip=0";

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Each IP in tmpList_other sends its own request.
					for (int i = 0; i < tmpList_other.size(); i++) {
						// The field is overwritten on each pass; startSynchother receives the
						// value as its own final parameter, which its failure message uses.
						other_ip = tmpList_other.get(i);
						startSynchother(other_ip);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure here stops the run, so no target receives a request.
				showMessageshort("操作失败");
			}
		});
	}

	public void startSynchother(final String other_ip) {
		// The main IP is sent as the number IPv4Util.ipStr2int gives for it, not as dotted text.
		String url = "http://" + other_ip + ":2007/ktvroomsyncmedia?ip="
				+ IPv4Util.ipStr2int(main_ip);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Success needs no further action; only a failure is reported.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The IP leads the message so the user can tell which target failed.
				showMessageshort(other_ip + "操作失败");
			}
		});
	}

	public void housedialog() {
		dialog = new Dialog(SynchroActivity.this, R.style.CommonDialog);
		dialog.setContentView(R.layout.dialog_synchro);

		int mScreenWidth = IHDUtils.getScreenWidth(SynchroActivity.this);
		IHDUtils.getScreenHeight(SynchroActivity.this);
		// The dialog spans the full screen width and is as tall as its content.
		dialog.getWindow().setLayout(mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		list_selected = (ListView) dialog.findViewById(R.id.list_selected);
		// This list includes the current main room, so any entry can become main.
		list_selected.setAdapter(new HomepageListAdapter2(SynchroActivity.this,
				1, tmpList));
		list_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Item_house item = (Item_house) parent.getItemAtPosition(position);
				if(item.getName() == null){
					textView_firsthousename.setText(item.getMac());
				}else{
					textView_firsthousename.setText(item.getName());
				}
				main_ip = item.getIp();

				tmpList2 = new ArrayList<Item_house>();
				tmpList2.addAll(tmpList);
				// The dialog adapter is bound to tmpList, so position indexes the same entry
				// there, and removing it leaves all the other rooms as targets.
				tmpList2.remove(position);

				// The old ticks belonged to the previous target set, so the selection starts empty
				// again.
				tmpList_other.clear();
				selectAllState = 0;
				list_other.setAdapter(new HomepageListAdapter(SynchroActivity.this,
						1, tmpList2));

				// setChecked is not a click, so the select-all click listener does not run here.
				checkbox_quanxuan.setChecked(false);
				dialog.dismiss();
			}

		});

		// Tapping outside closes the dialog and leaves the main room unchanged.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;
		// Stored in the static field adapter; a list with no adapter is left at its current
		// height.
		adapter = (HomepageListAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}

		// 动态设置ListView的高
		int totalHeight = 0;
		for (int index = 0; index < adapter.getCount(); index++) {
			// Each row is inflated fresh and measured unconstrained. Under select-all this getView
			// call also adds that row's IP to tmpList_other once.
			View listItem = adapter.getView(index, null, listView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows. For example, three rows of 60 px with 2 px dividers give
		// 180 + 2 × 2 = 184 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void showMessageshort(String message) {
		// One Toast is reused, so a new message replaces the text on screen rather than queueing
		// behind it; an empty message keeps the old text.
		if (IHDApplication.applicationContext != null && message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(IHDApplication.applicationContext, message, Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
			}
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void back(View v){
		finish();
	}
	public class HomepageListAdapter extends ArrayAdapter<Item_house> {

		private LayoutInflater inflater;

		public HomepageListAdapter(Context context, int textViewResourceId,
				List<Item_house> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder kept in a row's tag lets a recycled row skip findViewById.
			final MusciViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_synchro, parent, false);
				holder = new MusciViewHolder();
				holder.textView_housename = (TextView) convertView.findViewById(R.id.textView_housename);
				holder.checkbox_qg = (CheckBox) convertView.findViewById(R.id.checkbox_qg);
				convertView.setTag(holder);
			} else {
				holder = (MusciViewHolder) convertView.getTag();
			}
			final Item_house item = getItem(position);
			if (item.getName() == null) {
				holder.textView_housename.setText(item.getMac());
			} else {
				holder.textView_housename.setText(item.getName());
			}

			// A recycled row drops the listener of its earlier item before it is ticked for this one.
			holder.checkbox_qg.setOnCheckedChangeListener(null);
			// 全选时勾选并加入待同步列表
			if (selectAllState == 1) {
				holder.checkbox_qg.setChecked(true);
				if (!tmpList_other.contains(item.getIp())) {
					tmpList_other.add(item.getIp());
				}
			} else {
				// Outside select-all a row is ticked only if its IP is already a target, so ticks
				// survive rebinding and recycling.
				holder.checkbox_qg.setChecked(tmpList_other.contains(item.getIp()));
			}
			
			holder.checkbox_qg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The listener is removed during binding, so only a tick made by the user
						// reaches this line and adds the IP.
						tmpList_other.add(item.getIp());
					} else {
						// Each entry that is == to the item's IP is removed, and i steps back so
						// the entry that shifts into slot i is checked as well.
						for (int i = 0; i < tmpList_other.size(); i++) {
							if (tmpList_other.get(i) == item.getIp()) {
								tmpList_other.remove(i);
								i--;
							}
						}
						// Unticking any single row also ends select-all. The box's click listener
						// does not fire here, because setChecked is not a click.
						selectAllState = 0;
						checkbox_quanxuan.setChecked(false);
					}
				}
			});
			
			return convertView;
		}
	}

	public class HomepageListAdapter2 extends ArrayAdapter<Item_house> {

		private LayoutInflater inflater;

		public HomepageListAdapter2(Context context, int textViewResourceId,
				List<Item_house> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MusciViewHolder2 holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_synchromain, parent, false);
				holder = new MusciViewHolder2();
				holder.textView_housename2 = (TextView) convertView.findViewById(R.id.textView_housename2);
				convertView.setTag(holder);
			} else {
				holder = (MusciViewHolder2) convertView.getTag();
			}
			final Item_house item = getItem(position);
			if (item.getName() == null) {
				holder.textView_housename2.setText(item.getMac());
			} else {
				holder.textView_housename2.setText(item.getName());
			}
			return convertView;
		}
	}
	
	/**
	 * Row views for the target list, cached in the row's tag.
	 */
	public static class MusciViewHolder {
		TextView textView_housename;
		CheckBox checkbox_qg;
	}

	/**
	 * Row view for the dialog list, which has no checkbox.
	 */
	public static class MusciViewHolder2 {
		TextView textView_housename2;
	}
}
