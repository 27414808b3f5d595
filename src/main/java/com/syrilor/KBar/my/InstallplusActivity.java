/*
 * Settings screen that mirrors a networked box's feature flags on switches and sends change and
 * maintenance commands back to it. A background thread started by startListen reads multicast
 * packets from the box's address, stores each reported flag as a "0"/"1" string in a field such as
 * PASSWD or TVVIEW, and posts the matching switch update to the handler. Each feature switch and
 * maintenance row first writes its command text into udpinstall. It then calls checkPwd with an
 * empty passkey when PASSWD is "0", or opens a four-digit keypad dialog whose fourth digit calls
 * checkPwd. The lock switch instead opens keyboardplus1 to choose a new code. checkPwd posts the
 * passkey and udpinstall to the box over HTTP: a 401 reply opens the keypad or shakes its dots,
 * and a 200 fades the dots and dismisses the dialog. pwdStr, plusImages and dialogplus are shared
 * by the keypad handlers, checkPwd and the animation helpers, so udpinstall must be set before
 * either path runs.
 */
package com.syrilor.KBar.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;
import com.syrilor.KBar.switchbutton.UISwitchButton;
import com.syrilor.KBar.utils.IHDUtils;
import com.syrilor.KBar.utils.UdpHelper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Lives alongside the multicast listener thread it starts in onCreate; back(), the back key and
 * onDestroy each clear istrue so that thread's loop can end, and onDestroy also closes the socket
 * it blocks on.
 */
public class InstallplusActivity extends Activity {

    /**
     * Static, so one handler is shared by every instance; it is bound to the looper of whichever
     * thread first loads this class, and the listener thread posts all its view updates through it
     * rather than touching views itself.
     */
    private static Handler handler = new Handler();
    /**
     * Played on the four keypad dots when a code is rejected by the box (401) or when the two
     * entries in keyboardplus1 differ.
     */
    private Animation mShakeAnimation;
    /**
     * Played on the keypad dots after the box accepts a request; alphaView hooks its end to
     * dismiss dialogplus.
     */
    private Animation mAlphaAnimation;
    /**
     * The most recently built keypad dialog; each keyboardplus or keyboardplus1 call replaces it,
     * and checkPwd's 401 branch checks whether it is showing to choose between opening a keypad
     * and shaking the existing one.
     */
    Dialog dialogplus;
    /**
     * The four dot views of the newest keypad, index i showing whether digit i+1 has been typed;
     * null until the first keypad is built, which alphaView checks before animating.
     */
    private ImageView[] plusImages;
    /**
     * One switch per reported box flag; each is set from listener packets and, when toggled, sends
     * the opposite of the last reported flag rather than its own new checked state.
     */
    private UISwitchButton switch_passwordlock, switch_carouse, switch_clouds, switch_tuning,
            switch_classic, switch_control, switch_weixin, switch_color, switch_remote;
    /**
     * Digits typed so far in the current keypad; reset to "" on dialog dismiss, after a 401 shake,
     * after a success fade, and between the two entries of keyboardplus1.
     */
    private String pwdStr = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installplus);

        // Loaded once per activity instance and reused by every keypad, so a new dialog's dots
        // animate with the same objects.
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        mAlphaAnimation = AnimationUtils
                .loadAnimation(this, R.anim.alpha_password);

        // switch_remote is looked up further down, just before its listener is attached, instead
        // of with these.
        switch_passwordlock = (UISwitchButton) findViewById(R.id.switch_passwordlock);
        switch_carouse = (UISwitchButton) findViewById(R.id.switch_carouse);
        switch_clouds = (UISwitchButton) findViewById(R.id.switch_clouds);
        switch_tuning = (UISwitchButton) findViewById(R.id.switch_tuning);
        switch_classic = (UISwitchButton) findViewById(R.id.switch_classic);
        switch_control = (UISwitchButton) findViewById(R.id.switch_control);
        switch_weixin = (UISwitchButton) findViewById(R.id.switch_weixin);
        switch_color = (UISwitchButton) findViewById(R.id.switch_color);

        TextView textView_local= (TextView)findViewById(R.id.textView_local);
        // getBox() is checked for four identifier substrings in order and the first match wins; a
        // null box or no match falls through to the last label with every row left visible. The
        // first two matches hide only the password-lock row, the other two also hide the remote
        // row.
        if (IHDApplication.getInstance().getBox()!=null
                &&IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")){
            textView_local.setText("云十二 Plus");
            LinearLayout passwordlock_layout = (LinearLayout)findViewById(R.id.passwordlock_layout);
            passwordlock_layout.setVisibility(View.GONE);
        }else if (IHDApplication.getInstance().getBox()!=null
                &&IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO")){
            textView_local.setText("CLOUD12PRO");
            LinearLayout passwordlock_layout = (LinearLayout)findViewById(R.id.passwordlock_layout);
            passwordlock_layout.setVisibility(View.GONE);
        }else if (IHDApplication.getInstance().getBox()!=null&&IHDApplication.getInstance().getBox().contains
                ("LEIKE_OPEN_API FROM JYPLUS")){
            textView_local.setText("JYPLUS");
            LinearLayout remote_layout = (LinearLayout)findViewById(R.id.layout_remote);
            remote_layout.setVisibility(View.GONE);
            LinearLayout passwordlock_layout = (LinearLayout)findViewById(R.id.passwordlock_layout);
            passwordlock_layout.setVisibility(View.GONE);
        }else if (IHDApplication.getInstance().getBox()!=null&&IHDApplication.getInstance().getBox().contains
                ("LEIKE_OPEN_API FROM JY7000C")){
            textView_local.setText("JY7000C");
            LinearLayout remote_layout = (LinearLayout)findViewById(R.id.layout_remote);
            remote_layout.setVisibility(View.GONE);
            LinearLayout passwordlock_layout = (LinearLayout)findViewById(R.id.passwordlock_layout);
            passwordlock_layout.setVisibility(View.GONE);
        }else{
            textView_local.setText("云十二");
        }
        // The about, version, subtitles, resolution and frame rows only open other activities and
        // send nothing to the box.
        LinearLayout layout_about = (LinearLayout) findViewById(R.id.layout_about);
        layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallplusActivity.this,
                        AboutActivity.class));
            }
        });
        // Filled in later by version() once the box answers, with either "New" or the up-to-date
        // text.
        textView_version = (TextView) findViewById(R.id.textView_version);
        LinearLayout layout_version = (LinearLayout) findViewById(R.id.layout_version);
        layout_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallplusActivity.this,
                        VersionActivity.class));
            }
        });
        // startListen opens the multicast socket and starts the reader thread; if opening the
        // socket throws, it returns without a thread, so the flag fields stay "0" and switches
        // keep their layout defaults. version() then fetches the version pair over HTTP.
        startListen();
        version();

        LinearLayout layout_subtitles = (LinearLayout) findViewById(R.id.layout_subtitles);
        layout_subtitles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(InstallplusActivity.this,
                        SubtitlesActivity.class));
            }
        });
        // Assigned after startListen has already started the reader thread; the thread only
        // touches this view inside Runnables posted to handler, which, when that handler runs on
        // the main looper, execute only after onCreate returns.
        textView_resolution = (TextView)findViewById(R.id.textView_resolution);
        LinearLayout layout_resolution = (LinearLayout) findViewById(R.id.layout_resolution);
        layout_resolution.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(InstallplusActivity.this,
                        ResolutionActivity.class));
            }
        });
        LinearLayout layout_frame = (LinearLayout) findViewById(R.id.layout_frame);
        layout_frame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(InstallplusActivity.this,
                        FrameActivity.class));
            }
        });

        // Same timing as textView_resolution: the reader thread's TVVIEW packets reach this field
        // only through posted Runnables.
        switch_remote = (UISwitchButton) findViewById(R.id.switch_remote);
        switch_remote
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // With the lock off the command is the opposite of the last reported
                        // TVVIEW: "0" gives STATE:ON, any other value STATE:OFF. It is sent at
                        // once with an empty passkey; isChecked is not consulted.
                        if (PASSWD.equals("0")){
                            if (TVVIEW.equals("0")){
                                udpinstall="ID:031 LKSETTING_YAOKONGQI STATE:ON";
                            } else{
                                udpinstall="ID:031 LKSETTING_YAOKONGQI STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (TVVIEW.equals("0")){
                                udpinstall="ID:031 LKSETTING_YAOKONGQI STATE:ON";
                                switch_remote.setChecked(false);
                            } else{
                                udpinstall="ID:031 LKSETTING_YAOKONGQI STATE:OFF";
                                switch_remote.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });
        // Here the command is derived from PASSWD itself. For "0" the lock is being turned on: the
        // switch is reset to unchecked and keyboardplus1 asks for a new code twice. Otherwise the
        // lock is being turned off: the switch is reset to checked and keyboardplus asks for the
        // current code.
        switch_passwordlock
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            udpinstall="ID:032 LKSETTING_MIMASUO STATE:ON";
                            switch_passwordlock.setChecked(false);
                            IHDApplication.getInstance().setPassword(null);

                        }else{
                            udpinstall="ID:032 LKSETTING_MIMASUO STATE:OFF";
                            switch_passwordlock.setChecked(true);
                        }
                        if (PASSWD.equals("0")){
                            // Clearing the stored code right before keyboardplus1 makes that
                            // dialog treat the next four digits as the first entry rather than the
                            // confirmation.
                            IHDApplication.getInstance().setPassword(null);
                            keyboardplus1();
                        }else{
                            keyboardplus();
                        }

                    }
                });
        // Same two-path pattern as the remote switch, keyed on CARROUSEL and sending ID:033.
        switch_carouse
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            if (CARROUSEL.equals("0")){
                                udpinstall="ID:033 LKSETTING_LUNBOGEQU STATE:ON";
                            } else{
                                udpinstall="ID:033 LKSETTING_LUNBOGEQU STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (CARROUSEL.equals("0")){
                                udpinstall="ID:033 LKSETTING_LUNBOGEQU STATE:ON";
                                switch_carouse.setChecked(false);
                            } else{
                                udpinstall="ID:033 LKSETTING_LUNBOGEQU STATE:OFF";
                                switch_carouse.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });
        // Same pattern keyed on NETWORK, sending ID:034; ON is chosen only when NETWORK is exactly
        // "0".
        switch_clouds
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            if (NETWORK.equals("0")){
                                udpinstall="ID:034 LKSETTING_YUNDUANWANGLUO STATE:ON";
                            } else{
                                udpinstall="ID:034 LKSETTING_YUNDUANWANGLUO STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (NETWORK.equals("0")){
                                udpinstall="ID:034 LKSETTING_YUNDUANWANGLUO STATE:ON";
                                switch_clouds.setChecked(false);
                            } else{
                                udpinstall="ID:034 LKSETTING_YUNDUANWANGLUO STATE:OFF";
                                switch_clouds.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });
        // Same pattern keyed on MEDIATUNE, sending ID:035.
        switch_tuning
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            if (MEDIATUNE.equals("0")){
                                udpinstall="ID:035 LKSETTING_TIAOYIN STATE:ON";
                            } else{
                                udpinstall="ID:035 LKSETTING_TIAOYIN STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (MEDIATUNE.equals("0")){
                                udpinstall="ID:035 LKSETTING_TIAOYIN STATE:ON";
                                switch_tuning.setChecked(false);
                            } else{
                                udpinstall="ID:035 LKSETTING_TIAOYIN STATE:OFF";
                                switch_tuning.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });
        // Same pattern keyed on MEDIAVIEW, sending ID:036.
        switch_classic
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            if (MEDIAVIEW.equals("0")){
                                udpinstall="ID:036 LKSETTING_JINGDIANDIANGE STATE:ON";
                            } else{
                                udpinstall="ID:036 LKSETTING_JINGDIANDIANGE STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (MEDIAVIEW.equals("0")){
                                udpinstall="ID:036 LKSETTING_JINGDIANDIANGE STATE:ON";
                                switch_classic.setChecked(false);
                            } else{
                                udpinstall="ID:036 LKSETTING_JINGDIANDIANGE STATE:OFF";
                                switch_classic.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });
        // Same pattern keyed on CONTROLSTATUS, sending ID:037.
        switch_control
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            if (CONTROLSTATUS.equals("0")){
                                udpinstall="ID:037 LKSETTING_ZHONGKONG STATE:ON";
                            } else{
                                udpinstall="ID:037 LKSETTING_ZHONGKONG STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (CONTROLSTATUS.equals("0")){
                                udpinstall="ID:037 LKSETTING_ZHONGKONG STATE:ON";
                                switch_control.setChecked(false);
                            } else{
                                udpinstall="ID:037 LKSETTING_ZHONGKONG STATE:OFF";
                                switch_control.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });
        // Same pattern keyed on WECHAT, sending ID:038.
        switch_weixin
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            if (WECHAT.equals("0")){
                                udpinstall="ID:038 LKSETTING_WEIXINDIANGE STATE:ON";
                            } else{
                                udpinstall="ID:038 LKSETTING_WEIXINDIANGE STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (WECHAT.equals("0")){
                                udpinstall="ID:038 LKSETTING_WEIXINDIANGE STATE:ON";
                                switch_weixin.setChecked(false);
                            } else{
                                udpinstall="ID:038 LKSETTING_WEIXINDIANGE STATE:OFF";
                                switch_weixin.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });
        // Same pattern keyed on COLOR; its command ID is 050, outside the 031 to 038 run used by
        // the other switches.
        switch_color
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (PASSWD.equals("0")){
                            if (COLOR.equals("0")){
                                udpinstall="ID:050 LKSETTING_VODCOLOR STATE:ON";
                            } else{
                                udpinstall="ID:050 LKSETTING_VODCOLOR STATE:OFF";
                            }
                            checkPwd("");
                        }else if (PASSWD.equals("1")){
                            if (COLOR.equals("0")){
                                udpinstall="ID:050 LKSETTING_VODCOLOR STATE:ON";
                                switch_color.setChecked(false);
                            } else{
                                udpinstall="ID:050 LKSETTING_VODCOLOR STATE:OFF";
                                switch_color.setChecked(true);
                            }
                            keyboardplus();
                        }
                    }
                });

        // Maintenance rows send a one-shot command with no ON/OFF part and never touch a switch;
        // with the lock on they open the keypad and show no toast.
        LinearLayout layout_upgrage = (LinearLayout) findViewById(R.id.layout_upgrage);
        layout_upgrage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PASSWD.equals("0")){
                    udpinstall="ID:039 LKFUNCTION_USBUPDATESOFT";
                    checkPwd("");
                    // The toast is shown as soon as checkPwd has queued the request, before any
                    // reply arrives; the toast field keeps only the latest one.
                    toast = Toast.makeText(getApplicationContext(),
                            "操作成功",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (PASSWD.equals("1")){
                    udpinstall="ID:039 LKFUNCTION_USBUPDATESOFT";
                    keyboardplus();
                }
            }
        });
        // Same one-shot pattern, sending ID:040.
        LinearLayout layout_music = (LinearLayout) findViewById(R.id.layout_music);
        layout_music.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PASSWD.equals("0")){
                    udpinstall="ID:040 LKFUNCTION_ARRANGEDATABASE";
                    checkPwd("");
                    toast = Toast.makeText(getApplicationContext(),
                            "操作成功",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (PASSWD.equals("1")){
                    udpinstall="ID:040 LKFUNCTION_ARRANGEDATABASE";
                    keyboardplus();
                }
            }
        });
        // Same one-shot pattern, sending ID:041.
        LinearLayout layout_backups = (LinearLayout) findViewById(R.id.layout_backups);
        layout_backups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PASSWD.equals("0")){
                    udpinstall="ID:041 LKFUNCTION_SYSTEMBACKUP";
                    checkPwd("");
                    toast = Toast.makeText(getApplicationContext(),
                            "操作成功",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (PASSWD.equals("1")){
                    udpinstall="ID:041 LKFUNCTION_SYSTEMBACKUP";
                    keyboardplus();
                }
            }
        });

        // Same one-shot pattern, sending ID:044.
        LinearLayout layout_export = (LinearLayout) findViewById(R.id.layout_export);
        layout_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PASSWD.equals("0")){
                    udpinstall="ID:044 LKFUNCTION_EXPORTDATABASE";
                    checkPwd("");
                    toast = Toast.makeText(getApplicationContext(),
                            "操作成功",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (PASSWD.equals("1")){
                    udpinstall="ID:044 LKFUNCTION_EXPORTDATABASE";
                    keyboardplus();
                }
            }
        });
        LinearLayout layout_clean = (LinearLayout) findViewById(R.id.layout_clean);
        layout_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PASSWD.equals("0")){
                    // The trailing space is part of the op text, so after checkPwd's space
                    // replacement the URL ends in %20.
                    udpinstall="ID:045 LKFUNCTION_CLEANUP ";
                    checkPwd("");
                    toast = Toast.makeText(getApplicationContext(),
                            "操作成功",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (PASSWD.equals("1")){
                    udpinstall="ID:045 LKFUNCTION_CLEANUP ";
                    keyboardplus();
                }
            }
        });

    }
    @Override
    protected void onResume() {
        // Sent on every resume, including returns from the sub-activities opened here; the switch
        // states change only when matching ID:2x packets later reach the reader thread.
        UdpHelper.send("ID:030 LKGETALLVGAUDPSTATUS");
        super.onResume();
    }
    /**
     * Builds a fresh keypad dialog on each call: sizes its rows from the screen width, wires the
     * back key and ten digit keys, and replaces plusImages with this dialog's dots. The fourth
     * digit sends pwdStr and the current udpinstall through checkPwd.
     */
    public void keyboardplus(){
        dialogplus=new Dialog(InstallplusActivity.this,R.style.CommonDialog);
        dialogplus.setContentView(R.layout.dialog_itemdetailplus);
        int mScreenWidth = IHDUtils.getScreenWidth(this);
        // Dialog width is four fifths of the screen with integer division, e.g. a 1080 px screen
        // gives 1080 - 216 = 864.
        int width=mScreenWidth-mScreenWidth/5;
        dialogplus.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout Layout_first = (LinearLayout) dialogplus.findViewById(R.id.Layout_first);
        LinearLayout Layout_second = (LinearLayout) dialogplus.findViewById(R.id.Layout_second);
        LinearLayout Layout_third = (LinearLayout) dialogplus.findViewById(R.id.Layout_third);
        LinearLayout Layout_fourth = (LinearLayout) dialogplus.findViewById(R.id.Layout_fourth);
        LinearLayout Layout_fifth = (LinearLayout) dialogplus.findViewById(R.id.Layout_fifth);
        LinearLayout Layout_sixth = (LinearLayout) dialogplus.findViewById(R.id.Layout_sixth);
        ImageView hline_zero = (ImageView) dialogplus.findViewById(R.id.hline_zero);
        ImageView hline_one = (ImageView) dialogplus.findViewById(R.id.hline_one);
        ImageView hline_two = (ImageView) dialogplus.findViewById(R.id.hline_two);
        ImageView hline_three = (ImageView) dialogplus.findViewById(R.id.hline_three);
        ImageView sline_zero1= (ImageView) dialogplus.findViewById(R.id.sline_zero1);
        LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1.getLayoutParams();
        // Each vertical divider is a quarter of the dialog width tall, matching the keypad row
        // height set below.
        linearParams_sline_zero1.height=width/4;
        ImageView sline_zero2= (ImageView) dialogplus.findViewById(R.id.sline_zero2);
        LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams) sline_zero2.getLayoutParams();
        linearParams_sline_zero2.height=width/4;
        ImageView sline_zero3= (ImageView) dialogplus.findViewById(R.id.sline_zero3);
        LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams) sline_zero3.getLayoutParams();
        linearParams_sline_zero3.height=width/4;
        ImageView sline_zero4= (ImageView) dialogplus.findViewById(R.id.sline_zero4);
        LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams) sline_zero4.getLayoutParams();
        linearParams_sline_zero4.height=width/4;
        ImageView sline_zero5= (ImageView) dialogplus.findViewById(R.id.sline_zero5);
        LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams) sline_zero5.getLayoutParams();
        linearParams_sline_zero5.height=width/4;
        ImageView sline_zero6= (ImageView) dialogplus.findViewById(R.id.sline_zero6);
        LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams) sline_zero6.getLayoutParams();
        linearParams_sline_zero6.height=width/4;
        ImageView sline_zero7= (ImageView) dialogplus.findViewById(R.id.sline_zero7);
        LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams) sline_zero7.getLayoutParams();
        linearParams_sline_zero7.height=width/4;
        ImageView sline_zero8= (ImageView) dialogplus.findViewById(R.id.sline_zero8);
        LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams) sline_zero8.getLayoutParams();
        linearParams_sline_zero8.height=width/4;
        LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams) Layout_first.getLayoutParams();
        // Rows are sized from width: the first is width/6 tall, the second width/4 tall and two
        // thirds wide and centred, the rest width/4 tall. For 864 that is 144, 216 and (864/3)*2 =
        // 576.
        LayoutParams_first.height=width/6;
        LinearLayout.LayoutParams LayoutParams_second = (LinearLayout.LayoutParams) Layout_second.getLayoutParams();
        LayoutParams_second.height=width/4;
        LayoutParams_second.width=width/3*2;
        LayoutParams_second.gravity= Gravity.CENTER;
        LinearLayout.LayoutParams linearParams_third = (LinearLayout.LayoutParams) Layout_third.getLayoutParams();
        linearParams_third.height=width/4;
        LinearLayout.LayoutParams LayoutParams_fourth = (LinearLayout.LayoutParams) Layout_fourth.getLayoutParams();
        LayoutParams_fourth.height=width/4;

        LinearLayout.LayoutParams linearParams_fifth = (LinearLayout.LayoutParams) Layout_fifth.getLayoutParams();
        linearParams_fifth.height=width/4;
        LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams) Layout_sixth.getLayoutParams();
        linearParams_sixth.height=width/4;
        LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams) hline_zero.getLayoutParams();
        // Horizontal dividers span the whole dialog width and are centred.
        linearParams_hline_zero.width=width;
        linearParams_hline_zero.gravity= Gravity.CENTER;

        LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams) hline_one.getLayoutParams();
        linearParams_hline_one.width=width;
        linearParams_hline_one.gravity= Gravity.CENTER;
        LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams) hline_two.getLayoutParams();
        linearParams_hline_two.width=width;
        linearParams_hline_two.gravity= Gravity.CENTER;
        LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams) hline_three.getLayoutParams();
        linearParams_hline_three.width=width;
        linearParams_hline_three.gravity= Gravity.CENTER;
        ImageButton img_back = (ImageButton) dialogplus.findViewById(R.id.img_back);// 按钮控件
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removes the last digit only while one to four are typed and hollows its dot;
                // e.g. pwdStr "37" (len 2) becomes "3" and plusImages[1] is cleared. On an empty
                // entry it does nothing.
                int len = pwdStr.length();
                if ((len > 0) && (len < 5)) { // 如果包含数字, 游标向左移动一位
                    pwdStr = pwdStr.substring(0, len - 1);
                    plusImages[len - 1].setImageResource(R.drawable.hollow);
                }

            }
        });
        ImageView plusImg1 = (ImageView) dialogplus.findViewById(R.id.img1);
        ImageView plusImg2 = (ImageView) dialogplus.findViewById(R.id.img2);
        ImageView plusImg3 = (ImageView) dialogplus.findViewById(R.id.img3);
        ImageView plusImg4 = (ImageView) dialogplus.findViewById(R.id.img4);
        // Replacing the shared array means alphaView and shakeViewplus always act on the dots of
        // the newest dialog.
        plusImages = new ImageView[]{plusImg1, plusImg2, plusImg3, plusImg4};
        Button button_one= (Button)dialogplus.findViewById(R.id.button_one);
        button_one.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // value is an int field shared by all digit keys; appending it to the String adds
                // its decimal digit, e.g. "12" + 3 gives "123".
                value=1;
                pwdStr+=value;
                int len = pwdStr.length();
                // Fills the dot for the digit just typed; digits past the fourth are still
                // appended to pwdStr but fill no dot and trigger no check.
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                // Exactly at four digits the code goes to the box with whatever udpinstall was set
                // before the dialog opened. A 401 resets pwdStr and shakes, a 200 resets it and
                // fades; a network failure leaves the four digits in place.
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        // The remaining digit keys repeat the same steps, differing only in the digit assigned to
        // value.
        Button button_two= (Button)dialogplus.findViewById(R.id.button_two);
        button_two.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=2;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_three= (Button)dialogplus.findViewById(R.id.button_three);
        button_three.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=3;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_four= (Button)dialogplus.findViewById(R.id.button_four);
        button_four.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=4;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_five= (Button)dialogplus.findViewById(R.id.button_five);
        button_five.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=5;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_six= (Button)dialogplus.findViewById(R.id.button_six);
        button_six.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=6;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_seven= (Button)dialogplus.findViewById(R.id.button_seven);
        button_seven.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=7;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_eight= (Button)dialogplus.findViewById(R.id.button_eight);
        button_eight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=8;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_nine= (Button)dialogplus.findViewById(R.id.button_nine);
        button_nine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=9;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        Button button_zero= (Button)dialogplus.findViewById(R.id.button_zero);
        button_zero.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=0;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    checkPwd(pwdStr);
                }
            }
        });
        // A touch outside dismisses the dialog, which runs the dismiss listener below and empties
        // pwdStr.
        dialogplus.setCanceledOnTouchOutside(true);
        dialogplus.show();
        // Registered after show(), yet it still fires for every later dismiss, including the one
        // alphaView triggers, so the next keypad starts empty.
        dialogplus.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pwdStr="";
            }
        });
    }

    /**
     * Builds the same keypad layout for choosing a new lock code, with the title changed to a
     * new-code prompt. Its digit keys run a two-entry confirmation that uses IHDApplication's
     * stored password as the holder for the first entry.
     */
    public void keyboardplus1(){
        dialogplus=new Dialog(InstallplusActivity.this,R.style.CommonDialog);
        dialogplus.setContentView(R.layout.dialog_itemdetailplus);
        int mScreenWidth = IHDUtils.getScreenWidth(this);
        int width=mScreenWidth-mScreenWidth/5;
        dialogplus.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Kept as a local that every digit handler captures, so they can switch the prompt between
        // first entry, repeat entry and mismatch.
        TextView text_dialogtitle=(TextView)dialogplus.findViewById(R.id.text_dialogtitle);
        text_dialogtitle.setText("请输入一个4位新密码");
        LinearLayout Layout_first = (LinearLayout) dialogplus.findViewById(R.id.Layout_first);
        LinearLayout Layout_second = (LinearLayout) dialogplus.findViewById(R.id.Layout_second);
        LinearLayout Layout_third = (LinearLayout) dialogplus.findViewById(R.id.Layout_third);
        LinearLayout Layout_fourth = (LinearLayout) dialogplus.findViewById(R.id.Layout_fourth);
        LinearLayout Layout_fifth = (LinearLayout) dialogplus.findViewById(R.id.Layout_fifth);
        LinearLayout Layout_sixth = (LinearLayout) dialogplus.findViewById(R.id.Layout_sixth);
        ImageView hline_zero = (ImageView) dialogplus.findViewById(R.id.hline_zero);
        ImageView hline_one = (ImageView) dialogplus.findViewById(R.id.hline_one);
        ImageView hline_two = (ImageView) dialogplus.findViewById(R.id.hline_two);
        ImageView hline_three = (ImageView) dialogplus.findViewById(R.id.hline_three);
        ImageView sline_zero1= (ImageView) dialogplus.findViewById(R.id.sline_zero1);
        LinearLayout.LayoutParams linearParams_sline_zero1 = (LinearLayout.LayoutParams) sline_zero1.getLayoutParams();
        linearParams_sline_zero1.height=width/4;
        ImageView sline_zero2= (ImageView) dialogplus.findViewById(R.id.sline_zero2);
        LinearLayout.LayoutParams linearParams_sline_zero2 = (LinearLayout.LayoutParams) sline_zero2.getLayoutParams();
        linearParams_sline_zero2.height=width/4;
        ImageView sline_zero3= (ImageView) dialogplus.findViewById(R.id.sline_zero3);
        LinearLayout.LayoutParams linearParams_sline_zero3 = (LinearLayout.LayoutParams) sline_zero3.getLayoutParams();
        linearParams_sline_zero3.height=width/4;
        ImageView sline_zero4= (ImageView) dialogplus.findViewById(R.id.sline_zero4);
        LinearLayout.LayoutParams linearParams_sline_zero4 = (LinearLayout.LayoutParams) sline_zero4.getLayoutParams();
        linearParams_sline_zero4.height=width/4;
        ImageView sline_zero5= (ImageView) dialogplus.findViewById(R.id.sline_zero5);
        LinearLayout.LayoutParams linearParams_sline_zero5 = (LinearLayout.LayoutParams) sline_zero5.getLayoutParams();
        linearParams_sline_zero5.height=width/4;
        ImageView sline_zero6= (ImageView) dialogplus.findViewById(R.id.sline_zero6);
        LinearLayout.LayoutParams linearParams_sline_zero6 = (LinearLayout.LayoutParams) sline_zero6.getLayoutParams();
        linearParams_sline_zero6.height=width/4;
        ImageView sline_zero7= (ImageView) dialogplus.findViewById(R.id.sline_zero7);
        LinearLayout.LayoutParams linearParams_sline_zero7 = (LinearLayout.LayoutParams) sline_zero7.getLayoutParams();
        linearParams_sline_zero7.height=width/4;
        ImageView sline_zero8= (ImageView) dialogplus.findViewById(R.id.sline_zero8);
        LinearLayout.LayoutParams linearParams_sline_zero8 = (LinearLayout.LayoutParams) sline_zero8.getLayoutParams();
        linearParams_sline_zero8.height=width/4;
        LinearLayout.LayoutParams LayoutParams_first = (LinearLayout.LayoutParams) Layout_first.getLayoutParams();
        LayoutParams_first.height=width/6;
        LinearLayout.LayoutParams LayoutParams_second = (LinearLayout.LayoutParams) Layout_second.getLayoutParams();
        LayoutParams_second.height=width/4;
        LayoutParams_second.width=width/3*2;
        LayoutParams_second.gravity= Gravity.CENTER;
        LinearLayout.LayoutParams linearParams_third = (LinearLayout.LayoutParams) Layout_third.getLayoutParams();
        linearParams_third.height=width/4;
        LinearLayout.LayoutParams LayoutParams_fourth = (LinearLayout.LayoutParams) Layout_fourth.getLayoutParams();
        LayoutParams_fourth.height=width/4;

        LinearLayout.LayoutParams linearParams_fifth = (LinearLayout.LayoutParams) Layout_fifth.getLayoutParams();
        linearParams_fifth.height=width/4;
        LinearLayout.LayoutParams linearParams_sixth = (LinearLayout.LayoutParams) Layout_sixth.getLayoutParams();
        linearParams_sixth.height=width/4;
        LinearLayout.LayoutParams linearParams_hline_zero = (LinearLayout.LayoutParams) hline_zero.getLayoutParams();
        linearParams_hline_zero.width=width;
        linearParams_hline_zero.gravity= Gravity.CENTER;

        LinearLayout.LayoutParams linearParams_hline_one = (LinearLayout.LayoutParams) hline_one.getLayoutParams();
        linearParams_hline_one.width=width;
        linearParams_hline_one.gravity= Gravity.CENTER;
        LinearLayout.LayoutParams linearParams_hline_two = (LinearLayout.LayoutParams) hline_two.getLayoutParams();
        linearParams_hline_two.width=width;
        linearParams_hline_two.gravity= Gravity.CENTER;
        LinearLayout.LayoutParams linearParams_hline_three = (LinearLayout.LayoutParams) hline_three.getLayoutParams();
        linearParams_hline_three.width=width;
        linearParams_hline_three.gravity= Gravity.CENTER;
        ImageButton img_back = (ImageButton) dialogplus.findViewById(R.id.img_back);// 按钮控件
        img_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int len = pwdStr.length();
                if ((len > 0) && (len < 5)) { // 如果包含数字, 游标向左移动一位
                    pwdStr = pwdStr.substring(0, len - 1);
                    plusImages[len - 1].setImageResource(R.drawable.hollow);
                }

            }
        });
        ImageView plusImg1 = (ImageView) dialogplus.findViewById(R.id.img1);
        ImageView plusImg2 = (ImageView) dialogplus.findViewById(R.id.img2);
        ImageView plusImg3 = (ImageView) dialogplus.findViewById(R.id.img3);
        ImageView plusImg4 = (ImageView) dialogplus.findViewById(R.id.img4);
        // Shared with shakeViewplus and alphaView exactly as in keyboardplus.
        plusImages = new ImageView[]{plusImg1, plusImg2, plusImg3, plusImg4};
        Button button_one= (Button)dialogplus.findViewById(R.id.button_one);
        button_one.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=1;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    // Example: first entry "1234" finds no stored code, stores it, clears the dots
                    // and asks again; a second "1234" matches and is sent via checkPwd. A second
                    // "1243" clears the stored code, shows the mismatch prompt and shakes, so the
                    // next four digits count as a first entry again.
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }

                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            // On a match the entered code stays stored in IHDApplication and
                            // udpinstall still holds the lock-ON command set by the lock switch.
                            checkPwd(pwdStr);
                        }else {
                            // Nulling the stored code returns the dialog to its first-entry state
                            // instead of comparing against the rejected code.
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        // The other digit keys repeat this confirmation flow, differing only in the digit assigned
        // to value.
        Button button_two= (Button)dialogplus.findViewById(R.id.button_two);
        button_two.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=2;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_three= (Button)dialogplus.findViewById(R.id.button_three);
        button_three.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=3;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_four= (Button)dialogplus.findViewById(R.id.button_four);
        button_four.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=4;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_five= (Button)dialogplus.findViewById(R.id.button_five);
        button_five.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=5;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_six= (Button)dialogplus.findViewById(R.id.button_six);
        button_six.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=6;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_seven= (Button)dialogplus.findViewById(R.id.button_seven);
        button_seven.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=7;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_eight= (Button)dialogplus.findViewById(R.id.button_eight);
        button_eight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=8;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_nine= (Button)dialogplus.findViewById(R.id.button_nine);
        button_nine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=9;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        Button button_zero= (Button)dialogplus.findViewById(R.id.button_zero);
        button_zero.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                value=0;
                pwdStr+=value;
                int len = pwdStr.length();
                if (len < 5) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
                if (pwdStr.length() == 4) { // 如果输入满四位数字, 判断密码是否正确
                    if(IHDApplication.getInstance().getPassword()==null) {
                        IHDApplication.getInstance().setPassword(pwdStr);
                        pwdStr="";
                        for (int i=0;i<plusImages.length;i++){
                            plusImages[i].setImageResource(R.drawable.hollow);
                        }
                        text_dialogtitle.setText("请再次输入新密码");
                    }else {
                        if(pwdStr.equals(IHDApplication.getInstance().getPassword())) {
                            checkPwd(pwdStr);
                        }else {
                            IHDApplication.getInstance().setPassword(null);
                            pwdStr="";
                            text_dialogtitle.setText("两次密码不同,需重新输入");
                            for (int i=0;i<plusImages.length;i++){
                                plusImages[i].setImageResource(R.drawable.hollow);
                                plusImages[i].startAnimation(mShakeAnimation);
                            }
                        }
                    }
                }
            }
        });
        // Same outside-touch and dismiss handling as keyboardplus, so abandoning the dialog midway
        // clears pwdStr; any stored first entry in IHDApplication is left as it is.
        dialogplus.setCanceledOnTouchOutside(true);
        dialogplus.show();
        dialogplus.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pwdStr="";
            }
        });
    }

    /**
     * Last flag values reported by the box, each "0" until its packet arrives. The reader thread
     * assigns them before posting the switch update, and the listeners read them to pick ON or
     * OFF; PASSWD also decides whether any command needs the keypad.
     */
    String TVVIEW="0";
    String PASSWD="0";
    String CARROUSEL="0";
    String NETWORK="0";
    String MEDIATUNE="0";
    String MEDIAVIEW="0";
    String CONTROLSTATUS="0";
    String WECHAT="0";
    String COLOR="0";
    /**
     * Holds the most recent success toast shown by a maintenance row.
     */
    Toast toast;
    private  void checkPwd(String pwdstr){
        String ip=IHDApplication.getInstance().getIpurl();
        String url="http://"+ip+":2007/encrypt_operation?passkey="+pwdstr+
                "&op="+udpinstall;
        // Only spaces are escaped; the passkey digits and the colons in the command text are
        // placed into the query unchanged.
        url=url.replaceAll(" ", "%20");
        AsyncHttpClient client=new AsyncHttpClient();
        client.post(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The fade and dismiss run only for a 200; another success status leaves the
                // dialog and pwdStr as they are.
                if (statusCode == 200) {
                    try {
                        alphaView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // Any status other than 401 shows the shared network error. A 401 means the
                // passkey was refused: with no keypad on screen, as when the lock is reported off
                // but the box asks for a code, a keypad opens; otherwise the showing keypad's dots
                // shake.
                if (statusCode!=401){
                    IHDUtils.showNetErrorMessage();
                    return;
                }else if (dialogplus == null || !dialogplus.isShowing()){
                    // 没有弹出密码框时(密码锁关闭), 弹出密码框
                    keyboardplus();
                }else {
                    shakeViewplus();
                }
            }
        });

    }
    TextView textView_version;

    /**
     * Reached only from the 401 branch while a keypad is showing, so plusImages belongs to that
     * dialog; clearing pwdStr first makes the next digit fill the first dot again.
     */
    private void shakeViewplus() {
        pwdStr = "";
        if (plusImages.length == 0) {
            return;
        }
        for (int i=0;i<plusImages.length;i++){
            plusImages[i].setImageResource(R.drawable.hollow);
            plusImages[i].startAnimation(mShakeAnimation);
        }
    }

    /**
     * Clears pwdStr and fades the dots. When plusImages is null, because no keypad was ever built,
     * no animation starts, so this call does not lead to a dismiss.
     */
    private void alphaView() {
        pwdStr = "";

        if (plusImages != null) {
            for (int i=0;i<plusImages.length;i++){
                plusImages[i].startAnimation(mAlphaAnimation);
            }
        }

        // The listener is set on the single shared animation object, replacing any earlier one,
        // and dismisses whatever dialog dialogplus refers to when a fade ends.
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               dialogplus.dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * Asks the box for its current and latest version and shows "New" when they differ as strings,
     * e.g. current "A" and latest "B", otherwise the up-to-date text.
     */
    private void version(){
        String ip=IHDApplication.getInstance().getIpurl();
        String url="http://"+ip+":2007/getversion?";
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data = response;
                try{
                    String latest=IHDUtils.getJsonString(data, "latest");
                    String current=IHDUtils.getJsonString(data,"current");
                    // The comparison runs inside the try, so an exception from reading the JSON or
                    // comparing is printed and leaves the label unchanged.
                    if (!(current).equals(latest)){
                        textView_version.setText("New");
                    }else {
                        textView_version.setText("已是最新版本");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A 503 is ignored silently; any other failure status shows the shared network
                // error. Both overloads apply the same rule whether the error body parsed as JSON
                // or not.
                if(statusCode != 503){
                    IHDUtils.showNetErrorMessage();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(statusCode != 503){
                    IHDUtils.showNetErrorMessage();
                }
            }

        });
    }
    /**
     * The digit of the key pressed last, written by every digit handler just before it is appended
     * to pwdStr.
     */
    int value;
    /**
     * Multicast socket the reader thread blocks on; closed in onDestroy.
     */
    private MulticastSocket ds;
    InetAddress receiveAddress;
    String udpinstall;
    /**
     * Loop flag for the reader thread, volatile so a write from the UI thread is seen there.
     */
    volatile boolean istrue = true;
    /**
     * One 1024-byte buffer and packet are reused for every receive; the standard socket truncates
     * longer datagrams to the buffer size.
     */
    byte buf[] = new byte[1024];
    DatagramPacket dp = new DatagramPacket(buf, buf.length);
    TextView textView_resolution;
    /**
     * Set and read only inside the Runnable posted for resolution packets.
     */
    String resolution;
    /**
     * Opens the socket on port 2006, joins the group named below and starts one reader thread that
     * dispatches each packet from the box by the ID text it contains.
     */
    public void startListen() {
        try {
            // If creating or joining fails, the method returns before any thread starts and no box
            // status is received for this instance.
            ds = new MulticastSocket(2006);
            receiveAddress = InetAddress.getByName("224.0.0.1");
            ds.joinGroup(receiveAddress);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // istrue is checked only between packets; since receive blocks, clearing it alone
                // does not wake the thread, but closing ds in onDestroy makes receive throw, the
                // catch prints it, and the loop then sees false.
                while (istrue) {

                    try {
                        ds.receive(dp);
                        // InetAddress.toString gives "hostname/address" with an empty hostname
                        // when none was resolved, hence the leading slash; packets from any other
                        // sender are dropped.
                        if (dp.getAddress().toString().equals("/"+IHDApplication.getInstance().getIpurl())) {
                            // Decodes only the bytes received in this packet, using the platform
                            // default charset.
                            final String leike=new String(buf, 0, dp.getLength());
                            System.out.println("client ip : " + leike);

                            // A version-update notice reruns version() through the handler so the
                            // label refresh happens on the handler's thread.
                            if (leike.contains("ID:30 VERSION UPUATE")){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        version();
                                    }
                                });

                            }else if (leike.contains("ID:20 RESOLUTION:")){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Takes the text after the second colon, e.g. "ID:20
                                        // RESOLUTION:1" gives "1"; "0" shows 480p, "1" shows 720p,
                                        // and any other value, empty included, shows 1080p.
                                        resolution = leike.substring(leike.indexOf(":", leike.indexOf(":") + 1) + 1, leike.length()).trim();
                                        if (resolution.equals("0")) {
                                            textView_resolution.setText("480p");
                                        } else if (resolution.equals("1")) {
                                            textView_resolution.setText("720p");
                                        } else{
                                            textView_resolution.setText("1080p");
                                        }
                                    }
                                });

                            }  else if (leike.contains("ID:21 USE TVVIEW")){
                                // Parsed on the reader thread with the same after-second-colon
                                // rule, e.g. "ID:21 USE TVVIEW:1" stores "1"; the posted Runnable
                                // reads the field when it runs, so a newer packet may already have
                                // replaced it.
                                TVVIEW=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only "1" and "0" change the switch; any other value is
                                        // stored in TVVIEW but leaves the switch as it was.
                                        if (TVVIEW.equals("1")){
                                            switch_remote.setCheckeds(true);
                                        } else if (TVVIEW.equals("0")){
                                            switch_remote.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:22 USE PASSWD")){
                                // Besides moving the lock switch, this value decides whether every
                                // later command is sent at once ("0") or through the keypad ("1").
                                PASSWD=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (PASSWD.equals("1")){
                                            switch_passwordlock.setCheckeds(true);
                                        } else if (PASSWD.equals("0")){
                                            switch_passwordlock.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:23 PLAY CARROUSEL")){
                                // CARROUSEL drives switch_carouse with the same "1"/"0" rule.
                                CARROUSEL=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CARROUSEL.equals("1")){
                                            switch_carouse.setCheckeds(true);
                                        } else if (CARROUSEL.equals("0")){
                                            switch_carouse.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:24 CLOUD NETWORK")){
                                // NETWORK drives switch_clouds with the same "1"/"0" rule.
                                NETWORK=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NETWORK.equals("1")){
                                            switch_clouds.setCheckeds(true);
                                        } else if (NETWORK.equals("0")){
                                            switch_clouds.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:25 MEDIA TUNE")){
                                // MEDIATUNE drives switch_tuning with the same "1"/"0" rule.
                                MEDIATUNE=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MEDIATUNE.equals("1")){
                                            switch_tuning.setCheckeds(true);
                                        } else if (MEDIATUNE.equals("0")){
                                            switch_tuning.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:26 CLASSIC MEDIA VIEW")){
                                // MEDIAVIEW drives switch_classic with the same "1"/"0" rule.
                                MEDIAVIEW=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MEDIAVIEW.equals("1")){
                                            switch_classic.setCheckeds(true);
                                        } else if (MEDIAVIEW.equals("0")){
                                            switch_classic.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:27 CENTER CONTROL STATUS")){
                                // CONTROLSTATUS drives switch_control with the same "1"/"0" rule.
                                CONTROLSTATUS=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CONTROLSTATUS.equals("1")){
                                            switch_control.setCheckeds(true);
                                        } else if (CONTROLSTATUS.equals("0")){
                                            switch_control.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:28 USE WECHAT")){
                                // WECHAT drives switch_weixin with the same "1"/"0" rule.
                                WECHAT=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (WECHAT.equals("1")){
                                            switch_weixin.setCheckeds(true);
                                        } else if (WECHAT.equals("0")){
                                            switch_weixin.setCheckeds(false);
                                        }
                                    }
                                });

                            }else if (leike.contains("ID:29 VOD COLOR")){
                                // COLOR drives switch_color with the same "1"/"0" rule; a packet
                                // matching none of these IDs is ignored.
                                COLOR=leike.substring(leike.indexOf(":",leike.indexOf(":")+1)+1,leike.length()).trim();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (COLOR.equals("1")){
                                            switch_color.setCheckeds(true);
                                        } else if (COLOR.equals("0")){
                                            switch_color.setCheckeds(false);
                                        }
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including the one raised when ds is closed, is printed and
                        // the loop continues to its istrue check.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Takes a View, matching the signature of a click handler; it clears the loop flag and
     * finishes, and onDestroy then closes the socket.
     */
    public void back(View v) {
        istrue = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag before closing ds ensures that the exception thrown by the blocked
        // receive ends the loop instead of starting another receive.
        istrue = false;
        if (ds != null) {
            ds.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is handled here: it stops the listener loop,
        // finishes, and consumes the event; held repeats and other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            istrue=false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
