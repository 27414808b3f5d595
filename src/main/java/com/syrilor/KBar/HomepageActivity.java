/*
 * Runs the home screen of a remote-control client for a networked song box: it finds the box on
 * the LAN, loads a banner carousel and a song list from the box's HTTP service on port 2007, and
 * sends song commands as UDP text through UdpHelper. onCreate wires the navigation buttons, then
 * calls insty() to open a multicast listener and fetchData() to send a discovery probe. When run()
 * receives a reply carrying the box banner, it stores the box type and IP in IHDApplication and
 * posts imageList(), musicList(), the send() heartbeat loop and the startListen() listener to the
 * main thread. Row taps and the MusicWindow popup share the selected song through the fields id,
 * serial_no and star_name. The favourites-account keypad dialogs share the field pwdStr.
 */
package com.syrilor.KBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.domain.Item;
import com.syrilor.KBar.imageviewpager.ImageCycleView;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;
import com.syrilor.KBar.utils.Utilities;
import com.syrilor.KBar.window.MusicWindow;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the Runnable for the discovery-reply thread started by insty(), so its run()
 * method is that thread's body rather than UI code.
 */
public class HomepageActivity extends Activity implements Runnable {
	/**
	 * Request code for BangingActivity; onActivityResult reloads the banner and song list only
	 * when that activity returns result code 1.
	 */
	public static int REQUEST_CODE_SELECT_ADDR = 10;
	public int PAGE_SIZE = 10;
	private int curPage = 0;
	private Toast toast = null;

	/**
	 * Back-press guard: true for two seconds after the first back press. Static, so it is shared
	 * by every instance of this activity.
	 */
	private static boolean isExit = false;
	/**
	 * Only job is to clear isExit when the delayed message posted by onKeyDown arrives 2000 ms
	 * later, closing the window for a second back press to exit.
	 */
	static Handler mHandlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * Static, and assigned only inside setListViewHeightBasedOnChildren. musicList relies on that
	 * call running before its own adapter.notifyDataSetChanged().
	 */
	private static HomepageListAdapter adapter;
	private ImageCycleView mAdView;
	/**
	 * Static so the static setListViewHeightBasedOnChildren can be handed it. Each musicList
	 * response gives it a fresh adapter.
	 */
	private static ListView list_music;
	/**
	 * Banner image URLs in the order the box returned them. The same index selects the matching
	 * entry in list_module, list_name, list_type and list_key.
	 */
	private ArrayList<String> mImageUrl = null;
	private Handler handler = new Handler();
	int value;
    Button button_sure;
	MusicWindow menuWindow;
	int width;
	String id;
	String serial_no;
	String star_name;
	String starid;
	/**
	 * Digits typed into whichever account keypad dialog is open. AddTime and collect both
	 * overwrite it when they show, so only one dialog's input is held at a time.
	 */
	private String pwdStr = "";
	/**
	 * Receive buffer and packet reused by every receive in the startListen thread. Message text is
	 * rebuilt from buf using the length the packet reports.
	 */
	byte[] buf = new byte[1024];
	DatagramPacket dp = new DatagramPacket(buf, 1024);
	ImageButton film_btn;
	TextView film_text;
	List<String> list_module;
	List<String> list_name;
	List<String> list_type;
	List<String> list_key;
	
    /**
     * Registers every button handler before starting discovery, so taps work even before any box
     * has answered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		dm = new DisplayMetrics();
		// The pixel width read here sizes the banner below.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//窗口的宽度
		width = dm.widthPixels;
		
        mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		LinearLayout.LayoutParams linearParams_ad =(LinearLayout.LayoutParams) mAdView.getLayoutParams(); 
		// Gives the banner a fixed aspect ratio: on a 1080-pixel-wide screen the height is
		// (int)(1080 / 2.8) = 385 pixels.
		linearParams_ad.height =(int) (width/2.8); 
		
		Button button_banging = (Button)findViewById(R.id.banging);
		button_banging.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, BangingActivity.class);
				// Started for a result so onActivityResult can reload the home content when that
				// screen reports a change.
				HomepageActivity.this.startActivityForResult(intent1, REQUEST_CODE_SELECT_ADDR);
			}
		});
		
		Button button_selected = (Button)findViewById(R.id.selected);
		button_selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, SelectedActivity.class);
				startActivity(intent1);
			}
		});
		
		list_music = (ListView)findViewById(R.id.list_music);
		list_music.setFocusable(false);
		ImageButton button_name = (ImageButton)findViewById(R.id.star);
		button_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, StarActivity.class);
				startActivity(intent1);
			}
		});
		
		RelativeLayout searchbox = (RelativeLayout)findViewById(R.id.searchbox);
		searchbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent = new Intent(HomepageActivity.this, SearchActivity.class);
				startActivity(intent);
				// Cross-fade instead of the default slide when opening search from the search box.
				// The magnifier button below opens the same screen without it.
				HomepageActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		ImageButton name = (ImageButton)findViewById(R.id.name);
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, SearchActivity.class);
				startActivity(intent1);
			}
		});
		
		ImageButton number = (ImageButton)findViewById(R.id.number);
		number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, NumberActivity.class);
				startActivity(intent1);
			}
		});

		ImageButton member = (ImageButton)findViewById(R.id.member);
		member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, MemberMusicActivity.class);
				startActivity(intent1);
			}
		});
		ImageButton classify = (ImageButton)findViewById(R.id.classify);
		classify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				// The box banner stored by run() decides which category screen opens: the four
				// banner variants tested here get CategoryplusActivity, and any other banner, or
				// none yet, gets CategoryActivity.
				if (IHDApplication.getInstance().getBox() != null
						&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")
								|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) { 
					Intent intent1 = new Intent(HomepageActivity.this, CategoryplusActivity.class);
					startActivity(intent1);
				} else if (IHDApplication.getInstance().getBox() != null
						&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")
								|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
					Intent intent1 = new Intent(HomepageActivity.this, CategoryplusActivity.class);
					startActivity(intent1);
				} else{
				Intent intent1 = new Intent(HomepageActivity.this, CategoryActivity.class);
				startActivity(intent1);
				}
			}
		});
		ImageButton history = (ImageButton)findViewById(R.id.history);
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, HistoryMusicActivity.class);
				startActivity(intent1);
			}
		});
		ImageButton collect = (ImageButton)findViewById(R.id.collect);
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				// For the same four banner variants, favourites open directly with an empty
				// "number" extra. Any other box first asks for a favourites account through the
				// AddTime keypad.
				if (IHDApplication.getInstance().getBox() != null
						&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")
								|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) { 
					Intent intent1 = new Intent(HomepageActivity.this, CollectMusicActivity.class);
					intent1.putExtra("number","");
					startActivity(intent1);
				} else if (IHDApplication.getInstance().getBox() != null
						&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")
								|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
					Intent intent1 = new Intent(HomepageActivity.this, CollectMusicActivity.class);
					intent1.putExtra("number","");
					startActivity(intent1);
				} else{
				    AddTime();
				}
			}
		});
		ImageButton record = (ImageButton)findViewById(R.id.record);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Intent intent1 = new Intent(HomepageActivity.this, RecordActivity.class);
				startActivity(intent1);
			}
		});
		
		film_btn = (ImageButton) findViewById(R.id.film);
		film_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(HomepageActivity.this, MovieListActivity.class);
				startActivity(intent1);
			}
		});
		film_text = (TextView) findViewById(R.id.film_text);
		// Hides the film entry at startup when the box banner is already known to be one of the
		// two variants in this test. refreshView repeats this check after every new discovery.
		if (IHDApplication.getInstance().getBox() != null
				&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")
						|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) { // 不显示电影
			film_btn.setVisibility(View.GONE);
			film_text.setVisibility(View.GONE);
		}
		
		// Both branches send the same select-song command; only the toast differs. Status
		// "unexist" means the song is not yet on the box, so the box queues a download.
		list_music.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3){
				Item item2 = (Item) parent.getItemAtPosition(position);
				if(item2.getStatus().equals("unexist")){
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+item2.getSerial_no()+" SONGID:"+item2.getId());
					showMessageshort("已加入下载队列");
				}else{
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+item2.getSerial_no()+" SONGID:"+item2.getId());
					showMessageshort("点歌成功");
				}
			}
		});
		
		// A long press opens the action popup only for songs whose status is "normal". It always
		// returns true, so a long press never also fires the item click.
		list_music.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3){
				Item item2 = (Item) parent.getItemAtPosition(position);
				if(item2.getStatus().equals("normal")){
					IHDApplication.getInstance().setMusic(item2.getName()+"   "+item2.getSerial_no());
					menuWindow = new MusicWindow(HomepageActivity.this, itemsOnClick);
					menuWindow.showAtLocation((View) HomepageActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// These three fields are read later by itemsOnClick when a popup entry is
					// tapped. They are set right after showing the window, which is still before
					// any tap can be handled on the UI thread.
					id = item2.getId();
					serial_no = item2.getSerial_no();
					star_name = item2.getActor();
				}
				return true;
			}
		});
		
		// The listener must join the multicast group before fetchData sends the probe, otherwise a
		// fast reply could arrive before anyone is listening.
		insty();
		fetchData();
		// Starts the background poller that updates the film entry whenever run() flags a newly
		// discovered box.
		refreshView();
	}

    /**
     * Opens a numeric keypad dialog for a favourites account of 7 to 11 digits. Confirming sends
     * the account to the box and opens CollectMusicActivity with it. collect() builds the same
     * dialog, but its confirm button only sends the account and shows a toast.
     */
    public void AddTime(){
    	final Dialog dialogtime = new Dialog(this,R.style.CommonDialog);
		dialogtime.setContentView(R.layout.dialog_addtime);
		
		int mScreenWidth = IHDUtils.getScreenWidth(HomepageActivity.this);
		// Dialog width is four fifths of the screen. For a 1080-pixel screen: 1080 - 216 = 864, so
		// keypad rows are 864 / 4 = 216 pixels high.
		int width = mScreenWidth- mScreenWidth/5;

		TextView text_dialogtitle = (TextView) dialogtime.findViewById(R.id.text_dialogtitle);
		text_dialogtitle.setText("收藏账号(7-11)数字");
		// The width must be set on the dialog window; the row and divider sizes below are derived
		// from the same value, so the keypad fills it.
		dialogtime.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		final LinearLayout Layout_first = (LinearLayout) dialogtime.findViewById(R.id.Layout_first);
		final LinearLayout Layout_second = (LinearLayout) dialogtime.findViewById(R.id.Layout_second);
		final LinearLayout Layout_third = (LinearLayout) dialogtime.findViewById(R.id.Layout_third);
		final LinearLayout Layout_fourth = (LinearLayout) dialogtime.findViewById(R.id.Layout_fourth);
		final LinearLayout Layout_fifth = (LinearLayout) dialogtime.findViewById(R.id.Layout_fifth);
		final LinearLayout Layout_sixth = (LinearLayout) dialogtime.findViewById(R.id.Layout_sixth);
		final TextView edittext_newtime = (TextView) dialogtime.findViewById(R.id.edittext_newtime);
		
		ImageView hline_zero = (ImageView)dialogtime.findViewById(R.id.hline_zero);
		ImageView hline_one = (ImageView)dialogtime.findViewById(R.id.hline_one);
		ImageView hline_two = (ImageView)dialogtime.findViewById(R.id.hline_two);
		ImageView hline_three = (ImageView)dialogtime.findViewById(R.id.hline_three);
		
		ImageView sline_zero1 = (ImageView)dialogtime.findViewById(R.id.sline_zero1);
		LinearLayout.LayoutParams linearParams_sline_zero1 =(LinearLayout.LayoutParams) sline_zero1.getLayoutParams(); 
		// Vertical separators match the keypad row height (width / 4) so they span each row
		// exactly.
		linearParams_sline_zero1.height = width/4;
		
		ImageView sline_zero2 = (ImageView)dialogtime.findViewById(R.id.sline_zero2);
		LinearLayout.LayoutParams linearParams_sline_zero2 =(LinearLayout.LayoutParams) sline_zero2.getLayoutParams(); 
		linearParams_sline_zero2.height = width/4;
		
		ImageView sline_zero3 = (ImageView)dialogtime.findViewById(R.id.sline_zero3);
		LinearLayout.LayoutParams linearParams_sline_zero3 =(LinearLayout.LayoutParams) sline_zero3.getLayoutParams(); 
		linearParams_sline_zero3.height = width/4;
		
		ImageView sline_zero4 = (ImageView)dialogtime.findViewById(R.id.sline_zero4);
		LinearLayout.LayoutParams linearParams_sline_zero4 =(LinearLayout.LayoutParams) sline_zero4.getLayoutParams(); 
		linearParams_sline_zero4.height = width/4;
		
		ImageView sline_zero5 = (ImageView)dialogtime.findViewById(R.id.sline_zero5);
		LinearLayout.LayoutParams linearParams_sline_zero5 =(LinearLayout.LayoutParams) sline_zero5.getLayoutParams(); 
		linearParams_sline_zero5.height = width/4;
		
		ImageView sline_zero6 = (ImageView)dialogtime.findViewById(R.id.sline_zero6);
		LinearLayout.LayoutParams linearParams_sline_zero6 =(LinearLayout.LayoutParams) sline_zero6.getLayoutParams(); 
		linearParams_sline_zero6.height = width/4;
		
		ImageView sline_zero7 = (ImageView)dialogtime.findViewById(R.id.sline_zero7);
		LinearLayout.LayoutParams linearParams_sline_zero7 =(LinearLayout.LayoutParams) sline_zero7.getLayoutParams(); 
		linearParams_sline_zero7.height = width/4;
		
		ImageView sline_zero8 = (ImageView)dialogtime.findViewById(R.id.sline_zero8);
		LinearLayout.LayoutParams linearParams_sline_zero8 =(LinearLayout.LayoutParams) sline_zero8.getLayoutParams(); 
		linearParams_sline_zero8.height = width/4;
		
		
		LinearLayout.LayoutParams LayoutParams_first =(LinearLayout.LayoutParams) Layout_first.getLayoutParams(); 
		// Title row is shorter than the keypad rows: width / 6, or 144 pixels for an 864-pixel
		// dialog.
		LayoutParams_first.height = width/6; 
		LinearLayout.LayoutParams LayoutParams_second =(LinearLayout.LayoutParams) Layout_second.getLayoutParams(); 
		LayoutParams_second.height = width/4; 
		// Integer division comes first: 864 / 3 * 2 = 288 * 2 = 576 pixels, centred, for the row
		// that shows the typed digits.
		LayoutParams_second.width = width/3*2; 
		LayoutParams_second.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_third =(LinearLayout.LayoutParams) Layout_third.getLayoutParams(); 
		linearParams_third.height = width/4; 
		LinearLayout.LayoutParams LayoutParams_fourth =(LinearLayout.LayoutParams) Layout_fourth.getLayoutParams(); 
		LayoutParams_fourth.height = width/4; 
		LinearLayout.LayoutParams linearParams_fifth =(LinearLayout.LayoutParams) Layout_fifth.getLayoutParams(); 
		linearParams_fifth.height = width/4; 
		LinearLayout.LayoutParams linearParams_sixth =(LinearLayout.LayoutParams) Layout_sixth.getLayoutParams(); 
		linearParams_sixth.height = width/4; 

		
		LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams)hline_zero.getLayoutParams();
		// Horizontal dividers span the full dialog width and are centred.
		linearParams_hline_zero.width = width;
		linearParams_hline_zero.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams)hline_one.getLayoutParams();
		linearParams_hline_one.width =  width;
		linearParams_hline_one.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams)hline_two.getLayoutParams();
		linearParams_hline_two.width =  width;
		linearParams_hline_two.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams)hline_three.getLayoutParams();
		linearParams_hline_three.width =  width;
		linearParams_hline_three.gravity = Gravity.CENTER;
		
		ImageButton img_back = (ImageButton) dialogtime.findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Backspace removes the last digit and does nothing on an empty string. The
				// confirm-button visibility is then recomputed from the new length.
				if(pwdStr.length()>0){
					pwdStr = pwdStr.substring(0, pwdStr.length()-1);
					edittext_newtime.setText(pwdStr);
					}
				// Confirm appears only at 7 digits or more. For example, deleting from "1234567"
				// leaves six digits and hides it again.
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}
			}
		});

		button_sure = (Button) dialogtime.findViewById(R.id.button_sure);
		// Hidden until the account check at the end of this method, or a key press, finds at least
		// 7 digits.
		button_sure.setVisibility(View.INVISIBLE);
		button_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// On confirm, the dialog closes, the account is sent to the box as command 061,
				// and the same digits are passed to CollectMusicActivity as its "number" extra.
				dialogtime.dismiss();
				UdpHelper.send("ID:061 LKSETCOLLECTNUMBER NUMBER:"+pwdStr);
				Intent intent1 = new Intent(HomepageActivity.this, CollectMusicActivity.class);
				intent1.putExtra("number",pwdStr);
				startActivity(intent1);
			}
		});
		
		Button button_one = (Button) dialogtime.findViewById(R.id.button_one);
		button_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=1;
				// Digits beyond 11 are ignored, so pwdStr stays at 11 characters at most. Each of
				// the ten digit keys repeats this pattern with its own value.
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				// Re-evaluated on every key, so the button appears on the seventh digit. On the
				// twelfth press the length is still 11, so it stays visible.
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_two = (Button) dialogtime.findViewById(R.id.button_two);
		button_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=2;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_three = (Button) dialogtime.findViewById(R.id.button_three);
		button_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=3;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_four = (Button) dialogtime.findViewById(R.id.button_four);
		button_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=4;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_five = (Button) dialogtime.findViewById(R.id.button_five);
		button_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=5;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_six = (Button) dialogtime.findViewById(R.id.button_six);
		button_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=6;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_seven = (Button) dialogtime.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=7;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_eight = (Button) dialogtime.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=8;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_nine = (Button) dialogtime.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=9;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_zero = (Button) dialogtime.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=0;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		// Tapping outside closes the dialog without sending anything. pwdStr keeps whatever was
		// typed.
		dialogtime.setCanceledOnTouchOutside(true);
		dialogtime.show();
     
        // Runs after show() and replaces any leftover pwdStr from an earlier dialog with the
        // account stored in IHDApplication, or empty when none is stored.
        if(IHDApplication.getInstance().getAccount() != null){
        	pwdStr = IHDApplication.getInstance().getAccount();
        	edittext_newtime.setText(pwdStr);
		}else{
			pwdStr = "";
			edittext_newtime.setText(pwdStr);
		}
        // A stored account of 7 or more digits makes confirm available at once, without any
        // typing.
        if(pwdStr.length() >= 7){
			button_sure.setVisibility(View.VISIBLE);
		} else{
			button_sure.setVisibility(View.INVISIBLE);
		}	
    }

	/**
	 * Same keypad and length rules as AddTime, reached from the popup's favourite action when no
	 * usable account is stored. Confirm here only registers the account with the box and reports
	 * success, without opening another screen.
	 */
	public void collect(){
    	final Dialog dialogtime = new Dialog(this,R.style.CommonDialog);
		dialogtime.setContentView(R.layout.dialog_addtime);
		
		int mScreenWidth = IHDUtils.getScreenWidth(HomepageActivity.this);
		int width = mScreenWidth- mScreenWidth/5;

		TextView text_dialogtitle = (TextView) dialogtime.findViewById(R.id.text_dialogtitle);
		text_dialogtitle.setText("收藏账号(7-11)数字");
		dialogtime.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		final LinearLayout Layout_first = (LinearLayout) dialogtime.findViewById(R.id.Layout_first);
		final LinearLayout Layout_second = (LinearLayout) dialogtime.findViewById(R.id.Layout_second);
		final LinearLayout Layout_third = (LinearLayout) dialogtime.findViewById(R.id.Layout_third);
		final LinearLayout Layout_fourth = (LinearLayout) dialogtime.findViewById(R.id.Layout_fourth);
		final LinearLayout Layout_fifth = (LinearLayout) dialogtime.findViewById(R.id.Layout_fifth);
		final LinearLayout Layout_sixth = (LinearLayout) dialogtime.findViewById(R.id.Layout_sixth);
		final TextView edittext_newtime = (TextView) dialogtime.findViewById(R.id.edittext_newtime);
		
		ImageView hline_zero = (ImageView)dialogtime.findViewById(R.id.hline_zero);
		ImageView hline_one = (ImageView)dialogtime.findViewById(R.id.hline_one);
		ImageView hline_two = (ImageView)dialogtime.findViewById(R.id.hline_two);
		ImageView hline_three = (ImageView)dialogtime.findViewById(R.id.hline_three);
		
		ImageView sline_zero1 = (ImageView)dialogtime.findViewById(R.id.sline_zero1);
		LinearLayout.LayoutParams linearParams_sline_zero1 =(LinearLayout.LayoutParams) sline_zero1.getLayoutParams(); 
		linearParams_sline_zero1.height = width/4;
		
		ImageView sline_zero2 = (ImageView)dialogtime.findViewById(R.id.sline_zero2);
		LinearLayout.LayoutParams linearParams_sline_zero2 =(LinearLayout.LayoutParams) sline_zero2.getLayoutParams(); 
		linearParams_sline_zero2.height = width/4;
		
		ImageView sline_zero3 = (ImageView)dialogtime.findViewById(R.id.sline_zero3);
		LinearLayout.LayoutParams linearParams_sline_zero3 =(LinearLayout.LayoutParams) sline_zero3.getLayoutParams(); 
		linearParams_sline_zero3.height = width/4;
		
		ImageView sline_zero4 = (ImageView)dialogtime.findViewById(R.id.sline_zero4);
		LinearLayout.LayoutParams linearParams_sline_zero4 =(LinearLayout.LayoutParams) sline_zero4.getLayoutParams(); 
		linearParams_sline_zero4.height = width/4;
		
		ImageView sline_zero5 = (ImageView)dialogtime.findViewById(R.id.sline_zero5);
		LinearLayout.LayoutParams linearParams_sline_zero5 =(LinearLayout.LayoutParams) sline_zero5.getLayoutParams(); 
		linearParams_sline_zero5.height = width/4;
		
		ImageView sline_zero6 = (ImageView)dialogtime.findViewById(R.id.sline_zero6);
		LinearLayout.LayoutParams linearParams_sline_zero6 =(LinearLayout.LayoutParams) sline_zero6.getLayoutParams(); 
		linearParams_sline_zero6.height = width/4;
		
		ImageView sline_zero7 = (ImageView)dialogtime.findViewById(R.id.sline_zero7);
		LinearLayout.LayoutParams linearParams_sline_zero7 =(LinearLayout.LayoutParams) sline_zero7.getLayoutParams(); 
		linearParams_sline_zero7.height = width/4;
		
		ImageView sline_zero8 = (ImageView)dialogtime.findViewById(R.id.sline_zero8);
		LinearLayout.LayoutParams linearParams_sline_zero8 =(LinearLayout.LayoutParams) sline_zero8.getLayoutParams(); 
		linearParams_sline_zero8.height = width/4;
		
		
		LinearLayout.LayoutParams LayoutParams_first =(LinearLayout.LayoutParams) Layout_first.getLayoutParams(); 
		LayoutParams_first.height = width/6; 
		LinearLayout.LayoutParams LayoutParams_second =(LinearLayout.LayoutParams) Layout_second.getLayoutParams(); 
		LayoutParams_second.height = width/4; 
		LayoutParams_second.width = width/3*2; 
		LayoutParams_second.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams linearParams_third =(LinearLayout.LayoutParams) Layout_third.getLayoutParams(); 
		linearParams_third.height = width/4; 
		LinearLayout.LayoutParams LayoutParams_fourth =(LinearLayout.LayoutParams) Layout_fourth.getLayoutParams(); 
		LayoutParams_fourth.height = width/4; 
		LinearLayout.LayoutParams linearParams_fifth =(LinearLayout.LayoutParams) Layout_fifth.getLayoutParams(); 
		linearParams_fifth.height = width/4; 
		LinearLayout.LayoutParams linearParams_sixth =(LinearLayout.LayoutParams) Layout_sixth.getLayoutParams(); 
		linearParams_sixth.height = width/4; 

		
		LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams)hline_zero.getLayoutParams();
		linearParams_hline_zero.width = width;
		linearParams_hline_zero.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams)hline_one.getLayoutParams();
		linearParams_hline_one.width =  width;
		linearParams_hline_one.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams)hline_two.getLayoutParams();
		linearParams_hline_two.width =  width;
		linearParams_hline_two.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams)hline_three.getLayoutParams();
		linearParams_hline_three.width =  width;
		linearParams_hline_three.gravity = Gravity.CENTER;
		
		ImageButton img_back = (ImageButton) dialogtime.findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(pwdStr.length()>0){
					pwdStr = pwdStr.substring(0, pwdStr.length()-1);
					edittext_newtime.setText(pwdStr);
					}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}
			}
		});

		button_sure = (Button) dialogtime.findViewById(R.id.button_sure);
		button_sure.setVisibility(View.INVISIBLE);
		button_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Sends command 061 with the typed account. The popup's favourite action must be
				// used again afterwards to actually favourite the song.
				UdpHelper.send("ID:061 LKSETCOLLECTNUMBER NUMBER:"+pwdStr);
				dialogtime.dismiss();
			    showMessageshort("收藏账号设置成功");
			}
		});
		
		Button button_one = (Button) dialogtime.findViewById(R.id.button_one);
		button_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=1;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_two = (Button) dialogtime.findViewById(R.id.button_two);
		button_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=2;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_three = (Button) dialogtime.findViewById(R.id.button_three);
		button_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=3;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_four = (Button) dialogtime.findViewById(R.id.button_four);
		button_four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=4;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_five = (Button) dialogtime.findViewById(R.id.button_five);
		button_five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=5;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_six = (Button) dialogtime.findViewById(R.id.button_six);
		button_six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=6;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_seven = (Button) dialogtime.findViewById(R.id.button_seven);
		button_seven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=7;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});

		Button button_eight = (Button) dialogtime.findViewById(R.id.button_eight);
		button_eight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=8;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_nine = (Button) dialogtime.findViewById(R.id.button_nine);
		button_nine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=9;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		Button button_zero = (Button) dialogtime.findViewById(R.id.button_zero);
		button_zero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				value=0;
				if(pwdStr.length() < 11){
					pwdStr += value;
				}
				if(pwdStr.length() >= 7){
					button_sure.setVisibility(View.VISIBLE);
				} else{
					button_sure.setVisibility(View.INVISIBLE);
				}				
				edittext_newtime.setText(pwdStr);
			}
		});
		
		dialogtime.setCanceledOnTouchOutside(true);
		dialogtime.show();
     
        // Same preload as in AddTime: start from the stored account or from empty.
        if(IHDApplication.getInstance().getAccount() != null){
        	pwdStr = IHDApplication.getInstance().getAccount();
        	edittext_newtime.setText(pwdStr);
		}else{
			pwdStr = "";
			edittext_newtime.setText(pwdStr);
		}
        if(pwdStr.length() >= 7){
			button_sure.setVisibility(View.VISIBLE);
		} else{
			button_sure.setVisibility(View.INVISIBLE);
		}	
    }
	/**
	 * Sends one discovery probe to the multicast group on port 2007, on a background thread
	 * because Android forbids network calls on the main thread. The box's reply is picked up by
	 * the listener that insty() started.
	 */
	public void fetchData() {
    	 new Thread(new Runnable() {
		 public void run() {
			try {	
				// Fixed probe text that the box answers. A reply is recognised in run() only by
				// the banner prefix it contains.
				String theMessage = "FIND_BOX_MESSAGE";  
				byte data[] = theMessage.getBytes();  
				InetAddress multicastAddress=InetAddress.getByName("224.0.0.1");  
		        // A fresh socket just for this one probe, closed right after sending. The
		        // long-lived receiving socket is ds, not this one.
		        ms=new MulticastSocket(2007);
		        
				DatagramPacket dataPacket=new DatagramPacket(data,data.length,multicastAddress,2007);  
				ms.send(dataPacket);
				ms.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
		}).start();
    }
	/**
	 * Holds only the short-lived probe socket from fetchData.
	 */
	private MulticastSocket ms;
	/**
	 * Listening socket shared by two phases: the discovery listener on port 2007, then, after
	 * discovery, the startListen listener on port 2006, which overwrites this field.
	 */
	private MulticastSocket ds;
	String multicastHost = "224.0.0.1";
    /**
     * Opens the discovery listener and starts one reader thread running this class's run(). It is
     * called again from run() whenever a datagram without the banner arrives, each time with a new
     * socket and thread.
     */
    private void insty() {  
        try {  
            // Bound to port 2007 and joined to the group, the same group and port the probe is
            // sent to.
            ds = new MulticastSocket(2007);  
            receiveAddress = InetAddress.getByName(multicastHost);  
            ds.joinGroup(receiveAddress);  
            new Thread(this).start();  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
    }
    
    /**
     * Multicast group address, reused by startListen when it rejoins the group on port 2006.
     */
    InetAddress receiveAddress;
    // 等待盒子回应组播发现消息，记录盒子类型与地址
    @Override  
    public void run() {  
    	// A local buffer, so this reader does not share the class-level buf that the startListen
    	// thread uses.
    	byte[] buf = new byte[1024];  
        DatagramPacket dp = new DatagramPacket(buf, 1024);  
        try {  
            // Blocks for exactly one datagram; every outcome below ends this thread.
            ds.receive(dp); 
            String leike = new String(buf, 0, dp.getLength());
            if(leike.contains("LEIKE_OPEN_API FROM ")){
            	// InetAddress.toString() gives "hostname/address", with an empty host part when no
            	// name is known, so "/a.b.c.d" becomes "a.b.c.d" after the cut at the slash.
            	String ip = (dp.getAddress().toString());
            	ip = ip.substring(ip.indexOf("/")+1,ip.length()); 
            	
            	IHDApplication.getInstance().setBox(leike);
            	IHDApplication.getInstance().setIpurl(ip);
            	// Raises the flag that the refreshView poller watches, so the film entry's
            	// visibility follows the newly found box type.
            	IHDApplication.getInstance().setRefresh(true);
            	// The discovery socket is closed before startListen reassigns ds to the port-2006
            	// socket.
            	ds.close();  
            	// The handler was created on the main thread, so these calls run there. The HTTP
            	// client and UI updates start from the UI thread, and startListen's own threads
            	// start from there too.
            	handler.post(new Runnable() {
         		 public void run() {  
            		 imageList();
           			 musicList();
           			 send();
           			 startListen();
           			 UdpHelper.send("ID:030 LKGETALLVGAUDPSTATUS");
         		 } 
         		}); 
            }else{
            	// A datagram without the banner, such as another probe, does not end discovery:
            	// the socket is replaced and a new reader thread waits for the next datagram.
            	ds.close();
            	insty();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    }
    
	/**
	 * Loads the carousel entries from the box and fills five parallel lists, one entry per JSON
	 * element, in the same order.
	 */
	public void imageList(){
		String ip = IHDApplication.getInstance().getIpurl();
	    // The IP comes from IHDApplication, so this must run after run() has stored it;
	    // onActivityResult also calls it later to reload.
	    String url = "http://"+ip+":2007/getrankname?type=5&rt=1";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					// All five lists are replaced on every response, so banner positions and their
					// click data never mix entries from two loads.
					mImageUrl = new ArrayList<String>();
					list_module = new ArrayList<String>();
					list_name = new ArrayList<String>();
					list_type = new ArrayList<String>();
					list_key = new ArrayList<String>();
					List<Item> tmpList = new ArrayList<Item>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item1 = jsonArray.getJSONObject(i);
						// Each image is fetched back from the same box through its getfile
						// endpoint, using the item's "pic" field.
						mImageUrl.add("http://"+ip+":2007/getfile?android_push_pic/"+IHDUtils.getJsonString(item1, "pic"));
						list_module.add(IHDUtils.getJsonString(item1, "module"));
						list_name.add(IHDUtils.getJsonString(item1, "name"));
						list_type.add(IHDUtils.getJsonString(item1, "type"));
						list_key.add(IHDUtils.getJsonString(item1, "key"));
					}
					// An empty "data" array leaves the carousel showing whatever it had before.
					if(!mImageUrl.isEmpty()){
					mAdView.setImageResources(mImageUrl, mAdCycleViewListener);}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Any failure except HTTP 503 shows the shared network-error message. A 503 is
				// silently ignored.
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	/**
	 * Banner taps open HomepageimageActivity with the four values stored at the tapped position.
	 * This relies on the carousel position matching the list index built in imageList.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) { 
				Intent intent = new Intent(HomepageActivity.this, HomepageimageActivity.class);
				intent.putExtra("module", list_module.get(position));
				intent.putExtra("name", list_name.get(position));
				intent.putExtra("type", list_type.get(position));
				intent.putExtra("key", list_key.get(position));
				startActivity(intent);
		}
	};
	/**
	 * Loads up to 30 songs from the box's media search (type 5, page curPage), builds Item rows
	 * and replaces the list's adapter. It is called after discovery, after a download-change
	 * notice, after a delete, and on a result-1 return.
	 */
	public void musicList(){
		String ip = IHDApplication.getInstance().getIpurl();
	    String url = "http://"+ip+":2007/mediasearch?type=5&page="+curPage+"&size="+30;
		AsyncHttpClient client = new AsyncHttpClient();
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
					if (list_music != null) {
						// A new adapter every time, so the list shows exactly the latest response
						// rather than appending to it.
						list_music.setAdapter(new HomepageListAdapter(HomepageActivity.this,1,tmpList));
					}
					// The list is sized to show every row at once. The same call stores the new
					// adapter in the static field that the next line notifies.
					setListViewHeightBasedOnChildren(list_music);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (statusCode != 503) {
					IHDUtils.showNetErrorMessage();
				}
			}
		});
	}
	
	/**
	 * Looks up the singers of song id and opens OnestarActivity for each entry in the "actor"
	 * array. With two actors, two screens are started; with none, nothing happens.
	 */
	private void staroneList(String id){
		String ip = IHDApplication.getInstance().getIpurl();
	    String url = "http://"+ip+":2007/getmediadetail?type=1&id="+id;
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
						starid = IHDUtils.getJsonString(item1, "id");
						// star_name is the actor string saved from the song that opened the popup;
						// starid comes from this response element.
						Intent intent1 = new Intent(HomepageActivity.this, OnestarActivity.class);
						intent1.putExtra("starname",star_name);
						intent1.putExtra("id",starid);
						startActivity(intent1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both failure callbacks are empty, so a failed lookup gives no feedback.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		  
			}
		});
	}
	
	/**
	 * Sets the ListView's height to the sum of all its rows, so the list does not scroll on its
	 * own. Every row is built and measured on each call, which is costly for long lists.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) return;
		adapter = (HomepageListAdapter) listView.getAdapter();
		if(adapter == null){
			return;
		}
		// Example: 30 rows of 120 pixels each with 2-pixel dividers give 3600 + 2 * 29 = 3658
		// pixels.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows, hence count - 1.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	// 每 5 秒向盒子发送心跳包：倒序的 CRC32 校验值 + "ID:000"
	public void send(){
		// The checksum is computed over the payload bytes only, before the two are joined.
		CRC32 crc32 = new CRC32();
    	byte[] payload = "ID:000".getBytes();
    	crc32.update(payload);
    	int crc = (int)crc32.getValue();
    	// The four bytes returned by Utilities.int2Bytes are reversed into checksum, so
    	// checksum[0] is crcBytes[3] and checksum[3] is crcBytes[0].
    	byte[] crcBytes = Utilities.int2Bytes(crc); 
    	byte[] checksum = new byte[4];
    	
    	for(int a=0,i=3;i>=0;i--,a++){
	        checksum[a] = crcBytes[i];
    	}

    	// Packet layout is 4 checksum bytes followed by the 6 payload bytes: 10 bytes, with
    	// indexes 0-3 holding the checksum and 4-9 the payload.
    	final byte[] data = new byte[payload.length + checksum.length];
        for (int i = 0; i < data.length; i++) {
            if (i < checksum.length) {
                data[i] = checksum[i];
            } else {
                data[i] = payload[i - checksum.length];
            }
        }
        
    	// The packet is built once and reused. This thread loops for the life of the process, and
    	// each call to send() starts another such loop.
    	new Thread(new Runnable() {
			 public void run() {
                while(true){
					try {	
				        // The box IP is re-read each round, so a later discovery that stores a new
				        // address redirects the heartbeat.
				        InetAddress inetAddress = InetAddress.getByName(IHDApplication.getInstance().getIpurl()); 
				        DatagramSocket ms = new DatagramSocket(); 
						DatagramPacket dataPacket = new DatagramPacket(data, data.length, inetAddress, 2008);  
						try {
							ms.send(dataPacket);
						} finally {
							ms.close();
							Thread.sleep(5000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			 }
		}).start();
    }
    
    /**
     * Joins the multicast group on port 2006 and starts an endless reader thread for box
     * notifications. It reuses the field ds, replacing the closed discovery socket.
     */
    public void startListen(){
		try {
			ds = new MulticastSocket(2006);
			receiveAddress = InetAddress.getByName("224.0.0.1");
			ds.joinGroup(receiveAddress);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {	
						// Uses the class-level buf and dp. Each datagram overwrites the previous
						// one, and only this thread reads them.
						ds.receive(dp);
					    // Only datagrams whose source address matches the stored box IP are
					    // handled. The "/" prefix matches the form InetAddress.toString() gives
					    // when the address has no host name.
					    if(dp.getAddress().toString().equals("/"+IHDApplication.getInstance().getIpurl())){ 
					    	String leike = new String(buf, 0, dp.getLength());
					    	if(leike.contains("ID:32 COLLECT UPDATE:")){
							String str = leike;
							// The account is everything after the second colon. For "ID:32 COLLECT
							// UPDATE:12345678" the colons are at 2 and 20, so "12345678" is stored
							// as the account that AddTime and collect preload.
							int firstIndex = str.indexOf(":");
							int secondIndex = str.indexOf(":", firstIndex+1);
							String customerNO=str.substring(secondIndex+1,str.length());
				            System.out.println("client ip : " + customerNO);
				            IHDApplication.getInstance().setAccount(customerNO);
					    	}
					    	// A download-state change reloads the song list on the main thread, so
					    	// rows marked "unexist" can turn "normal".
					    	if(leike.contains("ID:15 DOWNLOAD CHANGED")){
					    		handler.post(new Runnable() {
				         		 public void run() {                                   	  
				           		       musicList();	
				         		 } 
				         		}); 
					    	}
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Only BangingActivity's request code is handled, and only result code 1 triggers the reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SELECT_ADDR) {
			if(resultCode == 1){
				imageList();
				musicList();}
		}
	}
	
	/**
	 * Two back presses within two seconds exit: the first shows a hint and arms isExit, the second
	 * logs out through IHDApplication. Any other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;	
				Toast.makeText(HomepageActivity.this, "再按一次退出k吧", Toast.LENGTH_SHORT).show();
				// Posting to the static handler clears isExit after 2000 ms; a press after that
				// starts the cycle again.
				mHandlers.sendEmptyMessageDelayed(0, 2000);
			} else {
				// Returning false leaves the key unconsumed, so the default back handling still
				// runs after logout.
				IHDApplication.getInstance().logout();		
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Actions of the long-press and "more" popup. Each one uses the id and serial_no saved when
	 * the popup was opened.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.diange:
					// Same select command as a plain row tap, but sent from the popup.
					UdpHelper.send("ID:029 LKSELECTSONG"+" SERIAL_NO:"+serial_no+" SONGID:"+id);
					menuWindow.dismiss();
					showMessageshort("点歌成功");
					break;
					
				case R.id.chage:
					// Insert uses command 002 instead of 029; the rest of the message has the same
					// fields.
					UdpHelper.send("ID:002 LKINSERTSONG"+" SERIAL_NO:"+serial_no+" SONGID:"+id);
					menuWindow.dismiss();
					showMessageshort("插歌成功");
					break;

				case R.id.shoucang:
					// Favouriting sends command 003 right away for the four banner variants tested
					// here, or when the stored account has more than 6 characters (the dialog's
					// 7-digit minimum). Otherwise collect() asks for an account first, and the
					// favourite is not sent.
					if (IHDApplication.getInstance().getBox() != null
					&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")
				    || IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO"))) { 
						UdpHelper.send("ID:003 LKCOLLECTSONG"+" SERIAL_NO:"+ serial_no+" SONGID:"+id);
						menuWindow.dismiss();
						showMessageshort("收藏成功");
					}else if (IHDApplication.getInstance().getBox() != null
							&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")
									|| IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C"))) {
						UdpHelper.send("ID:003 LKCOLLECTSONG"+" SERIAL_NO:"+ serial_no+" SONGID:"+id);
						menuWindow.dismiss();
						showMessageshort("收藏成功");
					} else if(IHDApplication.getInstance().getAccount() != null
							&& IHDApplication.getInstance().getAccount().length() > 6) {
						UdpHelper.send("ID:003 LKCOLLECTSONG"+" SERIAL_NO:"+ serial_no+" SONGID:"+id);
						menuWindow.dismiss();
						showMessageshort("收藏成功");
					} else{
				    collect();
					}
                    break; 
				case R.id.geshou:
					menuWindow.dismiss();
					// The popup closes before the singer lookup, whose response may start one or
					// more singer screens.
					staroneList(id);
					break;
					
				case R.id.shanchu:
					UdpHelper.send("ID:004 LKDELETESONG"+" SERIAL_NO:"+ serial_no+" SONGID:"+id);
					menuWindow.dismiss();
					showMessageshort("操作成功");
					// The list is reloaded right after the delete command is sent, without waiting
					// for any reply from the box.
					musicList();
					break;
				default:
					break;
			}
		}
    };
	
	/**
	 * Reuses one Toast: created on the first call with the application context, then only its text
	 * is replaced, so rapid messages replace each other instead of queueing.
	 */
	public void showMessageshort(String str) {
		if (IHDApplication.applicationContext != null && str != null
				&& str.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(IHDApplication.applicationContext, str,
						Toast.LENGTH_SHORT);
			} else {
				toast.setText(str);
			}
		}
		// Centred on screen, applied again on every call.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
    /**
     * Caches the views of one row so a recycled row skips the findViewById lookups.
     */
    public static class MusciViewHolder {
    	TextView musicname;
    	TextView star;
    	TextView language;
    	RelativeLayout more;
    	RelativeLayout download;
    }
    
	/**
	 * Adapter for the home song list. It binds an Item to a row and attaches per-row buttons that
	 * share the activity's selection fields and popup.
	 */
	public class HomepageListAdapter extends ArrayAdapter<Item> {
		private LayoutInflater inflater;
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
	    public HomepageListAdapter(Context context, int textViewResourceId, List<Item> objects) {
		    super(context, textViewResourceId, objects);
		    inflater = LayoutInflater.from(context);
	    }
	
	    /**
	     * Inflates a row only when no recycled view is passed in; otherwise it reuses the holder
	     * stored in the view's tag.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
		    MusciViewHolder holder = null;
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
		    holder.musicname.setText(item.getName());
		    // Missing songs ("unexist") get the download button and plain text colour. All other
		    // statuses get the "more" button. The download view is INVISIBLE rather than GONE, so
		    // it keeps its space.
		    if(item.getStatus().equals("unexist")){
		    	holder.musicname.setTextColor(getResources().getColor(R.color.text_list_item_text));
		    	holder.download.setVisibility(View.VISIBLE);
		    	holder.more.setVisibility(View.GONE);
		    }else{
		    	holder.musicname.setTextColor(getResources().getColor(R.color.main_top));
		    	holder.more.setVisibility(View.VISIBLE);
		    	holder.download.setVisibility(View.INVISIBLE);
		    }
		    holder.star.setText(item.getActor());
		    holder.language.setText(item.getLanguage());
			// Listeners are set again on every bind, because a recycled row must act on its
			// current item, not on the one it first showed.
			holder.more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) { 
					IHDApplication.getInstance().setMusic(item.getName()+"   "+item.getSerial_no());
					menuWindow = new MusicWindow(HomepageActivity.this, itemsOnClick);
					menuWindow.showAtLocation((View) HomepageActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					id = item.getId();
					serial_no = item.getSerial_no();
					star_name = item.getActor();
				}
			});
			// Download sends the same select command as a row tap, and also records this song as
			// the current selection.
			holder.download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) { 
					id = item.getId();
					serial_no = item.getSerial_no();
					UdpHelper.send("ID:029 LKSELECTSONG SERIAL_NO:"+serial_no+" SONGID:"+id);
					showMessageshort("已加入下载队列");
				}
			});
		    // The VIP badge shows only when the charge field equals "charge".
		    if (item.getCharge().equals("charge")) {
			    convertView.findViewById(R.id.vip).setVisibility(View.VISIBLE);
		    } else {
			    convertView.findViewById(R.id.vip).setVisibility(View.GONE);
		    }
	        return convertView;
	    }
    }
	
	/**
	 * Starts a thread that polls every 500 ms for the refresh flag set by run(), then shows or
	 * hides the film entry to match the stored box banner. The loop never ends.
	 */
	public void refreshView(){
    	new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (IHDApplication.getInstance().isRefresh()) {
						// The flag is cleared before acting, so each discovery updates the view
						// once.
						IHDApplication.getInstance().setRefresh(false);
						if (IHDApplication.getInstance().getBox() != null
								&& (IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")
										|| IHDApplication.getInstance().getBox()
												.contains("LEIKE_OPEN_API FROM JY7000C"))) { // 不显示电影
							// View changes are posted to film_btn so they run on the UI thread
							// rather than on this polling thread.
							film_btn.post(new Runnable() {
								@Override
								public void run() {
									film_btn.setVisibility(View.GONE);
									film_text.setVisibility(View.GONE);
								}
							});
						} else {
							film_btn.post(new Runnable() {
								@Override
								public void run() {
									film_btn.setVisibility(View.VISIBLE);
									film_text.setVisibility(View.VISIBLE);
								}
							});
						}
					}
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
