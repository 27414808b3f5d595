package com.syrilor.KBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements Runnable so that the activity itself is the receive loop that insty hands to a new
 * Thread.
 */
public class BangingActivity extends BaseActivity implements Runnable {
    /**
     * A no-argument Handler binds to the looper of the thread that initialises the class, and
     * run() posts its list updates through it. That thread must be the UI thread for those posts
     * to touch views.
     */
    private static Handler handler = new Handler();
    /**
     * Set by a row tap just before the keypad opens and read later by checkPwds, so the HTTP check
     * targets the row the user chose.
     */
    private static String selectedBoxIp = "";
    private static String selectedBoxAddress = "";
    MyAdapter adapter;
    Dialog dialogplus;
    /**
     * ds is the long-lived listening socket joined to the group. ms is a sender socket that
     * fetchData creates and closes on each probe.
     */
    private MulticastSocket ds, ms;
    String ip;
    /**
     * Written by the UI thread and read by the listener thread; volatile makes a false written in
     * back or onDestroy visible to the loop.
     */
    volatile boolean istrue;
    private ListView list_banging;
    private Animation mShakeAnimation;
    private Animation mAlphaAnimation;
    Map<String, Object> map;
    /**
     * The same group address is used both as the probe destination and as the group ds joins.
     */
    String multicastHost = "224.0.0.1";
    /**
     * The four code dots. The dot at index n-1 shows that n digits have been entered.
     */
    private ImageView[] plusImages;
    /**
     * list holds one map per accepted reply. list_ip and list_mac are the parallel de-duplication
     * lists, and only the listener thread writes to them.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    List<String> list_ip = new ArrayList<String>();
    List<String> list_mac = new ArrayList<String>();
    InetAddress receiveAddress;
    /**
     * Digits entered so far on the keypad. It is emptied on a wrong code, on success and when the
     * dialog is dismissed.
     */
    private String pwdStr = "";
    Toast toast;

    /**
     * Holds only the digit of the last key pressed, so that it can be appended to pwdStr.
     */
    int value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banging);

        // Loaded once and reused by every keypad dialog, which is why alphaView re-attaches its
        // listener each time.
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        mAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_password);

        adapter = new MyAdapter(this);
        // Must be true before insty starts run(), or the loop would exit at once.
        istrue = true;
        list_banging = (ListView) findViewById(R.id.list_banging);

        Button again = (Button) findViewById(R.id.again);
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Rescans by sending a new probe and rebuilding the listener. Closing the old ds
                // makes any blocked receive throw, and run() catches that.
                fetchData();
                insty();
            }
        });
        // The same probe-then-listen pair the again button uses, run once when the screen opens.
        fetchData();
        insty();
    }

    // 发送查找盒子的组播消息
    public void fetchData() {

        // The send runs on a throwaway thread so the UI thread does not block on network I/O.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 本机需要发送的数据
                    byte[] data = "FIND_BOX_MESSAGE".getBytes();
                    // 获取ip地址
                    InetAddress address = InetAddress.getByName(multicastHost);

                    // Diagnostic output only; the result does not change the flow.
                    System.out.println(address.isMulticastAddress());

                    // 创建一个与指定端口socket(即本机绑定一个端口)
                    ms = new MulticastSocket(2007);

                    // 定义一个包
                    DatagramPacket dataPacket = new DatagramPacket(data, data.length, address, 2007);

                    // 向其它socket发送数据
                    ms.send(dataPacket);
                    // Closed straight after the single send. Replies are never read here; they
                    // arrive on ds in run().
                    ms.close();
                } catch (Exception e) {
                    // A failed probe is only logged. There is no retry, and the list keeps
                    // whatever it already shows.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Rebuilds the listening socket and starts another listener thread, each time it is called.
     */
    private void insty() {

        try {
            // Closes the previous socket so a repeat call from the again button does not leave it
            // bound and joined.
            if (ds != null) {
                ds.close();
            }
            ds = new MulticastSocket(2007);
            receiveAddress = InetAddress.getByName(multicastHost);
            ds.joinGroup(receiveAddress);
            new Thread(this).start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void run() {
        // A 102400-byte buffer is reused for every receive. Only the first getLength bytes of each
        // packet are decoded.
        byte[] buf = new byte[102400];
        DatagramPacket dp = new DatagramPacket(buf, 102400);
        while (istrue) {
            try {

                // 过滤重复的信息
                ds.receive(dp);
                // Decoded with the platform default charset.
                String leike = new String(buf, 0, dp.getLength());

                // Only replies that carry this marker are kept. The probe text "FIND_BOX_MESSAGE"
                // does not contain it, so a looped-back copy of the app's own probe is ignored.
                if (leike.contains("LEIKE_OPEN_API FROM ")) {
                    // InetAddress.toString yields "hostname/literal" or "/literal"; cutting after
                    // the slash leaves just the numeric address.
                    ip = dp.getAddress().toString();
                    ip = ip.substring((ip.indexOf("/") + 1), ip.length());
                    // Takes the 12 characters after the first colon. With no colon, indexOf gives
                    // -1 and the cut starts at 0. If fewer than 12 characters remain, substring
                    // throws, the catch below logs it, and the reply is dropped.
                    String macadress = leike.substring((leike.indexOf(":") + 1), leike.length()).substring(0, 12);

                    // A reply is added only when both its IP and its MAC are new; a repeat of
                    // either one is skipped.
                    if (!list_ip.contains(ip) && !list_mac.contains(macadress)) {
                        list_ip.add(ip);
                        list_mac.add(macadress);

                        map = new HashMap<String, Object>();
                        map.put("ip", ip);
                        map.put("leike", leike);

                        list.add(map);
                        // Since every ip is already unique, the set removes nothing. What it
                        // yields is a copy, in hash order rather than discovery order, that the UI
                        // thread can hold while this thread keeps changing list.
                        HashSet<Map<String, Object>> set = new HashSet<Map<String, Object>>(list);
                        final ArrayList<Map<String, Object>> tmpList2 = new ArrayList<Map<String, Object>>(set);

                        // Views may only be changed on the UI thread, so the adapter update is
                        // posted there.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                adapter.setdata(tmpList2);
                                // Setting the adapter again after setdata makes the ListView
                                // redraw from the new snapshot.
                                list_banging.setAdapter(adapter);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Errors, including the exception a closed socket throws, are logged and the loop
                // tries again while istrue holds. Once istrue is false, the next pass ends the
                // thread.
                e.printStackTrace();
            }
        }
    }

    /**
     * One row per discovered device, reading the snapshot given to setdata. getCount needs setdata
     * to have run first, and run() calls it before setAdapter. getItem and getItemId return fixed
     * placeholders.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mcontext;
        private LayoutInflater inflater;
        private List<Map<String, Object>> list;

        public MyAdapter(Context context) {
            mcontext = context;
            inflater = LayoutInflater.from(context);
        }

        public void setdata(ArrayList<Map<String, Object>> tmpList2) {
            this.list = tmpList2;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.row_banging, null);
            final TextView textview_address = (TextView) view.findViewById(R.id.address);
            final ImageButton imagebutton_banging = (ImageButton) view.findViewById(R.id.imagebutton_banging);
            final ImageButton imagebutton_bangingselected = (ImageButton) view.findViewById(R.id.imagebutton_bangingselected);
            Map<String, Object> map = list.get(position);

            final String ip = (String) map.get("ip");
            final String address = (String) map.get("leike");

            // Replies without "MAC" show the IP. Others show the 12 characters after the first
            // colon, plus the text after "ROOMNAME:". The +9 skips that 9-character marker, so
            // "...ROOMNAME:A1" appends "  (A1)".
            if (!address.contains("MAC")) {
                textview_address.setText((String) map.get("ip"));
            } else {
                String macadress = address.substring((address.indexOf(":") + 1), address.length()).substring(0, 12);
                String roomName = address.contains("ROOMNAME:") ? address.substring(address.indexOf("ROOMNAME:") + 9) : "";
                if (roomName != null && roomName.length() > 0) {
                    macadress += "  (" + roomName + ")";
                }
                textview_address.setText(macadress);
            }
            // The selected icon appears only on the row whose IP is the bound one. For the two
            // keypad variants it also needs a non-zero authority, which keyboardplus resets to 0
            // and checkPwds sets from the device's reply.
            if (IHDApplication.getInstance().getIpurl() != null && IHDApplication.getInstance().getIpurl().equals(ip)) {
                if (address.contains("LEIKE_OPEN_API FROM JYPLUS") || address.contains("LEIKE_OPEN_API FROM JY7000C")) {
                    if (IHDApplication.getInstance().getCurAuthority() == 0) {
                        imagebutton_bangingselected.setVisibility(View.GONE);
                        imagebutton_banging.setVisibility(View.VISIBLE);
                    } else {
                        imagebutton_bangingselected.setVisibility(View.VISIBLE);
                        imagebutton_banging.setVisibility(View.GONE);
                    }
                } else {
                    imagebutton_bangingselected.setVisibility(View.VISIBLE);
                    imagebutton_banging.setVisibility(View.GONE);
                }
            } else {
                imagebutton_bangingselected.setVisibility(View.GONE);
                imagebutton_banging.setVisibility(View.VISIBLE);
            }
            //绑定
            imagebutton_banging.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!address.contains("LEIKE_OPEN_API FROM JYPLUS") && !address.contains("LEIKE_OPEN_API FROM JY7000C")) {
                        IHDApplication.getInstance().setIpurl(ip);
                        IHDApplication.getInstance().setBox(address);
                        toast = Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent it = new Intent(BangingActivity.this, MainActivity.class);
                        // Result code 1 tells the caller that a device was bound.
                        setResult(1, it);

                        // istrue is cleared before ds is closed, so the exception from the close
                        // ends the listener thread instead of sending it round the loop again.
                        istrue = false;
                        ds.close();
                        finish();
                        // finish only schedules the activity's end, so this line still runs.
                        IHDApplication.getInstance().setRefresh(true);
                    } else {
                        selectedBoxAddress = address;
                        selectedBoxIp = ip;
                        keyboardplus();
                    }

                }
            });
            // Behaves exactly like the unselected button, so tapping the bound row binds it again
            // or asks for the code again.
            imagebutton_bangingselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!address.contains("LEIKE_OPEN_API FROM JYPLUS") && !address.contains("LEIKE_OPEN_API FROM JY7000C")) {
                        IHDApplication.getInstance().setIpurl(ip);
                        IHDApplication.getInstance().setBox(address);
                        toast = Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent it = new Intent(BangingActivity.this, MainActivity.class);
                        setResult(1, it);
                        istrue = false;
                        ds.close();
                        finish();
                        IHDApplication.getInstance().setRefresh(true);
                    } else {
                        selectedBoxAddress = address;
                        selectedBoxIp = ip;
                        keyboardplus();
                    }

                }
            });
            return view;
        }

    }

    /**
     * Stops the listener and closes the socket before leaving. onDestroy repeats this, and closing
     * a closed DatagramSocket has no effect.
     */
    public void back(View v) {
        istrue = false;
        ds.close();
        finish();

    }

    /**
     * ds is checked for null because insty may have failed before assigning it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        istrue = false;
        if (ds != null) {
            ds.close();
        }
    }

    /**
     * Wrong-code feedback: clears the entered digits, empties every dot and shakes them.
     */
    private void shakeViewplus() {
        pwdStr = "";
        if (plusImages.length != 0) {
            for (int i = 0; i < plusImages.length; i++) {
                plusImages[i].setImageResource(R.drawable.hollow);
                plusImages[i].startAnimation(mShakeAnimation);
            }
        }
    }

    /**
     * Success feedback: fades the dots and dismisses the dialog when the shared fade animation
     * ends. The listener is attached after the animation starts but before it can end.
     */
    private void alphaView() {
        pwdStr = "";
        if (plusImages != null) {
            for (int i = 0; i < plusImages.length; i++) {
                plusImages[i].startAnimation(mAlphaAnimation);
            }
        }
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogplus.dismiss();
            }
        });
    }

    /**
     * Posts the four-digit code and a fixed operation string to the selected device on port 2007.
     * A 200 status counts as correct, and 401 is treated as a wrong code.
     */
    private void checkPwds(String pwdStr) {
        String ip = selectedBoxIp;
        String url = "http://" + ip + ":2007/encrypt_operation?passkey=" + pwdStr + "&op=ID:055 LKCONTROLROOM_PASSWORD";
        // The operation value contains spaces, so they are encoded as %20 to form a valid URL.
        url = url.replaceAll(" ", "%20");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (statusCode == 200) {
                        alphaView();
                        try {
                            // "verification" is optional. If it is missing or not an int, the
                            // exception is swallowed and authority stays at the 0 set by
                            // keyboardplus.
                            int authority = response.getInt("verification");
                            IHDApplication.getInstance().setCurAuthority(authority);
                        } catch (Exception e) {
                        }
                        IHDApplication.getInstance().setIpurl(selectedBoxIp);
                        IHDApplication.getInstance().setBox(selectedBoxAddress);
                        toast = Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent it = new Intent(BangingActivity.this, MainActivity.class);
                        setResult(1, it);

                        istrue = false;
                        ds.close();
                        finish();
                        IHDApplication.getInstance().setRefresh(true);
                        // Runs after finish has been scheduled, so the rows redraw with the new
                        // selection until the activity goes away.
                        adapter.notifyDataSetChanged();
                    } else {
                        shakeViewplus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only 401 is read as a rejected code and shakes the dots; any other failure is
                // shown as a network error.
                if (statusCode != 401) {
                    IHDUtils.showNetErrorMessage();
                } else {

                    shakeViewplus();
                }
            }
        });
    }

    /**
     * 验证码输入弹出框
     */
    public void keyboardplus() {
        // Authority is reset before the prompt so a value from an earlier bind cannot carry over
        // to this device.
        IHDApplication.getInstance().setCurAuthority(0);
        // Passes the generate-verification-code command and the selected IP to UdpHelper.sendEX
        // before the keypad appears.
        UdpHelper.sendEX("ID:065 LKGENERATEVERIFICATIONCODE",selectedBoxIp);
        dialogplus = new Dialog(this, R.style.CommonDialog);
        dialogplus.setContentView(R.layout.dialog_itemdetailplus);

        int mScreenWidth = IHDUtils.getScreenWidth(this);
        // The dialog is 4/5 of the screen width. For a 1080-pixel screen: width = 1080 - 216 =
        // 864, key rows = 864/4 = 216, the first row = 864/6 = 144, and the second row's width =
        // 864/3*2 = 576, since the integer division runs first.
        int width = mScreenWidth - mScreenWidth / 5;

        dialogplus.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout Layout_first = (LinearLayout) dialogplus.findViewById(R.id.Layout_first);
        LinearLayout Layout_second = (LinearLayout) dialogplus.findViewById(R.id.Layout_second);
        LinearLayout Layout_third = (LinearLayout) dialogplus.findViewById(R.id.Layout_third);
        LinearLayout Layout_fourth = (LinearLayout) dialogplus.findViewById(R.id.Layout_fourth);
        LinearLayout Layout_fifth = (LinearLayout) dialogplus.findViewById(R.id.Layout_fifth);
        LinearLayout Layout_sixth = (LinearLayout) dialogplus.findViewById(R.id.Layout_sixth);
        //横线
        ImageView hline_zero = (ImageView) dialogplus.findViewById(R.id.hline_zero);
        ImageView hline_one = (ImageView) dialogplus.findViewById(R.id.hline_one);
        ImageView hline_two = (ImageView) dialogplus.findViewById(R.id.hline_two);
        ImageView hline_three = (ImageView) dialogplus.findViewById(R.id.hline_three);
        //竖线
        ImageView sline_zero1 = (ImageView) dialogplus.findViewById(R.id.sline_zero1);
        LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1.getLayoutParams();
        // The vertical dividers match the key-row height, width/4, so they span each row.
        linearParams_sline_zero1.height = width / 4;

        ImageView sline_zero2 = (ImageView) dialogplus.findViewById(R.id.sline_zero2);
        LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams) sline_zero2.getLayoutParams();
        linearParams_sline_zero2.height = width / 4;

        ImageView sline_zero3 = (ImageView) dialogplus.findViewById(R.id.sline_zero3);
        LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams) sline_zero3.getLayoutParams();
        linearParams_sline_zero3.height = width / 4;

        ImageView sline_zero4 = (ImageView) dialogplus.findViewById(R.id.sline_zero4);
        LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams) sline_zero4.getLayoutParams();
        linearParams_sline_zero4.height = width / 4;

        ImageView sline_zero5 = (ImageView) dialogplus.findViewById(R.id.sline_zero5);
        LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams) sline_zero5.getLayoutParams();
        linearParams_sline_zero5.height = width / 4;

        ImageView sline_zero6 = (ImageView) dialogplus.findViewById(R.id.sline_zero6);
        LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams) sline_zero6.getLayoutParams();
        linearParams_sline_zero6.height = width / 4;

        ImageView sline_zero7 = (ImageView) dialogplus.findViewById(R.id.sline_zero7);
        LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams) sline_zero7.getLayoutParams();
        linearParams_sline_zero7.height = width / 4;

        ImageView sline_zero8 = (ImageView) dialogplus.findViewById(R.id.sline_zero8);
        LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams) sline_zero8.getLayoutParams();
        linearParams_sline_zero8.height = width / 4;

        LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams) Layout_first.getLayoutParams();
        LayoutParams_first.height = width / 6;

        LinearLayout.LayoutParams LayoutParams_second = (LinearLayout.LayoutParams) Layout_second.getLayoutParams();
        LayoutParams_second.height = width / 4;
        LayoutParams_second.width = width / 3 * 2;
        LayoutParams_second.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams linearParams_third = (LinearLayout.LayoutParams) Layout_third.getLayoutParams();
        linearParams_third.height = width / 4;

        LinearLayout.LayoutParams LayoutParams_fourth = (LinearLayout.LayoutParams) Layout_fourth.getLayoutParams();
        LayoutParams_fourth.height = width / 4;

        LinearLayout.LayoutParams linearParams_fifth = (LinearLayout.LayoutParams) Layout_fifth.getLayoutParams();
        linearParams_fifth.height = width / 4;

        LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams) Layout_sixth.getLayoutParams();
        linearParams_sixth.height = width / 4;
      //hline
        LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams) hline_zero.getLayoutParams();
        // The horizontal dividers span the full dialog width.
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
        
        
        ImageButton img_back = (ImageButton) dialogplus.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Backspace works only with 1 to 4 digits entered. It drops the last digit and
                // empties the dot at that index.
                int len = pwdStr.length();
                if (len > 0 && len < 5) {
                    pwdStr = pwdStr.substring(0, len - 1);
                    plusImages[len - 1].setImageResource(R.drawable.hollow);
                }
            }
        });

        ImageView plusImg1 = (ImageView) dialogplus.findViewById(R.id.img1);
        ImageView plusImg2 = (ImageView) dialogplus.findViewById(R.id.img2);
        ImageView plusImg3 = (ImageView) dialogplus.findViewById(R.id.img3);
        ImageView plusImg4 = (ImageView) dialogplus.findViewById(R.id.img4);

        // The array order sets which dot each digit count fills: img1 for the first digit through
        // img4 for the fourth.
        plusImages = new ImageView[] { plusImg1, plusImg2, plusImg3, plusImg4 };

        Button button_one = (Button) dialogplus.findViewById(R.id.button_one);
        button_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each digit key appends its digit and fills dot len-1 while len is 4 or less. At
                // exactly 4 digits it sends the code; keys pressed after that lengthen pwdStr
                // without a dot or a new check.
                value = 1;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_two = (Button) dialogplus.findViewById(R.id.button_two);
        button_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 2.
                value = 2;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_three = (Button) dialogplus.findViewById(R.id.button_three);
        button_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 3.
                value = 3;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_four = (Button) dialogplus.findViewById(R.id.button_four);
        button_four.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 4.
                value = 4;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_five = (Button) dialogplus.findViewById(R.id.button_five);
        button_five.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 5.
                value = 5;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_six = (Button) dialogplus.findViewById(R.id.button_six);
        button_six.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 6.
                value = 6;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_seven = (Button) dialogplus.findViewById(R.id.button_seven);
        button_seven.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 7.
                value = 7;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_eight = (Button) dialogplus.findViewById(R.id.button_eight);
        button_eight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 8.
                value = 8;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_nine = (Button) dialogplus.findViewById(R.id.button_nine);
        button_nine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 9.
                value = 9;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        Button button_zero = (Button) dialogplus.findViewById(R.id.button_zero);
        button_zero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same as the 1 key, appending 0.
                value = 0;
                pwdStr += value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) {
                    checkPwds(pwdStr);
                }

            }
        });

        // Touching outside the dialog cancels it, and that also triggers the dismiss listener
        // below.
        dialogplus.setCanceledOnTouchOutside(true);
        dialogplus.show();

        dialogplus.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // Clears the partial code so the next keypad starts with no digits.
                pwdStr = "";
            }
        });

    }
}
