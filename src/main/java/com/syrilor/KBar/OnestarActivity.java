/*
 * Lists one singer's songs through PageListActivity's paging and turns user actions into UDP
 * commands to the box. select and showMenu first copy the chosen song's id and serial number into
 * the shared fields id and serial_no. send builds every command from those two fields, so they
 * must be set before send runs. The menu window's buttons reuse the song last stored by showMenu,
 * and its delete button also reloads the list from the first page.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;
import com.syrilor.KBar.window.OnestarWindow;

/**
 * One singer's songs (extras "starname" and "id"), 15 a page. A tap selects a song; a long press
 * on a "normal" song, or its "more" button, opens OnestarWindow.
 */
public class OnestarActivity extends PageListActivity {
	/**
	 * starid comes from the "id" extra and goes into every page URL; id and serial_no hold the
	 * song that the next command refers to.
	 */
	String starid,id,serial_no;
	OnestarWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onenumber);
		starid = getIntent().getStringExtra("id");
		TextView textview_starname = (TextView)findViewById(R.id.onestarname);
		textview_starname.setText(getIntent().getStringExtra("starname"));
		initList(new UserListAdapter(this));
		list_club_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				select((Item)parent.getItemAtPosition(position));
			}
		});
		list_club_member.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				Item item = (Item)parent.getItemAtPosition(position);
				if(item.getStatus().equals("normal")){
					showMenu(item);
				}
				// Returning true consumes the long press even for songs that get no menu, so the
				// ordinary tap handler does not also select the song.
				return true;
			}
		});
	}
	@Override
	String url() {
		// For curPage 2 and starid "7" the query ends page=2&size=15&actor_id=7; PageListActivity
		// moves curPage as pages load.
		return "http://"+IHDApplication.getInstance().getIpurl()+":2007/mediasearch?type=5&page=" + curPage + "&size=15&actor_id="+starid;
	}
	private void select(Item item) {
		id = item.getId();
		serial_no = item.getSerial_no();
		// An "unexist" song is sent with the same select command but gets a different message.
		// PageListActivity sets status to "" rather than null when the key is absent, so equals
		// here cannot throw.
		send("ID:029 LKSELECTSONG", item.getStatus().equals("unexist") ? "已加入下载队列" : "点歌成功");
	}
	private void send(String command, String message) {
		// With serial_no "123" and id "45", the select command becomes "ID:029 LKSELECTSONG
		// SERIAL_NO:123 SONGID:45". The message shows right after sending, without waiting for any
		// reply from the box.
		UdpHelper.send(command + " SERIAL_NO:" + serial_no + " SONGID:" + id);
		IHDUtils.showMessage(message);
	}
	private void showMenu(Item item) {
		// The song's name and serial number, joined by three spaces, are stored in the application
		// before the window opens.
		IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
		id = item.getId();
		serial_no = item.getSerial_no();
		menuWindow = new OnestarWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				send("ID:029 LKSELECTSONG", "点歌成功");
				break;
			case R.id.chage:
				send("ID:002 LKINSERTSONG", "插歌成功");
				break;
			case R.id.shoucang:
				send("ID:003 LKCOLLECTSONG", "收藏成功");
				break;
			case R.id.shanchu:
				send("ID:004 LKDELETESONG", "操作成功");
				// After a delete the list restarts at page 0; clearing first keeps old rows from
				// mixing with the reloaded ones.
				curPage = 0;
				adapter.clear();
				pageList();
				break;
			default:
				// Any other view in the window returns here and leaves the window open.
				return;
			}
			menuWindow.dismiss();
		}
	};

	public class UserListAdapter extends ArrayAdapter<Item> {
		public UserListAdapter(Context context) {
			super(context, R.layout.row_music);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every color, visibility and listener below is set on each
			// call, not only when the row is first inflated.
			View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.row_music, parent, false);
			final Item item = getItem(position);
			boolean unexist = item.getStatus().equals("unexist");
			TextView musicname = (TextView) view.findViewById(R.id.musicname);
			musicname.setText(item.getName());
			musicname.setTextColor(getResources().getColor(unexist ? R.color.text_list_item_text : R.color.main_top));
			((TextView) view.findViewById(R.id.star)).setText(item.getActor());
			((TextView) view.findViewById(R.id.language)).setText(item.getLanguage());
			view.findViewById(R.id.vip).setVisibility(item.getCharge().equals("charge") ? View.VISIBLE : View.GONE);
			// download and more are shown in opposite cases: an unexist song offers only download,
			// which selects it, and any other song offers only more, which opens the menu.
			view.findViewById(R.id.download).setVisibility(unexist ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(item);
				}
			});
			view.findViewById(R.id.more).setVisibility(unexist ? View.GONE : View.VISIBLE);
			view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(item);
				}
			});
			return view;
		}
	}
}
