/*
 * Shows a pageable list of songs for one category or search term, fetched as JSON over HTTP from
 * the host address held by the application object, and sends song commands back to that host as
 * UDP text lines. onCreate reads the intent extras and installs a pull-to-refresh list with an
 * empty adapter. It then starts a multicast listener thread and loads page 0 through
 * musicNameList. Pulls, a delete from the popup and a matching multicast packet all lead back to
 * musicNameList, which replaces or extends the adapter depending on curPage. Taps, long presses
 * and row buttons copy the chosen song into the id, serial_no and star_name fields, and the popup
 * click listeners read those fields when the user picks an action.
 */
package com.syrilor.KBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.HeaderViewListAdapter;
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
import com.syrilor.KBar.window.NumberTwelveWindow;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * 
 * 
 * @Description: 类型（明星，电影，专辑）下所有歌曲
 * 
 *        ================================================
 */
public class HomepageimageActivity extends BaseActivity {
 // 自定义的弹出框类
    MusicWindow menuWindow; 
    /**
     * Popup used when the application's box string matches none of the four markers checked on
     * long press and on the more button; its listener offers only the select and insert actions.
     */
    NumberTwelveWindow menuTwelveWindows; 
    /**
     * One toast is kept and reused by showMessageshort, so a new message replaces the current text
     * instead of queuing another toast.
     */
    Toast toast = null;
    private PullToRefreshListView list_club_member;
    /**
     * Zero-based page index sent with each list request. It is changed before a request is issued
     * and read again in the response handler, which decides between replacing and appending rows
     * by its value when the response arrives.
     */
    private int curPage = 0;
    /**
     * Created during field initialisation on the main thread, so runnables posted from the
     * listener thread run on the UI thread, where the list may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Only "media" and "search-media" build a request URL in musicNameList; each uses a different
     * query parameter.
     */
    String type;
    private MulticastSocket ds;
    InetAddress receiveAddress;
    /**
     * volatile because it is written on the UI thread by back, onKeyDown and onDestroy, and read
     * by the listener thread in startListen.
     */
    volatile boolean istrue = true;
    /**
     * Receive buffer shared by every packet; dp.getLength() tells how many bytes of the latest
     * packet are valid, so bytes left from an earlier, longer packet are ignored.
     */
    byte[] buf = new byte[1024];
    DatagramPacket dp = new DatagramPacket(buf, 1024);
    String key;// 搜索关键字
    /**
     * Passed as the id query parameter when type is "media"; key fills media_type for
     * "search-media".
     */
    String module;
    String star_name;
    String starid;
    
    /**
     * Song picked by the last long press, more button or download button. The popup listeners
     * build their UDP commands from these fields, so the fields must be set before a popup button
     * is clicked.
     */
    String serial_no;
    String id;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_membermusic );
        this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        TextView category = (TextView) findViewById( R.id.category );
        Intent intent = getIntent();
        String name = intent.getStringExtra( "name" );
        module = intent.getStringExtra( "module" );
        type = intent.getStringExtra( "type" );
        key = intent.getStringExtra( "key" );
        category.setText( name );
        list_club_member = (PullToRefreshListView) findViewById( R.id.list_club_member );
        // Starts with an empty list. musicNameList later reaches this same adapter by unwrapping
        // the HeaderViewListAdapter that the ListView wraps it in.
        UserListAdapter adapter = new UserListAdapter( this, 1, new ArrayList<Item>() );
        list_club_member.setAdapter( adapter );
        // BOTH allows a pull from the header and from the footer, the two cases that onRefresh
        // tells apart.
        list_club_member.setMode( Mode.BOTH );
        list_club_member.setOnRefreshListener( new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh( PullToRefreshBase<ListView> refreshView ) {
                // A pull from the header reloads from page 0; a pull from the footer asks for the
                // next page. The counter is changed before the request, and is walked back if the
                // page turns out empty or the request fails.
                if ( refreshView.isHeaderShown() ) {
                    curPage = 0;
                    musicNameList();
                } else {
                    curPage = curPage + 1;
                    musicNameList();
                }

            }
        } );
        list_club_member.setOnItemClickListener( new OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> parent, View view,
                    int position, long id ) {

                // getItemAtPosition goes through the ListView's wrapping adapter, so the position
                // already accounts for the header rows the pull-to-refresh list adds.
                Item item = (Item) parent.getItemAtPosition( position );
                // Both branches send the same select command with the row's serial number and id.
                // Only the toast differs: a song with status "unexist" reports that it was queued
                // for download.
                if ( item.getStatus().equals( "unexist" ) ) {
                    UdpHelper.send( "ID:029 LKSELECTSONG SERIAL_NO:"
                            + item.getSerial_no() + " SONGID:" + item.getId() );
                    showMessageshort( "已加入下载队列" );
                }else{
                    UdpHelper.send( "ID:029 LKSELECTSONG SERIAL_NO:"
                            + item.getSerial_no() + " SONGID:" + item.getId() );
                    showMessageshort( "点歌成功" );
                }

            }
        } );

        list_club_member.setOnItemLongClickListener( new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view,
                    int position, long rowId ) {
                Item item = (Item) parent.getItemAtPosition( position );
                // Only rows with status "normal" open a popup; other statuses consume the long
                // press and do nothing, since true is returned either way.
                if ( item.getStatus().equals( "normal" ) ) {
                    IHDApplication.getInstance().setMusic(
                            item.getName()+"   "+item.getSerial_no() );
                    // The application's box string picks the popup. A match on either of the two
                    // marker pairs opens MusicWindow with the full set of actions; any other
                    // string, including a null one, opens NumberTwelveWindow.
                    if ( IHDApplication.getInstance().getBox() != null
                            && ( IHDApplication.getInstance().getBox()
                                    .contains( "LEIKE_OPEN_API FROM CLOUD12PLUS" ) || IHDApplication.getInstance()
                                    .getBox()
                                    .contains( "LEIKE_OPEN_API FROM CLOUD12PRO" ) ) ) {
                        menuWindow = new MusicWindow( HomepageimageActivity.this,
                                itemsOnClick );
                        menuWindow.showAtLocation( (View) findViewById( R.id.main ),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
                        // The row is copied into fields after the popup is shown; that is early
                        // enough, because the popup listener reads them only when a button is
                        // clicked later.
                        id = item.getId();
                        serial_no = item.getSerial_no();
                        star_name = item.getActor();
                    }else if( IHDApplication.getInstance().getBox() != null&& ( IHDApplication.getInstance().getBox()
                            .contains( "LEIKE_OPEN_API FROM JYPLUS" ) || IHDApplication.getInstance()
                            .getBox()
                            .contains( "LEIKE_OPEN_API FROM JY7000C" ) )){
                        menuWindow = new MusicWindow( HomepageimageActivity.this,
                                itemsOnClick );
                        menuWindow.showAtLocation( (View) findViewById( R.id.main ),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
                        id = item.getId();
                        serial_no = item.getSerial_no();
                        star_name = item.getActor();
                    }else{
                        menuTwelveWindows = new NumberTwelveWindow( HomepageimageActivity.this,
                                itemsOnClicktwelve );
                        menuTwelveWindows.showAtLocation(
                                (View) findViewById( R.id.main ), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
                        id = item.getId();
                        serial_no = item.getSerial_no();
                        star_name = item.getActor();
                    }
                    
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire and send a select command.
                return true;
            }
        } );
        // The listener starts before the first load, and both keep running until istrue is
        // cleared.
        startListen();
        // First load with curPage 0, which clears the empty adapter and fills it with page 0.
        musicNameList();
    }

    /**
     * 音乐单曲列表
     */
    private void musicNameList() {
        // Builds the request from the host address, type and curPage with fifteen rows per page,
        // and handles the reply in callbacks that update the list widget and adapter directly.
        String ip = IHDApplication.getInstance().getIpurl();
        String url = null;
        // Example: with type "media", curPage 2 and module "7", the query reads
        // type=5&page=2&size=15&rt=1&id=7; a footer pull would first raise curPage to 3.
        if ( type.equals( "media" ) ) {
            url = "http://" + ip + ":2007/getrankdetail?type=" + 5 + "&page="
                    + curPage + "&size=15&rt=" + 1 + "&id=" + module;
        }
        else if ( type.equals( "search-media" ) ) {
            url = "http://" + ip + ":2007/mediasearch?type=" + 5 + "&page="
                    + curPage + "&size=15&rt=" + 1 + "&media_type=" + key;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get( url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess( int statusCode, Header[] headers,
                    JSONObject response ) {
                super.onSuccess( statusCode, headers, response );
                try {

                    // Each element of the "data" array becomes one Item. A missing "data" key
                    // throws JSONException, which ends the refresh without changing the list.
                    JSONArray jsonArray = response.getJSONArray( "data" );
                    List<Item> tmpList = new ArrayList<Item>();
                    for ( int i = 0; i < jsonArray.length(); i++ ) {
                        JSONObject jo = jsonArray.getJSONObject( i );
                        Item item = new Item();

                        // Each field is read by name with IHDUtils.getJsonString; status, charge
                        // and serial_no later steer row display and the UDP commands.
                        item.setId( IHDUtils.getJsonString( jo, "id" ) );
                        item.setName( IHDUtils.getJsonString( jo, "name" ) );
                        item.setActor( IHDUtils.getJsonString( jo, "actor" ) );
                        item.setLanguage( IHDUtils.getJsonString( jo, "language" ) );
                        item.setCharge( IHDUtils.getJsonString( jo, "charge" ) );
                        item.setStatus( IHDUtils.getJsonString( jo, "status" ) );
                        item.setSerial_no( IHDUtils.getJsonString( jo, "serial_no" ) );
                        tmpList.add( item );
                    }
                    // The ListView wraps the adapter set in onCreate, so it is unwrapped here to
                    // add rows; both casts depend on that wrapping.
                    HeaderViewListAdapter hadapter = (HeaderViewListAdapter) list_club_member.getRefreshableView().getAdapter();
                    UserListAdapter adapter = (UserListAdapter) hadapter.getWrappedAdapter();
                    // Page 0 replaces all rows, and an empty page 0 leaves the list empty. Later
                    // pages append. An empty later page walks curPage back: asking for page 3 and
                    // getting nothing leaves curPage at 2, so the next pull-up asks for 3 again.
                    if ( curPage <= 0 ) {
                        curPage = 0;
                        adapter.clear();
                        if ( tmpList.size() > 0 ) {
                            for ( int i = 0; i < tmpList.size(); i++ ) {
                                adapter.add( tmpList.get( i ) );
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if ( curPage > 0 ) {
                        if ( tmpList.size() != 0 ) {
                            for ( int i = 0; i < tmpList.size(); i++ ) {
                                adapter.add( tmpList.get( i ) );
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else if ( tmpList.size() == 0 ) {
                            curPage = curPage - 1;
                            IHDUtils.showMessage("已经到底了");
                        }
                    }
                    // After a header pull, the header's last-update label is set to the current
                    // time as hours and minutes, and curPage is held at 0.
                    if ( list_club_member.isHeaderShown() ) {
                        DateFormat df = new SimpleDateFormat( "HH:mm" );
                        list_club_member.setLastUpdatedLabel( getString(
                                R.string.app_list_header_refresh_last_update,
                                df.format( new Date() ) ) );
                        curPage = 0;
                    }
                    // The refresh indicator is released on the success path here and also in the
                    // JSON error path below.
                    list_club_member.onRefreshComplete();

                } catch ( JSONException e ) {
                    e.printStackTrace();
                    list_club_member.onRefreshComplete();
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse ) {
                // A 503 or 200 that still reaches onFailure, for example because the body is not a
                // JSON object, is treated as the end of the data. Other codes show a network error
                // and step back the page a pull-up asked for. Every branch ends the refresh.
                if ( statusCode == 503 ) {
                    list_club_member.onRefreshComplete();
                    IHDUtils.showMessage("已经到底了");
                } else if( statusCode==200){
                    list_club_member.onRefreshComplete();
                    IHDUtils.showMessage("已经到底了");
                }else {
                    if ( curPage > 0 ) {
                        curPage = curPage - 1;
                    }
                    list_club_member.onRefreshComplete();
                    IHDUtils.showNetErrorMessage();
                }
            }

            // Same handling as the JSONObject overload, for replies that arrive as plain text. For
            // example, a failed pull-up for page 3 steps curPage back to 2, while a failed header
            // pull leaves it at 0.
            @Override
            public void onFailure( int statusCode, Header[] headers,
                    String responseString, Throwable throwable ) {
                if ( statusCode == 503 ) {
                    list_club_member.onRefreshComplete();
                    IHDUtils.showMessage("已经到底了");
                }else if( statusCode==200){
                    list_club_member.onRefreshComplete();
                    IHDUtils.showMessage("已经到底了");
                } else {
                    if ( curPage > 0 ) {
                        curPage = curPage - 1;
                    }
                    list_club_member.onRefreshComplete();
                    IHDUtils.showNetErrorMessage();
                }
            }
        } );
    }
    /**
     * 明星详情接口
     * 
     * @param id
     */
    private void staroneList(String id) {
        // Fetches the detail record for the given song id. For each entry of its "actor" array, it
        // opens OnestarActivity with the stored star_name and that entry's id, so an array of two
        // entries starts two activities. Both failure handlers are empty, so a failed lookup shows
        // nothing.
        String ip = IHDApplication.getInstance().getIpurl();
        String url = "http://" + ip + ":2007/getmediadetail?type=1&id=" + id;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get( url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess( int statusCode, Header[] headers,
                    JSONObject response ) {
                super.onSuccess( statusCode, headers, response );
                try {
                    JSONArray jsonArray = response.getJSONArray( "actor" );
                    List<Item> tmpList = new ArrayList<Item>();
                    for ( int i = 0; i < jsonArray.length(); i++ ) {
                        JSONObject jo = jsonArray.getJSONObject( i );

                        // starid is overwritten on each pass and keeps the last entry's id after
                        // the loop.
                        starid = IHDUtils.getJsonString( jo, "id" );
                        Intent i2 = new Intent( HomepageimageActivity.this,
                                OnestarActivity.class );
                        i2.putExtra( "starname", star_name );
                        i2.putExtra( "id", starid );
                        startActivity( i2 );
                    }

                } catch ( JSONException e ) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse ) {
            }

            @Override
            public void onFailure( int statusCode, Header[] headers,
                    String responseString, Throwable throwable ) {

            }
        } );
    }


    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public static class MusciViewHolder {
        TextView musicname, star, language;
        RelativeLayout more,download;
    }

    public class UserListAdapter extends ArrayAdapter<Item> {
        private LayoutInflater inflater;
        private SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm" );

        public UserListAdapter( Context context, int textViewResourceId,
                List<Item> objects ) {
            super( context, textViewResourceId, objects );
            inflater = LayoutInflater.from( context );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            MusciViewHolder holder = null;
            // Rows are recycled. A view is inflated, and its children cached in a holder set as
            // its tag, only when none is passed in; otherwise the cached holder is taken back from
            // the tag.
            if ( convertView == null ) {
                convertView = inflater.inflate(
                        R.layout.row_music, parent, false );

                holder = new MusciViewHolder();

                holder.musicname = (TextView) convertView.findViewById( R.id.musicname );
                holder.star = (TextView) convertView.findViewById( R.id.star );
                holder.language = (TextView) convertView.findViewById( R.id.language );
                holder.more = (RelativeLayout) convertView.findViewById( R.id.more );
                holder.download = ( RelativeLayout ) convertView.findViewById( R.id.download );
                convertView.setTag( holder );
            } else {
                holder = (MusciViewHolder) convertView.getTag();
            }

            final Item item = getItem( position );
            
            // Because rows are reused, both branches set the title colour and the visibility of
            // both more and download, so a reused row does not keep the previous song's state.
            if (item.getStatus().equals("unexist")) {
                holder.musicname.setText( item.getName() );
                holder.musicname.setTextColor( getResources().getColor( R.color.text_list_item_text ) );
                holder.download.setVisibility( View.VISIBLE );
                holder.more.setVisibility( View.GONE );
            }else{
                holder.musicname.setText( item.getName() );
                holder.musicname.setTextColor( getResources().getColor( R.color.main_top ) );
                holder.more.setVisibility( View.VISIBLE );
                holder.download.setVisibility( View.GONE );
            }
                holder.star.setText( item.getActor() );
                holder.language.setText( item.getLanguage() );

                // Fresh listeners are attached on every bind and capture this position's item,
                // replacing the ones left from the row's previous use.
                holder.more.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        IHDApplication.getInstance().setMusic(
                                item.getName()+"   "+item.getSerial_no() );
                        // Same popup choice as the long press, but without its "normal" status
                        // check; the button is visible only for rows whose status is not
                        // "unexist".
                        if ( IHDApplication.getInstance().getBox() != null
                                && ( IHDApplication.getInstance().getBox()
                                        .contains( "LEIKE_OPEN_API FROM CLOUD12PLUS" ) || IHDApplication.getInstance()
                                        .getBox()
                                        .contains( "LEIKE_OPEN_API FROM CLOUD12PRO" ) ) ) {
                            menuWindow = new MusicWindow( HomepageimageActivity.this,
                                    itemsOnClick );
                            menuWindow.showAtLocation(
                                    (View) findViewById( R.id.main ), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                                    0 );
                            id = item.getId();
                            serial_no = item.getSerial_no();
                            star_name = item.getActor();
                        }else if( IHDApplication.getInstance().getBox() != null&& ( IHDApplication.getInstance().getBox()
                                .contains( "LEIKE_OPEN_API FROM JYPLUS" ) || IHDApplication.getInstance()
                                .getBox()
                                .contains( "LEIKE_OPEN_API FROM JY7000C" ) )){
                            menuWindow = new MusicWindow( HomepageimageActivity.this,
                                    itemsOnClick );
                            menuWindow.showAtLocation( (View) findViewById( R.id.main ),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
                            id = item.getId();
                            serial_no = item.getSerial_no();
                            star_name = item.getActor();
                        }else {
                            menuTwelveWindows = new NumberTwelveWindow( HomepageimageActivity.this,
                                    itemsOnClicktwelve );
                            menuTwelveWindows.showAtLocation(
                                    (View) findViewById( R.id.main ), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                                    0 );
                            id = item.getId();
                            serial_no = item.getSerial_no();
                            star_name = item.getActor();
                        }
                    }
                } );
                
                // Sends the same select command as a row tap, and also records the song in the id
                // and serial_no fields.
                holder.download.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        id = item.getId();
                      serial_no = item.getSerial_no();
                      UdpHelper.send( "ID:029 LKSELECTSONG SERIAL_NO:" + serial_no + " SONGID:" + id );
                      showMessageshort( "已加入下载队列" );
                    }
                } );

                            // 收费歌曲显示VIP标记
                if ( item.getCharge().equals( "charge" ) ) {
                    convertView.findViewById( R.id.vip ).setVisibility( View.VISIBLE );
                } else {
                    convertView.findViewById( R.id.vip ).setVisibility( View.GONE );
                }
            return convertView;
        }
    }

    /**
     * 弹框按钮点击响应
     */
    private OnClickListener itemsOnClick = new OnClickListener() {
        // Handles every button of MusicWindow using the id and serial_no recorded when the popup
        // opened. Each command is one text line made of an ID prefix, an action word, the song's
        // serial number and its id.
        public void onClick( View v ) {
            switch ( v.getId() ) {

            // 点歌
            case R.id.diange:
                UdpHelper.send( "ID:029 LKSELECTSONG SERIAL_NO:" + serial_no
                        + " SONGID:" + id );
                showMessageshort( "点歌成功" );
                menuWindow.dismiss(); // 关闭popupWindow
                break;
            // 插歌
            case R.id.chage:
                UdpHelper.send( "ID:002 LKINSERTSONG SERIAL_NO:" + serial_no
                        + " SONGID:" + id );
                showMessageshort( "插歌成功" );
                menuWindow.dismiss(); // 关闭popupWindow
                break;
            // 收藏
            case R.id.shoucang:
                UdpHelper.send( "ID:003 LKCOLLECTSONG SERIAL_NO:" + serial_no
                        + " SONGID:" + id );
                showMessageshort( "收藏成功" );
                menuWindow.dismiss(); // 关闭popupWindow
                break;
            // 歌手
            case R.id.geshou:
                // The popup is closed before the asynchronous lookup starts; the singer screen
                // opens only when that request returns.
                menuWindow.dismiss(); // 关闭popupWindow
                // 歌手
                staroneList( id );
                
                break;
            // 删除
            case R.id.shanchu:
                // The reload of page 0 is requested right after the datagram is sent, without
                // waiting for any reply from the host.
                UdpHelper.send( "ID:004 LKDELETESONG SERIAL_NO:" + serial_no
                        + " SONGID:" + id );
                // 删完对删除成功的歌曲右侧显示下载标签
                curPage = 0;
                musicNameList();
                showMessageshort( "操作成功" );
                menuWindow.dismiss(); // 关闭popupWindow
                break;
            default:
                break;
            }
        }

    };
    
  //*********************12代弹框点击响应方法******************************************
    private OnClickListener itemsOnClicktwelve = new OnClickListener() {
        // Handles NumberTwelveWindow, which offers only select and insert; any other view id falls
        // through to default and leaves the popup open.
        public void onClick( View v ) {
            switch ( v.getId() ) {

            // 点歌
            case R.id.diange:
                UdpHelper.send( "ID:029 LKSELECTSONG SERIAL_NO:" + serial_no
                        + " SONGID:" + id );
                showMessageshort( "点歌成功" );
                menuTwelveWindows.dismiss(); // 关闭popupWindow
                break;
            // 插歌
            case R.id.chage:
                UdpHelper.send( "ID:002 LKINSERTSONG SERIAL_NO:" + serial_no
                        + " SONGID:" + id );
                showMessageshort( "插歌成功" );
                menuTwelveWindows.dismiss(); // 关闭popupWindow
                break;
            default:
                break;
            }
        }

    };
    public void startListen() {
        try {

            // Joins the multicast group on the port given here. A failure is only printed, and ds
            // then keeps its previous value, null on first start.
            ds = new MulticastSocket( 2006 );
            receiveAddress = InetAddress.getByName( "224.0.0.1" );
            ds.joinGroup( receiveAddress );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Background thread that blocks on receive. For a packet from the host's address whose
        // text contains the change marker, it posts a reload of page 0 to the UI thread through
        // handler.
        new Thread( new Runnable() {

            @Override
            public void run() {
                // istrue is cleared by back(), onKeyDown and onDestroy; onDestroy also closes ds,
                // so a receive blocked on it throws and the loop ends.
                while ( istrue ) {
                    try {

                        ds.receive( dp );

                        // A packet's InetAddress prints as host name, slash, address, and here the
                        // host name part is empty, so the configured address is compared with a
                        // slash in front. Packets from other senders, or with other text, are
                        // ignored.
                        if ( dp.getAddress().toString().equals( "/"+IHDApplication.getInstance().getIpurl() )
                                && new String( buf, 0, dp.getLength())
                                        .contains("ID:15 DOWNLOAD CHANGED")) {
                            handler.post( new Runnable() {

                                @Override
                                public void run() {
                                    curPage = 0;
                                    musicNameList();
                                }
                            } );
                        }

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        } ).start();
    }
    // ******************************消息提示方法********************************
        public void showMessageshort( String message ) {
            // Creates the toast once with the application context and afterwards only changes its
            // text, then centres and shows it on each call.
            if ( IHDApplication.applicationContext != null && message != null
                    && message.length() > 0 ) {
                if ( toast == null ) {
                    toast = Toast.makeText( IHDApplication.applicationContext, message,
                            Toast.LENGTH_SHORT );
                } else {
                    toast.setText( message );
                }
            }
            toast.setGravity( Gravity.CENTER, 0, 0 );
            toast.show();
        }
    // ************************************* 返回**********************************
        public void back( View v ) {
            // Clearing the flag before finishing lets the receive loop stop after its current
            // pass.
            istrue = false;
            this.finish();
        }
    
    // 点击键盘返回按钮方法
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Only the first back key event is handled here; repeats from holding the key go to the
        // default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 ) {
            istrue=false;
            this.finish();
            return true;
        }
        return super.onKeyDown( keyCode, event );

    }  

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing ds unblocks a pending receive so the thread can see the cleared flag. The null
        // check covers a socket that was never opened because startListen failed.
        istrue = false;
        if ( ds != null ) {
            ds.close();
        }
    }
}
