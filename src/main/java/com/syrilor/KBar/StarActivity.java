/*
 * Shows the singer list with PageListActivity's paging and opens the song list of the tapped
 * singer. Only id and name matter in these Items: the adapter shows the name, and a tap passes
 * both as extras.
 */
package com.syrilor.KBar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrilor.KBar.domain.Item;

/**
 * Singers (id, name), 15 a page; a tap opens OnestarActivity with that singer's songs.
 */
public class StarActivity extends PageListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_star);
		initList(new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses simple_list_item_1, a single TextView, and
				// fills it with toString(); the name then replaces that text.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(getItem(position).getName());
				return view;
			}
		});
		list_club_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Item item = (Item)parent.getItemAtPosition(position);
				Intent stardetail = new Intent(StarActivity.this, OnestarActivity.class);
				stardetail.putExtra("starname", item.getName());
				stardetail.putExtra("id", item.getId());
				startActivity(stardetail);
			}
		});
	}
	@Override
	String url() {
		// curPage 0 asks for the first 15 singers, and PageListActivity raises it on each pull.
		return "http://"+IHDApplication.getInstance().getIpurl()+":2007/getactor?type=5&page=" + curPage + "&size=15";
	}
}
