/*
 * Shows a paged list of songs fetched as JSON over HTTP from the host held by the application
 * object, and turns taps into UDP text commands. Pull-down reloads page 0 and pull-up asks for the
 * next page. curPage is the shared cursor: musicNameList reads it, while the refresh listener, the
 * response handlers and the delete action change it. A long press or a row's more button opens a
 * MusicWindow and stores that song's id, serial number and actor in fields, which itemsOnClick
 * reads later to build its commands. The collect dialog builds a numeric account string on an
 * on-screen keypad and offers to send it once it holds at least 7 digits.
 */
package com.syrilor.KBar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;
import com.syrilor.KBar.window.MusicWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberMusicActivity extends BaseActivity {

	
	/**
	 * The adapter set on this view ends up wrapped in a HeaderViewListAdapter, which is why
	 * musicNameList unwraps it before adding rows.
	 */
	private PullToRefreshListView list_club_member;
	/**
	 * A new window is created each time a row's menu is opened, and itemsOnClick dismisses
	 * whichever one is current.
	 */
	MusicWindow menuWindow; //自定义弹出框类
    /**
     * Song id of the row whose menu or download button was used last; itemsOnClick puts it in its
     * commands and passes it to staroneList.
     */
    String id;
    /**
     * Set from each actor entry of the detail response just before OnestarActivity is started.
     */
    String starid;
    String serial_no;
    /**
     * Actor of the selected row, sent to OnestarActivity as the starname extra.
     */
    String star_name;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membermusic);
		
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		list_club_member = (PullToRefreshListView) this.findViewById(R.id.list_club_member);
		// The list starts empty. getView is overridden and inflates row_music itself, so the
		// resource id given here is not used for list rows.
		UserListAdapter adapter = new UserListAdapter(this, 1, new ArrayList<Item>());
		list_club_member.setAdapter(adapter);
		// BOTH turns on pull-down (header) and pull-up (footer) refresh, and onRefresh tells them
		// apart with isHeaderShown.
		list_club_member.setMode(PullToRefreshBase.Mode.BOTH);
		list_club_member.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts again from page 0, so the response handler clears the list and
				// refills it.
				if(refreshView.isHeaderShown()){
					curPage=0;
					musicNameList();
				}else{
					// curPage moves ahead before the request is sent. If that page comes back
					// empty or the request fails, musicNameList steps it back so the next pull-up
					// asks for the same page again.
					curPage++;
					musicNameList();
				}
			}
		});
		
		
		list_club_member.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// getItemAtPosition goes through the header-wrapping adapter, so the position is
				// mapped to the song row before the cast.
				Item item = (Item) parent.getItemAtPosition(position);
				// Both branches send the same select command and differ only in the toast. For
				// example, id 12 and serial A1 give "ID:029 LKSELECTSONG SERIAL_NO:A1 SONGID:12".
				if(item.getStatus().equals("unexist")){
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+item.getSerial_no() +" SONGID:"+item.getId());
					showMessageshort("已加入下载队列");
				}else{
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+item.getSerial_no() +" SONGID:"+item.getId());
					showMessageshort("点歌成功");
				}
				
			}
			
		});
		
		list_club_member.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long idf) {
				
				Item item = (Item) parent.getItemAtPosition(position);
				// Only rows with status normal open the menu. Because true is returned for every
				// row, the long press is consumed and no item click follows it.
				if(item.getStatus().equals("normal")){
					// Puts the name and serial number, joined by three spaces, in the application
					// object before the window is built.
					IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
					//实例化自定义弹出框对象
					menuWindow = new MusicWindow(MemberMusicActivity.this, itemsOnClick);
					//显示窗口
					menuWindow.showAtLocation((View) MemberMusicActivity.this.findViewById(R.id.main), //设置layout在PopupWindow中显示的位置
							Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置窗口底部居中显示
					// These fields are only read when a menu button is clicked, so setting them
					// after the window is shown still has them in place in time.
					id = item.getId();
					serial_no = item.getSerial_no();
					star_name = item.getActor();
				}
				return true;
			}
		});
		
		// First load, using curPage 0.
		musicNameList();
	}
	
	
	/**
	 * Zero-based page index sent as the page parameter. It is shared by the refresh listener, the
	 * response handlers and the delete action.
	 */
	private int curPage = 0;
	private Handler handler=new Handler();
	/**
	 * A single Toast is reused by showMessageshort, so a new message replaces the text on screen
	 * instead of queuing another toast.
	 */
	Toast toast = null;
	/**
	 * Requests the page named by curPage, 15 songs at a time, and merges the result into the
	 * adapter: page 0 replaces the list and later pages are appended. The callbacks adjust curPage
	 * and always end the refresh indicator.
	 */
	private void musicNameList(){
		String ip = IHDApplication.getInstance().getIpurl();
		// The host comes from the application with port 2007. With curPage 3 the query carries
		// page=3 and size=15, so the rows returned are those after the first 45.
		String url = "http://"+ip+":2007/mediasearch?type=5&page="+curPage+"&size=15&charge=1";
		// A fresh client is built for every request.
		AsyncHttpClient client = new AsyncHttpClient(); 
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					// If the data key is missing, getJSONArray throws, and the catch only stops
					// the indicator, leaving the shown list unchanged.
					JSONArray jsonArray = response.getJSONArray("data");
					// Built fresh for each response, so rows from earlier pages are never added
					// twice.
					List<Item> tmpList = new ArrayList<Item>(); // List要在此初始化
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						Item item = new Item();
						item.setId(IHDUtils.getJsonString(jsonItem, "id"));
						item.setName(IHDUtils.getJsonString(jsonItem, "name"));
						item.setActor(IHDUtils.getJsonString(jsonItem, "actor"));
						item.setLanguage(IHDUtils.getJsonString(jsonItem, "language"));
						item.setCharge(IHDUtils.getJsonString(jsonItem, "charge"));
						item.setStatus(IHDUtils.getJsonString(jsonItem, "status"));
						item.setSerial_no(IHDUtils.getJsonString(jsonItem, "serial_no"));
						
						tmpList.add(item);
					}
					
			    	// The list view's adapter is the header wrapper, and getWrappedAdapter returns
			    	// the UserListAdapter set in onCreate.
			    	HeaderViewListAdapter had = (HeaderViewListAdapter) list_club_member.getRefreshableView().getAdapter();
		        	UserListAdapter listAdapter = (UserListAdapter) had.getWrappedAdapter();
		        	
		        	// Page 0 clears first, so an empty first page leaves the list empty rather
		        	// than keeping stale rows.
		        	if (curPage <= 0) {
		        		curPage = 0;
		        		listAdapter.clear(); // 清空之前的数据
		        		
		        		if (tmpList.size() > 0) {
			        		for (int i = 0; i < tmpList.size(); i++) {
			        			listAdapter.add(tmpList.get(i));
							}
			        		listAdapter.notifyDataSetChanged(); // 刷新列表
		        		}
					}else if(curPage > 0){
						// An empty later page steps the cursor back, so from 3 it returns to 2 and
						// the next pull-up asks for page 3 again.
						if(tmpList.size() != 0){
							for (int i = 0; i < tmpList.size(); i++) {
		        			listAdapter.add(tmpList.get(i));
		        			}
		        		listAdapter.notifyDataSetChanged(); // 刷新列表
						}else{
							curPage--;
							IHDUtils.showMessage("已经到底了");
						}
					}
		        	
		        	// When the header is showing, the last-updated label gets the current time as
		        	// HH:mm, for example 14:05, and the cursor is set to page 0 again.
		        	if (list_club_member.isHeaderShown()) {
		        		DateFormat df = new SimpleDateFormat("HH:mm");// 时间格式
						// 更新下拉刷新的最后更新时间
						list_club_member.setLastUpdatedLabel(getString(R.string.app_list_header_refresh_last_update, df.format(new Date())));
						curPage = 0;
		        	}
		        	// The indicator must be ended on every path, or the list stays in its
		        	// refreshing state.
		        	list_club_member.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					list_club_member.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A 503 is treated as the end of the list rather than a network error. Any other
				// failure gives back the page a pull-up asked for and stops the refresh indicator.
				if(statusCode==503){
					list_club_member.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				}else{
					// The guard keeps the cursor from going negative, so a failed pull-down at
					// page 0 stays at 0.
					if(curPage > 0){
						curPage--;
					}
					list_club_member.onRefreshComplete();
					IHDUtils.showNetErrorMessage();
				}
			}
			
			// This overload covers failures whose body parsed as JSON. Its logic matches the one
			// above, so a change to one should be copied to the other.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(statusCode==503){
					list_club_member.onRefreshComplete();
					IHDUtils.showMessage("已经到底了");
				}else{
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
	 * Digits typed in the collect dialog. It is a field so every keypad listener shares it, and it
	 * is reset from the stored account each time the dialog opens.
	 */
	private String pwdStr="";
	/**
	 * The last digit pressed; it is appended to pwdStr as its decimal text.
	 */
	int value;
	/**
	 * Kept as a field because every digit listener toggles it. It is assigned in collect before
	 * any of those listeners can run.
	 */
	Button button_sure;
	/**
	 * Fetches the detail of one song by id and reads its actor array. For each entry it stores the
	 * id in starid and starts OnestarActivity with star_name and that id. The failure handlers are
	 * empty, so a failed request shows nothing.
	 */
	private void staroneList(String id){
		
		String ip = IHDApplication.getInstance().getIpurl();
		String url = "http://"+ip+":2007/getmediadetail?type=1&id="+id;
		AsyncHttpClient client = new AsyncHttpClient(); 
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					JSONArray jsonArray = response.getJSONArray("actor");
					List<Item> tmpList = new ArrayList<Item>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);						
						starid = IHDUtils.getJsonString(jsonItem, "id");
						
						Intent intent = new Intent(MemberMusicActivity.this,OnestarActivity.class);
						intent.putExtra("starname", star_name);
						// The extra named id carries the actor's id, not the song id held in the
						// id field.
						intent.putExtra("id", starid);
						startActivity(intent);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
		});
	}
	
	//为弹出窗口实现监听类
			private View.OnClickListener itemsOnClick = new View.OnClickListener(){
	 
				// Dispatches on the id of the clicked menu button. Every command uses the id and
				// serial_no fields set when the menu was opened.
				public void onClick(View v) {
					switch (v.getId()) {
					// Sends the same select command that a plain tap on a row sends.
					case R.id.diange:
						UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+serial_no +" SONGID:"+id);		
						showMessageshort("点歌成功");
						menuWindow.dismiss();
						break;
					// Uses the insert command with ID:002, with the same serial and song id as the
					// select command.
					case R.id.chage:
						UdpHelper.send("ID:002 LKINSERTSONG SERIAL_NO:"+serial_no +" SONGID:"+id);		
						showMessageshort("插歌成功");	
						menuWindow.dismiss();
						break;
					// The collect command is sent straight away when the box string contains any
					// of the four listed markers, or when the stored account is longer than 6
					// characters. Otherwise collect opens the keypad so an account can be set, and
					// the song itself is not sent on that path.
					case R.id.shoucang:
						// Each part of the condition checks getBox for null before calling
						// contains on it.
						if(IHDApplication.getInstance().getBox()!=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))){
							UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:"+serial_no +" SONGID:"+id);	
							menuWindow.dismiss();
							showMessageshort("收藏成功");
						}else if(IHDApplication.getInstance().getBox()!=null && (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")||IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))){
							UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:"+serial_no +" SONGID:"+id);	
							menuWindow.dismiss();
							showMessageshort("收藏成功");
						}else{
							// More than 6 characters matches the dialog's rule that an account
							// needs at least 7 digits.
							if(IHDApplication.getInstance().getAccount()!=null && IHDApplication.getInstance().getAccount().length()>6){
								UdpHelper.send("ID:003 LKCOLLECTSONG SERIAL_NO:"+serial_no +" SONGID:"+id);	
								menuWindow.dismiss();
								showMessageshort("收藏成功");	
							}else
							collect();
						}
						break;
					// The menu is closed first, and then the detail request for the selected song
					// decides which singer screen opens.
					case R.id.geshou:
						menuWindow.dismiss();
						staroneList(id);			
						break;
					// After a delete the list is reloaded from page 0, so its rows replace what is
					// shown.
					case R.id.shanchu:
						// The UDP command and the reload request go out one after the other; the
						// reload does not wait for any reply from the box.
						UdpHelper.send("ID:004 LKDELETESONG SERIAL_NO:"+serial_no +" SONGID:"+id);		
						showMessageshort("操作成功");	
						menuWindow.dismiss();
						curPage=0;
						musicNameList();
						break;
					default:
						break;
					}
				}
			};
	
	
	/**
	 * Builds a keypad dialog whose sizes all come from the screen width. Digit buttons append to
	 * pwdStr, the back button removes the last digit, and the confirm button sends pwdStr. The
	 * confirm button is visible only while pwdStr has at least 7 characters.
	 */
	public void collect(){
		final Dialog dialogtime = new Dialog(this, R.style.CommonDialog);
		dialogtime.setContentView(R.layout.dialog_addtime);
		int mScreenWidth = IHDUtils.getScreenWidth(this);
		
		// The dialog takes four fifths of the screen. For a width of 1080 px this is 1080 - 216 =
		// 864.
		int width = mScreenWidth - mScreenWidth / 5;
		//标题
		final TextView text_dialogtitle = (TextView) dialogtime.findViewById(R.id.text_dialogtitle);

		// The title states the 7 to 11 digit range that the listeners enforce.
		text_dialogtitle.setText("收藏账号(7-11)数字");

		// The size is set on the dialog window before show is called.
		dialogtime.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		final LinearLayout Layout_first = (LinearLayout) dialogtime.findViewById(R.id.Layout_first);
		final LinearLayout Layout_second = (LinearLayout) dialogtime.findViewById(R.id.Layout_second);
		final LinearLayout Layout_third = (LinearLayout) dialogtime.findViewById(R.id.Layout_third);
		final LinearLayout Layout_fourth = (LinearLayout) dialogtime.findViewById(R.id.Layout_fourth);
		final LinearLayout Layout_fifth = (LinearLayout) dialogtime.findViewById(R.id.Layout_fifth);
		final LinearLayout Layout_sixth = (LinearLayout) dialogtime.findViewById(R.id.Layout_sixth);
		
		final TextView edittext_newtime = (TextView) dialogtime.findViewById(R.id.edittext_newtime);
		final ImageView hline_zero = (ImageView) dialogtime.findViewById(R.id.hline_zero);
		final ImageView hline_one = (ImageView) dialogtime.findViewById(R.id.hline_one);
		final ImageView hline_two = (ImageView) dialogtime.findViewById(R.id.hline_two);
		final ImageView hline_three = (ImageView) dialogtime.findViewById(R.id.hline_three);
		
		final ImageView sline_zero1 = (ImageView) dialogtime.findViewById(R.id.sline_zero1);
		// Each vertical separator gets the keypad row height, width / 4, which is 216 when the
		// width is 864.
		LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero1.height = (width) / 4;
		final ImageView sline_zero2 = (ImageView) dialogtime.findViewById(R.id.sline_zero2);
		LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams) sline_zero2.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero2.height = (width) / 4;
		
		final ImageView sline_zero3 = (ImageView) dialogtime.findViewById(R.id.sline_zero3);
		LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams) sline_zero3.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero3.height = (width) / 4;
		
		final ImageView sline_zero4 = (ImageView) dialogtime.findViewById(R.id.sline_zero4);
		LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams) sline_zero4.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero4.height = (width) / 4;
		final ImageView sline_zero5 = (ImageView) dialogtime.findViewById(R.id.sline_zero5);
		LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams) sline_zero5.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero5.height = (width) / 4;
		final ImageView sline_zero6 = (ImageView) dialogtime.findViewById(R.id.sline_zero6);
		LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams) sline_zero6.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero6.height = (width) / 4;
		final ImageView sline_zero7 = (ImageView) dialogtime.findViewById(R.id.sline_zero7);
		LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams) sline_zero7.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero7.height = (width) / 4;
		final ImageView sline_zero8 = (ImageView) dialogtime.findViewById(R.id.sline_zero8);
		LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams) sline_zero8.getLayoutParams();//取控件当前的布局参数
		linearParams_sline_zero8.height = (width) / 4;
		
		LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams) Layout_first.getLayoutParams();//取控件当前的布局参数
		// The first row is shorter than the others: width / 6, or 144 when the width is 864.
		LayoutParams_first.height = (width) / 6;
		
		LinearLayout.LayoutParams LayoutParams_second = (LinearLayout.LayoutParams) Layout_second.getLayoutParams();//取控件当前的布局参数
		LayoutParams_second.height = (width) / 4;
		// Integer division happens before the multiply. 864 / 3 * 2 gives 576, and a width of 1000
		// gives 333 * 2 = 666.
		LayoutParams_second.width = (width) / 3 * 2;
		LayoutParams_second.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_third = (LinearLayout.LayoutParams) Layout_third.getLayoutParams();//取控件当前的布局参数
		linearParams_third.height = (width) / 4;
		
		LinearLayout.LayoutParams LayoutParams_fourth = (LinearLayout.LayoutParams) Layout_fourth.getLayoutParams();//取控件当前的布局参数
		LayoutParams_fourth.height = (width) / 4;
		LinearLayout.LayoutParams linearParams_fifth = (LinearLayout.LayoutParams) Layout_fifth.getLayoutParams();//取控件当前的布局参数
		linearParams_fifth.height = (width) / 4;
		LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams) Layout_sixth.getLayoutParams();//取控件当前的布局参数
		linearParams_sixth.height = (width) / 4;
		
		LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams) hline_zero.getLayoutParams();//取控件当前的布局参数
		// Dividing by 1 leaves the full width, so each horizontal line spans the dialog.
		linearParams_hline_zero.width = width / 1;
		linearParams_hline_zero.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams) hline_one.getLayoutParams();//取控件当前的布局参数
		linearParams_hline_one.width = width / 1;
		linearParams_hline_one.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams) hline_two.getLayoutParams();//取控件当前的布局参数
		linearParams_hline_two.width = width / 1;
		linearParams_hline_two.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams) hline_three.getLayoutParams();//取控件当前的布局参数
		linearParams_hline_three.width = width / 1;
		linearParams_hline_three.gravity = Gravity.CENTER;
		//后退
		final ImageButton img_back = (ImageButton) dialogtime.findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) // 回退键
			{

				// Backspace removes the last character only when there is one, and then checks the
				// confirm button's visibility again.
				if (pwdStr.length() > 0)
				{
					pwdStr = pwdStr.substring(0, pwdStr.length() - 1);
					edittext_newtime.setText(pwdStr);
				}
				
				// The condition means length is 7 or more.
				if (!(pwdStr.length() < 7))
				{
					button_sure.setVisibility(View.VISIBLE);
				} else
				{
					button_sure.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
		//确认
		button_sure = (Button) dialogtime.findViewById(R.id.button_sure);
		// The button starts hidden. The end of collect checks its visibility again once pwdStr has
		// been set from the stored account.
		button_sure.setVisibility(View.INVISIBLE);
		button_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends pwdStr as it stands when pressed, then closes the dialog.
				UdpHelper.send("ID:061 LKSETCOLLECTNUMBER NUMBER:"+pwdStr);
				dialogtime.dismiss();
				showMessageshort("收藏账号设置成功");
			}
		});
		
		// A digit is appended only while pwdStr is shorter than 11, so 11 is the most the keypad
		// builds. For example, 123456 plus 7 becomes 1234567 and the confirm button appears. The
		// text is refreshed even when nothing was appended.
		Button button_one = (Button) dialogtime.findViewById(R.id.button_one);
		button_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 1;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		// Same pattern as button_one, appending 2.
		Button button_two = (Button) dialogtime.findViewById(R.id.button_two);
		button_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 2;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		
		Button button_three = (Button) dialogtime.findViewById(R.id.button_three);
		button_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 3;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		// Same pattern, appending 4. Every digit listener repeats the same length checks, so a
		// change to the 7 or 11 limits must be made in all of them.
		Button button_four = (Button) dialogtime.findViewById(R.id.button_four);
		button_four.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 4;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_five = (Button) dialogtime.findViewById(R.id.button_five);
		button_five.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 5;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_six = (Button) dialogtime.findViewById(R.id.button_six);
		button_six.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 6;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_seven = (Button) dialogtime.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 7;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_eight = (Button) dialogtime.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 8;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_nine = (Button) dialogtime.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 9;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		// The int 0 is concatenated as the text 0, so leading zeros are kept.
		Button button_zero = (Button) dialogtime.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				value = 0;
				if(pwdStr.length() < 11){
					pwdStr = pwdStr + value;
				}
				if(!(pwdStr.length()< 7)){
					button_sure.setVisibility(View.VISIBLE);
				}else{
					button_sure.setVisibility(View.INVISIBLE);
				}
				edittext_newtime.setText(pwdStr);
			}
		});
		
		// Tapping outside closes the dialog. pwdStr keeps what was typed until the next call to
		// collect sets it again.
		dialogtime.setCanceledOnTouchOutside(true);
		dialogtime.show();
		
		// pwdStr is set after show. If the stored account is already 11 or more characters long,
		// the digit buttons add nothing, but backspace still shortens it.
		if(IHDApplication.getInstance().getAccount()!=null){
			pwdStr = IHDApplication.getInstance().getAccount();
			edittext_newtime.setText(pwdStr);
		}else{
			pwdStr = "";
			edittext_newtime.setText(pwdStr);
		}
		
		if(!(pwdStr.length()< 7)){
			button_sure.setVisibility(View.VISIBLE);
		}else{
			button_sure.setVisibility(View.INVISIBLE);
		}
	}
	

	/**
	 * Creates the toast once with the application context, and later calls replace its text. When
	 * a toast already exists, a null or empty message shows its previous text again. Every call
	 * places the toast in the centre of the screen.
	 */
	public void showMessageshort(String message) {

		if (IHDApplication.applicationContext != null) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(IHDApplication.applicationContext,message, Toast.LENGTH_SHORT);
				} else {
					toast.setText(message);
				}
			}
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	/**
	 * Closes the activity. It takes a View so it can be used as a click handler.
	 */
	public void back(View v) {
		finish();
	}


	/**
	 * An inner class, so its row listeners can set the activity's id, serial_no, star_name and
	 * menuWindow fields.
	 */
	public class UserListAdapter extends ArrayAdapter<Item> {

		private LayoutInflater inflater;
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		public UserListAdapter(Context context, int textViewResourceId, List<Item> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);		
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {		
			final MusciViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, which avoids repeating the
			// findViewById lookups.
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
			
			// Both branches set the color and both buttons' visibility each time, because a
			// recycled row may still carry the state of the song it showed before.
			if(item.getStatus().equals("unexist")){
				holder.musicname.setText(item.getName());	
				holder.musicname.setTextColor(getResources().getColor(R.color.text_list_item_text));
				holder.download.setVisibility(View.VISIBLE);
				holder.more.setVisibility(View.GONE);
			}else{
				holder.musicname.setText(item.getName());	
				holder.musicname.setTextColor(getResources().getColor(R.color.main_top));
				holder.more.setVisibility(View.VISIBLE);
				holder.download.setVisibility(View.GONE);
			}
			holder.star.setText(item.getActor());			
			holder.language.setText(item.getLanguage());
			
			// The listeners are set again on every bind, so they capture the current item and not
			// the one the recycled view showed earlier.
			holder.more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
					menuWindow = new MusicWindow(MemberMusicActivity.this, itemsOnClick);
		            //显示窗口
					menuWindow.showAtLocation((View) MemberMusicActivity.this.findViewById(R.id.main), //设置layout在PopupWindow中显示的位置
		                     Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置窗口底部居中显示
					id = item.getId();
					serial_no = item.getSerial_no();
					star_name = item.getActor();
				}
			});
			
			// Sets id and serial_no but not star_name, then sends the same select command a plain
			// tap on the row sends.
			holder.download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					id = item.getId();
					serial_no = item.getSerial_no();
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+serial_no +" SONGID:"+id);
					showMessageshort("已加入下载队列");
				}
			});
			
			
			// The badge is looked up on each bind rather than kept in the holder. It is shown only
			// when the charge field equals charge.
			if(item.getCharge().equals("charge")){
				convertView.findViewById(R.id.vip).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.vip).setVisibility(View.GONE);
			}
			
		return convertView;	
		}	
	}
	
	/**
	 * A static class, so holders keep no reference to the activity. Its fields are filled once for
	 * each inflated row.
	 */
	public static class MusciViewHolder{			
		TextView musicname;
		TextView star;
		TextView language;
		
		RelativeLayout more;	
		RelativeLayout download;
	}

}
