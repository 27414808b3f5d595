/*
 * Shows a paged list of songs fetched as JSON from a host at the stored IP address on port 2007,
 * and lets the user act on each song by sending text commands through UdpHelper. onCreate reads
 * the intent extras, installs an empty adapter and the pull, tap and long-press handlers, then
 * calls starNameList for page 0. Pulling at the list end raises curPage and calls it again. Long
 * presses and a row's more button store the chosen song's id, serial number and actor in fields
 * before showing a bottom popup, and the popup listeners read those fields to build their
 * commands. The singer option asks for the song's media detail and opens OnestarActivity for each
 * actor returned.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;
import com.syrilor.KBar.window.NumberTwelveWindow;
import com.syrilor.KBar.window.NumberWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneNumberActivity extends BaseActivity {
	private PullToRefreshListView list_club_member;
	/**
	 * Zero-based page index sent with each list request. A pull raises it before the request, and
	 * it is stepped back when a later page comes back empty or the request fails with a status
	 * other than 503 or 200.
	 */
	private int curPage = 0;
	/**
	 * id, serial_no and star_name hold the song last chosen for a popup. The popup listeners read
	 * these fields instead of the item, so they describe whichever row opened the popup most
	 * recently.
	 */
	String module,id,numbername,star_name;
	String key;
	String type,starid,serial_no;
	Toast toast=null;
	/**
	 * Running row number given to each parsed song, starting at 1 and rising by one per song in
	 * load order. With pages of 15, the first page gets 1 to 15 and the second 16 to 30.
	 */
	int number = 1;
	/**
	 * Only one of these two popups is built per long press or more click, chosen by the box
	 * identity string held in IHDApplication.
	 */
	NumberWindow menuWindow;
	NumberTwelveWindow menuTwelveWindows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onenumber);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		numbername = intent.getStringExtra("name");
		module = intent.getStringExtra("module");
		type = intent.getStringExtra("type");
		key = intent.getStringExtra("key");
		TextView textview_starname = (TextView)findViewById(R.id.onestarname);
		textview_starname.setText(numbername);
		list_club_member = (PullToRefreshListView) findViewById(R.id.list_club_member);
		// Starts with an empty list that starNameList fills. The resource id passed is not used
		// for rows, because getView inflates row_musicnumber itself.
		UserListAdapter adapter = new UserListAdapter(this,1,new ArrayList<Item>());
		list_club_member.setAdapter(adapter);
		// Only pulling at the end is enabled, so a pull normally takes the else branch below and
		// loads the next page.
		list_club_member.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list_club_member.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull at the header restarts from page 0, which makes starNameList clear and
				// reload the list.
				if(refreshView.isHeaderShown()){
					curPage = 0;
					starNameList();
				}else{
					curPage++;
					starNameList();
				}
			}
		});
		list_club_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,android.view.View view, int position, long rowId){
				Item item = (Item)parent.getItemAtPosition(position);
				// Both branches send the same select command and differ only in the toast. A song
				// whose status is unexist is reported as queued for download.
				if(item.getStatus().equals("unexist"))
				{
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
					showMessageshort("已加入下载队列");
				}
				else
				{
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
					showMessageshort("点歌成功");	
				}
			}
		});
		list_club_member.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long rowId) {
				final Item item = (Item)parent.getItemAtPosition(position);
				// Songs with status normal get the action popup. Any other status gets only a
				// collect confirmation, and only on the two box families checked below.
				if(item.getStatus().equals("normal"))
				{			 		
					// Stores the song name and serial number, joined by three spaces, in the
					// shared application object before a popup opens.
					IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
					// Either of the first two API strings gives NumberWindow with select, insert,
					// collect and singer. Any other string, or a null box, gives
					// NumberTwelveWindow with select and insert only.
					if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO")))
					{
						menuWindow = new NumberWindow(OneNumberActivity.this, itemsOnClicks);
						menuWindow.showAtLocation(
								(View) OneNumberActivity.this.findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						id = item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}
					else if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C")))
					{
						menuWindow = new NumberWindow(OneNumberActivity.this, itemsOnClicks);
						menuWindow.showAtLocation(
								(View) OneNumberActivity.this.findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						id = item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}
					else
					{
						menuTwelveWindows = new NumberTwelveWindow(OneNumberActivity.this, itemsOnClicktwelve);
						menuTwelveWindows.showAtLocation(
								(View) OneNumberActivity.this.findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						id = item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}
				}
				else{
					// On other boxes, long-pressing a non-normal song does nothing except consume
					// the press.
					if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO")))
					{
						new SweetAlertDialog(OneNumberActivity.this, SweetAlertDialog.NORMAL_TYPE)
						.setTitleText("歌曲收藏")
						.setContentText("您确定收藏《"+item.getName()+"》吗?")
						.setCancelText("再想想")
						.setConfirmText("我确定")
						.showCancelButton(true)
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								// The collect command is sent only on confirm; cancel just closes
								// the dialog.
								UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
								showMessageshort("收藏成功");
								sDialog.dismiss();
							}
						})
						.show();
					}
					else if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C")))
					{
						new SweetAlertDialog(OneNumberActivity.this, SweetAlertDialog.NORMAL_TYPE)
						.setTitleText("歌曲收藏")
						.setContentText("您确定收藏《"+item.getName()+"》吗?")
						.setCancelText("再想想")
						.setConfirmText("我确定")
						.showCancelButton(true)
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:" + item.getSerial_no() + " SONGID:" + item.getId());
								showMessageshort("收藏成功");
								sDialog.dismiss();
							}
						})
						.show();
					}
				}
				
				// Returning true consumes the long press, so no ordinary tap command is sent as
				// well.
				return true;
			}
		});
		// First load, with curPage still 0.
		starNameList();
	}
	/**
	 * Builds the request from type, fetches 15 songs per page, parses the data array into Items,
	 * then replaces or extends the adapter contents. For example, type media, module 7 and curPage
	 * 2 give getrankdetail?type=5&page=2&size=15&rt=0&id=7. A type that is neither value leaves
	 * url null.
	 */
	private void starNameList() {
		String ip = IHDApplication.getInstance().getIpurl();
		String url=null;
		if(type.equals("media")){
			url = "http://"+ip+":2007/getrankdetail?type=5&page=" + curPage + "&size=" + 15 + "&rt=0&id="+module;
		} else if (type.equals("search-media") ) {
			url = "http://"+ip+":2007/mediasearch?type=5&page=" + curPage + "&size=" + 15 + "&rt=0&media_type="+key;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A response without a data array throws here. The catch below then closes the
					// indicator and leaves the list as it was.
					JSONArray jsonArray = response.getJSONArray("data");
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						Item item = new Item();
						// Every field is read through IHDUtils.getJsonString, so each Item holds
						// strings exactly as that helper returns them.
						item.setId(IHDUtils.getJsonString(jsonItem, "id"));
						item.setName(IHDUtils.getJsonString(jsonItem, "name"));
						item.setActor(IHDUtils.getJsonString(jsonItem, "actor"));
						item.setLanguage(IHDUtils.getJsonString(jsonItem,"language"));
						item.setCharge(IHDUtils.getJsonString(jsonItem,"charge"));
						item.setStatus(IHDUtils.getJsonString(jsonItem, "status"));
						item.setSerial_no(IHDUtils.getJsonString(jsonItem, "serial_no"));
						item.setNumber(number);
						tmpList.add(item);
						number++;
					}
					// The pull-to-refresh ListView wraps the adapter in a HeaderViewListAdapter,
					// so the UserListAdapter has to be unwrapped before rows can be added.
					HeaderViewListAdapter had = (HeaderViewListAdapter) (list_club_member.getRefreshableView()).getAdapter();
					UserListAdapter listAdapter = (UserListAdapter) had.getWrappedAdapter();

					// Page 0 replaces the contents, and later pages append. An empty later page
					// steps curPage back, so after an empty page 3 it becomes 2 and the next pull
					// asks for page 3 again.
					if (curPage <= 0) {
						curPage = 0;
						listAdapter.clear();
						if (tmpList.size() > 0) {
							for (int i = 0; i < tmpList.size(); i++) {
								listAdapter.add(tmpList.get(i));
							}
							listAdapter.notifyDataSetChanged();
						}
						
					} else if (curPage > 0) {
						if (tmpList.size() != 0) {
							for (int i = 0; i < tmpList.size(); i++) {
								listAdapter.add(tmpList.get(i));
							}
							listAdapter.notifyDataSetChanged();
						} else {
							curPage--;
							IHDUtils.showMessage("已经到底了");
						}
					}
					// After a header refresh, the label shows the current time as HH:mm and paging
					// restarts from 0.
					if (list_club_member.isHeaderShown()) {
						DateFormat df = new SimpleDateFormat("HH:mm");
						list_club_member.setLastUpdatedLabel(getString(R.string.app_list_header_refresh_last_update, df.format(new Date())));
						curPage = 0;
					}
					// The indicator must be closed on every path, or the list stays in its
					// refreshing state.
					list_club_member.onRefreshComplete();
					
				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A 503 or 200 failure is shown as the end of the list; any other status shows a
				// network error and steps back the page a pull asked for. Both close the indicator.
				if(statusCode == 503)
				{
					list_club_member.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				}
				else if(statusCode == 200) {
					list_club_member.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				}
				else {
					if(curPage > 0){
						curPage--;
					}
					list_club_member.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}
			}

			// The same handling as above, for failures whose body was not parsed as JSON.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(statusCode == 503)
				{
					list_club_member.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				}
				else if(statusCode == 200) {
					list_club_member.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				}
				else {
					if(curPage > 0){
						curPage--;
					}
					list_club_member.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	/**
	 * Listener for NumberWindow. Each command uses the id and serial_no fields set when the popup
	 * opened: 029 selects, 002 inserts and 003 collects. Each branch closes the popup after
	 * showing its toast.
	 */
	private OnClickListener itemsOnClicks = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
				showMessageshort("点歌成功");
				menuWindow.dismiss();
				break;
			case R.id.chage:
				UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:" + serial_no + " SONGID:" +id);
				showMessageshort("插歌成功");
				menuWindow.dismiss();
				break;
			case R.id.shoucang:
				UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:" + serial_no + " SONGID:" +id);
				showMessageshort("收藏成功");
				menuWindow.dismiss();
				break;
			// Closes the popup, then looks up the singer by the stored song id. There is no break
			// here, but default only breaks, so falling through has no effect.
			case R.id.geshou:
				menuWindow.dismiss();
				staroneList(id);
			default:
				break;
			}
		}
	};
	/**
	 * Listener for NumberTwelveWindow, which handles only select and insert. Any other view id
	 * leaves the popup open.
	 */
	private OnClickListener itemsOnClicktwelve = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
				showMessageshort("点歌成功");
				menuTwelveWindows.dismiss();
				break;
			case R.id.chage:
				UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:" + serial_no + " SONGID:" +id);
				showMessageshort("插歌成功");
				menuTwelveWindows.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 查询歌手信息
	 * */
	private void staroneList(String id) {
		// Asks for the song's media detail with type=1 and reads its actor array. One
		// OnestarActivity is started per entry, each given star_name, which is the actor string of
		// the chosen song, and that entry's own id. Both failure handlers are empty, so an error
		// shows nothing.
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://"+ip+":2007/getmediadetail?type=1&id="+id;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("actor");
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						starid = IHDUtils.getJsonString(jsonItem,"id");
						Intent stardetail = new Intent(OneNumberActivity.this, OnestarActivity.class);
						stardetail.putExtra("starname", star_name);
						stardetail.putExtra("id", starid);

						// A song with several actors starts several activities in a row, and the
						// last one started ends up on top.
						startActivity(stardetail);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
		});
	}
	/**
	 * Reuses a single Toast, so messages sent in quick succession replace the text on screen
	 * instead of queuing one after another.
	 */
	public void showMessageshort(String message){  

		if(IHDApplication.applicationContext!=null&&message!=null&&message.length()>0){
			if(toast==null){
				toast = Toast.makeText(IHDApplication.applicationContext, message, Toast.LENGTH_SHORT); 
			}else{
				toast.setText(message);
			}
		}
		toast.setGravity(Gravity.CENTER, 0 , 0);
		toast.show(); 
	} 

	/**
	 * Binds each Item to a row showing its rank number, name, actor and language, a download or
	 * more button, and a vip marker.
	 */
	public class UserListAdapter extends ArrayAdapter<Item> {
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		private LayoutInflater inflater;
		public UserListAdapter(Context context, int textViewResourceId,List<Item> objects) {
			super(context, textViewResourceId,objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			MusciViewHolder holder;
			// View-holder reuse: new rows cache their child views in a tag, and recycled rows read
			// that tag back instead of calling findViewById again.
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_musicnumber, parent, false);
				holder = new MusciViewHolder();
				holder.musicname = (TextView) view.findViewById(R.id.musicname);
				holder.star = (TextView) view.findViewById(R.id.star);
				holder.language = (TextView) view.findViewById(R.id.language);
				holder.more = (RelativeLayout) view.findViewById(R.id.more);
				holder.download = (RelativeLayout) view.findViewById(R.id.download);
				holder.number = (TextView)view.findViewById(R.id.number);
				holder.numbergray = (TextView)view.findViewById(R.id.numbergray);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (MusciViewHolder) view.getTag();
			}
			final Item item = getItem(position);
			String numberstr = String.valueOf(item.getNumber());
			// Ranks 1, 2 and 3 use the number view, and every other rank uses numbergray. For
			// example, 3 goes to number and 4 goes to numbergray. Both visibilities are set each
			// time because a recycled row keeps whatever its previous item set.
			if(numberstr.equals("1")|numberstr.equals("2")|numberstr.equals("3"))
			{
				holder.number.setText(numberstr);
				holder.numbergray.setVisibility(View.GONE);
				holder.number.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.numbergray.setText(numberstr);
				holder.number.setVisibility(View.GONE);
				holder.numbergray.setVisibility(View.VISIBLE);
			}
			// Songs marked unexist get a different text colour and a download button. All others
			// get the more button.
			if (item.getStatus().equals("unexist")) {
				holder.musicname.setText(item.getName());
				holder.musicname.setTextColor(getResources().getColor(R.color.text_list_item_text));
				holder.download.setVisibility(View.VISIBLE);
				holder.more.setVisibility(View.GONE);
			} else {
				holder.musicname.setText(item.getName());
				holder.musicname.setTextColor(getResources().getColor(R.color.main_top));
				holder.more.setVisibility(View.VISIBLE);
				holder.download.setVisibility(View.GONE);
			}
			holder.star.setText(item.getActor());
			holder.language.setText(item.getLanguage());
			// The listener is rebuilt on every bind so it captures this row's item rather than one
			// from an earlier use of the recycled view. The popup choice follows the same box
			// rules as the long press.
			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
					if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO")))
					{
						menuWindow = new NumberWindow(OneNumberActivity.this, itemsOnClicks);
						menuWindow.showAtLocation(
								(View) OneNumberActivity.this.findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						id = item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}
					else if(IHDApplication.getInstance().getBox()!=null&&(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C")))
					{
						menuWindow = new NumberWindow(OneNumberActivity.this, itemsOnClicks);
						menuWindow.showAtLocation(
								(View) OneNumberActivity.this.findViewById(R.id.main),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						id = item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}
					else
					{
						menuTwelveWindows = new NumberTwelveWindow(OneNumberActivity.this, itemsOnClicktwelve);
						menuTwelveWindows.showAtLocation((View) OneNumberActivity.this.findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						id = item.getId();
						serial_no = item.getSerial_no();
						star_name = item.getActor();
					}
				}
			});

			// Sends the same select command as tapping an unexist row. It also overwrites the
			// shared id and serial_no fields.
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					id=item.getId();
					serial_no = item.getSerial_no();
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
					showMessageshort("已加入下载队列");
				}
			});
			
			// Only charge equal to charge shows the vip marker. Both outcomes are set explicitly
			// because the row may be recycled.
			if(item.getCharge().equals("charge")){
				view.findViewById(R.id.vip).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.vip).setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Child views cached per row by getView so rebinding skips view lookups.
	 */
	public static class MusciViewHolder {
		TextView musicname;
		TextView star;
		TextView language;
		RelativeLayout more;
		RelativeLayout download;
		TextView number;
		TextView numbergray;
	}
	/**
	 * Closes this screen. Its public void signature with one View parameter matches what Android's
	 * layout onClick attribute requires.
	 */
	public void back(View v){
		finish();
	}
}
