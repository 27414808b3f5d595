/*
 * Searches songs on a box reached over HTTP at the application's IP on port 2007, shows the
 * results 15 to a page in a pull-to-refresh list, and sends song commands to the box over UDP. The
 * search button resets curPage and fires both fetch methods. A pull-down reloads page 0 and a
 * pull-up asks for the next page, and both fetches read the shared fields search_name and curPage
 * before rebuilding or extending the same adapter. A long-press or a row's "more" area opens a
 * MusicWindow and stores the picked song in id, serial_no and star_name, which itemsOnClick reads
 * later, so those fields must be set before the window's buttons are used. collect opens a keypad
 * dialog that builds an account number of up to 11 digits and offers confirmation only from 7
 * digits.
 */
package com.syrilor.KBar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;
import com.syrilor.KBar.window.MusicWindow;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	private PullToRefreshListView list_club_member;
	LinearLayout linearLayout_nodata;
	TextView textview_nodata;
	EditText edittext_search;
	ImageButton imagebutton_search;

	UserListAdapter listAdapter;
	/**
	 * Zero-based page number sent as the page parameter. Search, pull-down and delete reset it to
	 * 0, and a pull-up raises it by one. It is stepped back when a later page comes back empty or,
	 * in searchlist1, when the request fails.
	 */
	private int curPage = 0;
	MusicWindow menuWindow;
	/**
	 * id, serial_no and star_name hold the song last picked through a long-press or a row's
	 * buttons, and itemsOnClick and staroneList read them. search_name is set only by the search
	 * button, so a pull before any search runs with it still null.
	 */
	String id, star_name, serial_no,starid,search_name;
	/**
	 * Created on first use and then reused, so a new message replaces the text of the visible
	 * toast instead of queueing another one.
	 */
	Toast toast = null;

	/**
	 * Digits typed in the collect dialog. Each time the dialog opens, this is overwritten with the
	 * stored account or with an empty string.
	 */
	private String pwdStr = "";
	/**
	 * Kept as a field because every keypad listener in collect shows or hides it as pwdStr grows
	 * or shrinks.
	 */
	Button button_sure;
	/**
	 * Last digit pressed. It is appended to pwdStr by string concatenation, so 0 adds the
	 * character '0'.
	 */
	int value;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		linearLayout_nodata = (LinearLayout) this.findViewById(R.id.linearLayout_nodata);
		textview_nodata = (TextView) this.findViewById(R.id.textview_nodata);
		edittext_search = (EditText) this.findViewById(R.id.edittext_search);
		Button search = (Button) this.findViewById(R.id.search);
		imagebutton_search = (ImageButton) this.findViewById(R.id.image_search);
		// Clearing the text fires afterTextChanged below, which hides this clear button again.
		imagebutton_search.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				edittext_search.setText("");
			}
		});
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// Trimmed once here. Both fetches read this field, and later pulls reuse it until
				// the next search.
				search_name = edittext_search.getText().toString().trim();
				curPage = 0;
				searchlist();
				// Both methods request page 0 and clear the adapter before adding rows, so the
				// list ends up with one set of results. Only searchlist switches the no-data panel
				// on or off.
				searchlist1();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can be null when no view holds focus, and the keyboard is then
				// left alone.
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		edittext_search.addTextChangedListener(new TextWatcher() {
			// 编辑框的内容改变的时候会执行该方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, so the clear button stays hidden for it.
				if (!(edittext_search.getText().toString().trim().equals(""))) {
					imagebutton_search.setVisibility(View.VISIBLE);

				} else {
					imagebutton_search.setVisibility(View.GONE);
				}
			}
		});

		list_club_member = (PullToRefreshListView) findViewById(R.id.list_club_member);
		// The list starts empty and is filled later through the wrapped adapter in the fetch
		// callbacks. The resource id 1 is not used for rows, because getView inflates row_music
		// itself.
		UserListAdapter adapter = new UserListAdapter(this, 1, new ArrayList<Item>());
		list_club_member.setAdapter(adapter);
		// BOTH enables pull-down and pull-up, and onRefresh tells them apart by checking whether
		// the header is shown.
		list_club_member.setMode(Mode.BOTH);
		list_club_member.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				if (refreshView.isHeaderShown()) {
					curPage = 0;
					searchlist1();
				} else {
					// 加载更多
					curPage++;
					searchlist1();
				}
			}
		});
		list_club_member.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the list, so the header row added by the
				// pull-to-refresh list is taken into account. Both branches send the same select
				// command, and only the toast text depends on the status.
				Item item2 = (Item) parent.getItemAtPosition(position);
				if (item2.getStatus().equals("unexist")) {
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + item2.getSerial_no() + " SONGID:" + item2.getId());
					showMessageshort("已加入下载队列");
				} else {
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + item2.getSerial_no() + " SONGID:" + item2.getId());
					showMessageshort("点歌成功");
				}
			}
		});
		list_club_member.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Item item2 = (Item) parent.getItemAtPosition(position);
				// The menu opens only for rows whose status is "normal". Returning true consumes
				// the long press for every row, so a normal click does not follow it.
				if (item2.getStatus().equals("normal")) {
					IHDApplication.getInstance().setMusic(item2.getName() + "   " + item2.getSerial_no());
					menuWindow = new MusicWindow(SearchActivity.this, itemsOnClick);
					// 显示窗口
					menuWindow.showAtLocation((View) SearchActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
					// Saved right after the window is shown. The window's buttons read these
					// fields only when they are pressed later.
					SearchActivity.this.id = item2.getId();
					SearchActivity.this.serial_no=item2.getSerial_no();
					star_name =item2.getActor();
				}
				return true;
			}
		});
	}

	public void searchlist() {
		// The request asks for type 5, page curPage and 15 rows. A null search_name becomes the
		// text "null" through String.valueOf.
		String ip = IHDApplication.getInstance().getIpurl();
		AsyncHttpClient client = new AsyncHttpClient();
		try {
			// The name is URL-encoded, so spaces, '&' and other characters reach the box as typed.
			String url = "http://" + ip + ":2007/mediasearch?type=5&page=" + curPage + "&size=15&name=" + URLEncoder.encode(String.valueOf(search_name), "UTF-8");
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						JSONArray jsonArray = response.getJSONArray("data");
						// Because curPage is reset to 0 before every call of this method, an empty
						// array means the search matched nothing. The no-data panel then shows the
						// typed name and the list is hidden.
						if (jsonArray.length() == 0) {
							textview_nodata.setText("未搜索到包含名称为 “" + search_name + "” 的数据");
							linearLayout_nodata.setVisibility(View.VISIBLE);
							list_club_member.setVisibility(View.GONE);
						} else {
							linearLayout_nodata.setVisibility(View.GONE);
							list_club_member.setVisibility(View.VISIBLE);
						}
						// Each element is mapped to an Item from the seven keys id, name, actor,
						// language, charge, status and serial_no, all read with getJsonString.
						List<Item> tmpList = new ArrayList<Item>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item1 = jsonArray.getJSONObject(i);
							Item item = new Item();
							item.setId(IHDUtils.getJsonString(item1, "id"));
							item.setName(IHDUtils.getJsonString(item1, "name"));
							item.setActor(IHDUtils.getJsonString(item1, "actor"));
							item.setLanguage(IHDUtils.getJsonString(item1, "language"));
							item.setCharge(IHDUtils.getJsonString(item1, "charge"));
							item.setStatus(IHDUtils.getJsonString(item1, "status"));
							item.setSerial_no(IHDUtils.getJsonString(item1, "serial_no"));
							tmpList.add(item);
						}
						// The refreshable ListView hands back its adapter wrapped in a
						// HeaderViewListAdapter, so the UserListAdapter set in onCreate is
						// unwrapped here.
						HeaderViewListAdapter had = (HeaderViewListAdapter) list_club_member.getRefreshableView().getAdapter();
						listAdapter = (UserListAdapter) had.getWrappedAdapter();
						// Page 0 replaces all rows. A later page is appended. An empty later page
						// steps curPage back: for example, at page 2 with no rows curPage returns
						// to 1, the bottom message appears, and the next pull-up asks for page 2
						// again.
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
							if (tmpList.size() == 0) {
								curPage--;
								IHDUtils.showMessage("已经到底了");
							} else {
								for (int i = 0; i < tmpList.size(); i++) {
									listAdapter.add(tmpList.get(i));
								}
								listAdapter.notifyDataSetChanged();
							}
						}

						// A shown header means a pull-down refresh. The label gets the current
						// time as HH:mm and paging restarts from 0.
						if (list_club_member.isHeaderShown()) {
							DateFormat df = new SimpleDateFormat("HH:mm");
							list_club_member.setLastUpdatedLabel(getString(R.string.app_list_header_refresh_last_update, df.format(new Date())));
							curPage = 0;
						}
						// This is called on both the success path and the JSON error path, so the
						// pull indicator stops either way.
						list_club_member.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
						list_club_member.onRefreshComplete();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// Only status 503 switches to the no-data panel, and any other failure leaves
					// the list unchanged. The String-body overload below does the same for
					// non-JSON error replies.
					if (statusCode == 503) {
						list_club_member.setVisibility(View.GONE);
						textview_nodata.setText("未搜索到包含名称为 “" + search_name + "” 的数据");
						linearLayout_nodata.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (statusCode == 503) {
						list_club_member.setVisibility(View.GONE);
						textview_nodata.setText("未搜索到包含名称为 “" + search_name + "” 的数据");
						linearLayout_nodata.setVisibility(View.VISIBLE);
					}
				}

			});
		} catch (Exception e) {
			// This catch covers an error from URLEncoder.encode or from issuing the request. It
			// does not run for failures reported later through the callbacks.
			e.printStackTrace();
			list_club_member.setVisibility(View.GONE);
			textview_nodata.setText("未搜索到包含名称为 “" + search_name + "” 的数据");
			linearLayout_nodata.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Same paging logic as searchlist, but it never touches the no-data panel. A failed request
	 * only ends the refresh and gives back the page a pull-up asked for; an exception thrown while
	 * issuing the request shows the no-data panel.
	 */
	public void searchlist1() {
		String ip = IHDApplication.getInstance().getIpurl();
		AsyncHttpClient client = new AsyncHttpClient();
		try {
			String url = "http://" + ip + ":2007/mediasearch?type=5&page=" + curPage + "&size=15&name=" + URLEncoder.encode(String.valueOf(search_name), "UTF-8");
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						JSONArray jsonArray = response.getJSONArray("data");
						List<Item> tmpList = new ArrayList<Item>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item1 = jsonArray.getJSONObject(i);
							Item item = new Item();
							item.setId(IHDUtils.getJsonString(item1, "id"));
							item.setName(IHDUtils.getJsonString(item1, "name"));
							item.setActor(IHDUtils.getJsonString(item1, "actor"));
							item.setLanguage(IHDUtils.getJsonString(item1, "language"));
							item.setCharge(IHDUtils.getJsonString(item1, "charge"));
							item.setStatus(IHDUtils.getJsonString(item1, "status"));
							item.setSerial_no(IHDUtils.getJsonString(item1, "serial_no"));
							tmpList.add(item);
						}
						HeaderViewListAdapter had = (HeaderViewListAdapter) list_club_member.getRefreshableView().getAdapter();
						listAdapter = (UserListAdapter) had.getWrappedAdapter();
						// The paging rules are the same as in searchlist: page 0 replaces the
						// rows, and a later page appends them or steps curPage back when it is
						// empty.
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
							if (tmpList.size() == 0) {
								curPage--;
								IHDUtils.showMessage("已经到底了");
							} else {
								for (int i = 0; i < tmpList.size(); i++) {
									listAdapter.add(tmpList.get(i));
								}
								listAdapter.notifyDataSetChanged();
							}
						}

						if (list_club_member.isHeaderShown()) {
							DateFormat df = new SimpleDateFormat("HH:mm");
							list_club_member.setLastUpdatedLabel(getString(R.string.app_list_header_refresh_last_update, df.format(new Date())));
							curPage = 0;
						}
						list_club_member.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
						list_club_member.onRefreshComplete();
					}

				}

				// A failure shows nothing, but the refresh ends and a pull-up's page is given back.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (curPage > 0) {
						curPage--;
					}
					list_club_member.onRefreshComplete();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					if (curPage > 0) {
						curPage--;
					}
					list_club_member.onRefreshComplete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			list_club_member.setVisibility(View.GONE);
			textview_nodata.setText("未搜索到包含名称为 “" + search_name + "” 的数据");
			linearLayout_nodata.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Renders each Item with the row_music layout. Recycled row views keep a MusciViewHolder in
	 * their tag, so the child lookups happen once per view.
	 */
	public class UserListAdapter extends ArrayAdapter<Item> {
		private LayoutInflater inflater;
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public UserListAdapter(Context context, int textViewResourceId, List<Item> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusciViewHolder holder = null;
			// Inflation with parent and false takes the list's layout params without attaching the
			// view. The attaching is left to the list.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_music, parent, false);
				holder = new MusciViewHolder();
				holder.musicname = (TextView) convertView.findViewById(R.id.musicname);
				holder.star = (TextView) convertView.findViewById(R.id.star);
				holder.language = (TextView) convertView.findViewById(R.id.language);
				holder.more = (RelativeLayout) convertView.findViewById(R.id.more);
				holder.download = (RelativeLayout) convertView.findViewById(R.id.download);
				convertView.setTag(holder);
			} else {
				holder = (MusciViewHolder) convertView.getTag();
			}

			final Item item = getItem(position);
			// Rows with status "unexist" show the download button in one color and hide "more".
			// Every other status shows "more" in a second color and hides download.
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
			// Listeners are set again on every bind, because a recycled row would otherwise keep
			// the listener of the item it showed before. Each listener captures the final item of
			// this position.
			holder.more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					IHDApplication.getInstance().setMusic(item.getName() + "   " + item.getSerial_no());
					menuWindow = new MusicWindow(SearchActivity.this, itemsOnClick);
					// 显示窗口
					menuWindow.showAtLocation((View) SearchActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
					SearchActivity.this.id = item.getId();
					SearchActivity.this.serial_no=item.getSerial_no();
					star_name =item.getActor();
				}
			});
			// Stores the song in the shared fields and then sends the same select command that a
			// tap on the row sends.
			holder.download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SearchActivity.this.id = item.getId();
					SearchActivity.this.serial_no=item.getSerial_no();
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + SearchActivity.this.serial_no + " SONGID:" + SearchActivity.this.id);
					showMessageshort("已加入下载队列");
				}
			});

			// The vip badge is shown only when charge equals "charge". It is looked up through
			// findViewById on each bind, because the holder does not keep it.
			if (item.getCharge().equals("charge")) {
				convertView.findViewById(R.id.vip).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.vip).setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Static holder for the views of one row, stored as the row view's tag.
	 */
	public static class MusciViewHolder {
		TextView musicname, star, language;
		RelativeLayout more, download;
	}

	/**
	 * Handles the buttons of the MusicWindow by view id. Every case uses the id and serial_no
	 * saved when the window was opened, and dismisses through menuWindow, so the window must have
	 * been created first.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.diange:
				UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
				showMessageshort("点歌成功");
				menuWindow.dismiss();
				break;
			case R.id.chage:
				// The insert command uses message ID 002, while selecting a song uses ID 029.
				UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
				showMessageshort("插歌成功");
				menuWindow.dismiss();
				break;
			case R.id.shoucang:
				// The collect command is sent directly when the box string contains any of four
				// markers, or when the stored account has more than 6 characters. Otherwise
				// collect() opens the account dialog and the menu stays open.
				if (IHDApplication.getInstance().getBox() != null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS") || IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) {
					UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
					menuWindow.dismiss();
					showMessageshort("收藏成功");
				} else if (IHDApplication.getInstance().getBox() != null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS") || IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
					UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
					menuWindow.dismiss();
					showMessageshort("收藏成功");
				} else {
					if (IHDApplication.getInstance().getAccount() != null && IHDApplication.getInstance().getAccount().length() > 6) {
						UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id);
						menuWindow.dismiss();
						showMessageshort("收藏成功");
					} else {
						collect();
					}
				}
				break;
			case R.id.geshou:
				// The window is dismissed before the actor lookup, because staroneList opens a new
				// activity when its reply arrives.
				menuWindow.dismiss();
				staroneList(id);
				break;
			case R.id.shanchu:
				// The delete command is sent over UDP without waiting for any reply, and the
				// success toast below appears regardless of the outcome.
				UdpHelper.send("ID:004 LKDELETESONG SERIAL_NO:" + serial_no + " SONGID:" + id);
				// Reloads the list from page 0 after delete, replacing its rows.
				curPage = 0;
				searchlist();
				showMessageshort("操作成功");
				menuWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches song details with type 1 and reads their "actor" array. For each actor, it starts
	 * OnestarActivity with that actor's id and the star_name saved from the picked row, so a song
	 * with two actors opens two activities. Failures are ignored.
	 */
	private void staroneList(String id) {
			String ip = IHDApplication.getInstance().getIpurl();
			String url = "http://" + ip + ":2007/getmediadetail?type=1&id=" + id;
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						JSONArray jsonArray = response.getJSONArray("actor");
						List<Item> tmpList = new ArrayList<Item>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item1 = jsonArray.getJSONObject(i);
							// starid is overwritten on each pass, so after the loop it holds the
							// last actor's id.
							starid = IHDUtils.getJsonString(item1, "id");
							Intent intent = new Intent(SearchActivity.this, OnestarActivity.class);
							intent.putExtra("starname", star_name);
							intent.putExtra("id", starid);
							startActivity(intent);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}
			});
		
	}
	public void collect() {
		final Dialog dialogtime = new Dialog(SearchActivity.this, R.style.CommonDialog);
		dialogtime.setContentView(R.layout.dialog_addtime);
		int mScreenWidth = IHDUtils.getScreenWidth(SearchActivity.this);
		// The dialog takes four fifths of the screen width. On a 1080-pixel screen, width is 1080
		// - 216 = 864.
		int width = mScreenWidth-mScreenWidth/5;
		TextView text_dialogtitle = (TextView) dialogtime.findViewById(R.id.text_dialogtitle);
		text_dialogtitle.setText("收藏账号(7-11)数字");
		dialogtime.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		LinearLayout Layout_first=(LinearLayout) dialogtime.findViewById(R.id.Layout_first);
		LinearLayout Layout_second=(LinearLayout) dialogtime.findViewById(R.id.Layout_second);
		LinearLayout Layout_third=(LinearLayout) dialogtime.findViewById(R.id.Layout_third);
		LinearLayout Layout_fourth=(LinearLayout) dialogtime.findViewById(R.id.Layout_fourth);
		LinearLayout Layout_fifth=(LinearLayout) dialogtime.findViewById(R.id.Layout_fifth);
		LinearLayout Layout_sixth=(LinearLayout) dialogtime.findViewById(R.id.Layout_sixth);
		final TextView edittext_newtime=(TextView) dialogtime.findViewById(R.id.edittext_newtime);
		ImageView hline_zero=(ImageView)  dialogtime.findViewById(R.id.hline_zero);
		ImageView hline_one=(ImageView)  dialogtime.findViewById(R.id.hline_one);
		ImageView hline_two=(ImageView)  dialogtime.findViewById(R.id.hline_two);
		ImageView hline_three=(ImageView)  dialogtime.findViewById(R.id.hline_three);
		ImageView sline_zero1=(ImageView) dialogtime.findViewById(R.id.sline_zero1);
		LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1.getLayoutParams();  
		// The divider images and most keypad rows get width/4 as their height, which is 216 for
		// width 864.
		linearParams_sline_zero1.height = width/4;
		ImageView sline_zero2=(ImageView) dialogtime.findViewById(R.id.sline_zero2);
		LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams) sline_zero2.getLayoutParams();  
		linearParams_sline_zero2.height = width/4;
		ImageView sline_zero3=(ImageView) dialogtime.findViewById(R.id.sline_zero3);
		LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams) sline_zero3.getLayoutParams();  
		linearParams_sline_zero3.height = width/4;
		ImageView sline_zero4=(ImageView) dialogtime.findViewById(R.id.sline_zero4);
		LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams) sline_zero4.getLayoutParams();  
		linearParams_sline_zero4.height = width/4;
		ImageView sline_zero5=(ImageView) dialogtime.findViewById(R.id.sline_zero5);
		LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams) sline_zero5.getLayoutParams();  
		linearParams_sline_zero5.height = width/4;
		ImageView sline_zero6=(ImageView) dialogtime.findViewById(R.id.sline_zero6);
		LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams) sline_zero6.getLayoutParams();  
		linearParams_sline_zero6.height = width/4;
		ImageView sline_zero7=(ImageView) dialogtime.findViewById(R.id.sline_zero7);
		LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams) sline_zero7.getLayoutParams();  
		linearParams_sline_zero7.height = width/4;
		ImageView sline_zero8=(ImageView) dialogtime.findViewById(R.id.sline_zero8);
		LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams) sline_zero8.getLayoutParams();  
		linearParams_sline_zero8.height = width/4;

		LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams) Layout_first.getLayoutParams();  
		// The first row is shorter, at width/6, which is 144 for width 864.
		LayoutParams_first.height = width/6;
		LinearLayout.LayoutParams LayoutParams_second = (LinearLayout.LayoutParams) Layout_second.getLayoutParams();  
		LayoutParams_second.height = width/4;
		// The division happens before the multiplication: 864/3*2 gives 576, and for a width of
		// 1000 it gives 333*2 = 666.
		LayoutParams_second.width=width/3*2;
		LayoutParams_second.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_third = (LinearLayout.LayoutParams) Layout_third.getLayoutParams();  
		linearParams_third.height = width/4;
		LinearLayout.LayoutParams LayoutParams_fourth = (LinearLayout.LayoutParams) Layout_fourth.getLayoutParams();  
		LayoutParams_fourth.height = width/4;
		LinearLayout.LayoutParams linearParams_fifth = (LinearLayout.LayoutParams) Layout_fifth.getLayoutParams();  
		linearParams_fifth.height = width/4;
		LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams) Layout_sixth.getLayoutParams();  
		linearParams_sixth.height = width/4;
		
		LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams) hline_zero.getLayoutParams();  
		// The four horizontal lines span the full dialog width and are centered.
		linearParams_hline_zero.width = width;
		linearParams_hline_zero.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams) hline_one.getLayoutParams();  
		linearParams_hline_one.width = width;
		linearParams_hline_one.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams) hline_two.getLayoutParams();  
		linearParams_hline_two.width = width;
		linearParams_hline_two.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams) hline_three.getLayoutParams();  
		linearParams_hline_three.width = width;
		linearParams_hline_three.gravity = Gravity.CENTER;


	

		ImageButton img_back = (ImageButton) dialogtime.findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Backspace removes one digit when there is one, then applies the same 7-digit
				// rule to the confirm button.
				if (pwdStr.length() > 0) {				
					pwdStr = pwdStr.substring(0, pwdStr.length() - 1);
					edittext_newtime.setText(pwdStr);
				}
				if(pwdStr.length()>=7){
					button_sure.setVisibility(View.VISIBLE);
				
				}else{
					button_sure.setVisibility(View.INVISIBLE);
			
				}
			}
		});
		// Assigned after the backspace listener is registered, but before the dialog is shown, so
		// the field is set before any click can reach it.
		button_sure = (Button) dialogtime.findViewById(R.id.button_sure);
		button_sure.setVisibility(View.INVISIBLE);
		button_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The digits are sent to the box only. This method does not write them back to the
				// application's account.
				UdpHelper.send("ID:061 LKSETCOLLECTNUMBER NUMBER:" + pwdStr);
				dialogtime.dismiss();
				showMessageshort("收藏账号设置成功");
			}
		});
		Button button_one = (Button) dialogtime.findViewById(R.id.button_one);
		button_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Each digit is appended only while pwdStr has fewer than 11 characters. The
			    // confirm button appears from the 7th digit: for example, 6 digits keep it hidden
			    // and a 7th press shows it.
			    value = 1;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}

		});
		Button button_two = (Button) dialogtime.findViewById(R.id.button_two);
		button_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    value = 2;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_three = (Button) dialogtime.findViewById(R.id.button_three);
		button_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    value = 3;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_four = (Button) dialogtime.findViewById(R.id.button_four);
		button_four.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 4;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_five = (Button) dialogtime.findViewById(R.id.button_five);
		button_five.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				value = 5;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_six = (Button) dialogtime.findViewById(R.id.button_six);
		button_six.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    value = 6;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_seven = (Button) dialogtime.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    value = 7;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_eight = (Button) dialogtime.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    value = 8;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_nine = (Button) dialogtime.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    value = 9;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		Button button_zero = (Button) dialogtime.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    value = 0;
				if (pwdStr.length() < 11) {
					pwdStr = pwdStr + value;
				}
				    if(pwdStr.length()>=7){
				    	button_sure.setVisibility(View.VISIBLE);
				    }else{
				    	button_sure.setVisibility(View.INVISIBLE);
				    }
				edittext_newtime.setText(pwdStr);
			}
		});
		dialogtime.setCanceledOnTouchOutside(true);
		dialogtime.show();
		// The text is prefilled after show with the stored account. A stored value of 11 or more
		// characters takes no further digits until backspace shortens it.
		if(IHDApplication.getInstance().getAccount()!=null){
			pwdStr=IHDApplication.getInstance().getAccount();
			edittext_newtime.setText(pwdStr);
		}		
		else{
			pwdStr="";
			edittext_newtime.setText(pwdStr);
		}	
		// Sets the confirm button for the prefilled text, using the same 7-character threshold as
		// the keypad.
		if(pwdStr.length()>=7){
			button_sure.setVisibility(View.VISIBLE);
		}else{
			button_sure.setVisibility(View.INVISIBLE);
		}
	}
	public void showMessageshort(String message) {
		// Messages are suppressed when the box string contains either of two markers and the
		// current authority is 0. Otherwise a centered short toast is shown.
		if (IHDApplication.getInstance().getBox() != null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS") || IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C")) && IHDApplication.getInstance().getCurAuthority() == 0) {

		} else {
			// The toast is created once from the application context and then only has its text
			// replaced. Null or empty messages leave the existing toast unchanged.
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
	}

	public void back(View v) {
		// Hides the keyboard before finishing, and only when some view holds focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
		// Called right after finish so that the fade animations apply to leaving this activity.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
