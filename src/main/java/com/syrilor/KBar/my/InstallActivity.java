/*
 * Runs the settings screen for a networked box: it shows the box model, software version and
 * output resolution, and lets the user toggle four features and start four maintenance operations.
 * Each toggle or operation first stores a command text in udpinstall. checkPwd then posts that
 * command, with a digit password, to an HTTP endpoint on the box's address. A 401 reply opens or
 * shakes the keypad dialog built by keyboardplus, and a 200 reply fades the dialog and closes it.
 * The box's actual state arrives as UDP multicast text, which startListen reads on a background
 * thread to update the feature flags and, through handler, the views; onResume asks for that
 * status, and istrue plus the socket close in onDestroy end the receiver loop.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
 * 安装设置主界面
 */

public class InstallActivity extends Activity {
    /**
     * Shared by all instances; the receiver thread posts view updates through it so that views are
     * changed on the handler's looper thread and not on the socket thread.
     */
    private static Handler handler = new Handler();
    /**
     * Loop condition for the receiver thread, written from the UI thread by back, onKeyDown and
     * onDestroy; volatile so the background loop sees the change without extra locking.
     */
    volatile boolean istrue = true;
    /**
     * One receive buffer and packet, reused for every datagram; a message longer than 1024 bytes
     * is cut to that size, and each message is decoded before the next receive overwrites the
     * buffer.
     */
    byte[] buf = new byte[1024];
    DatagramPacket dp = new DatagramPacket(buf, buf.length);
    /**
     * The four feature flags hold the text last reported by the box, "0" or "1", and default to
     * "0" until a status message arrives. udpinstall is the command that checkPwd will send next,
     * so it must be set before the keypad opens or checkPwd is called.
     */
    String CARROUSEL = "0", NETWORK = "0", MEDIATUNE = "0", WECHAT = "0", udpinstall, resolution;
    private UISwitchButton switch_carouse,
            switch_clouds, switch_tuning, switch_weixin;
    TextView textView_version, textView_resolution;
    private MulticastSocket ds;
    InetAddress receiveAddress;
    private ImageView[] plusImages;
    Dialog dialogplus;
    TextView text_dialogtitle;
    private Animation mShakeAnimation, mAlphaAnimation;
    /**
     * Digits typed on the keypad, at most 11; it is reset to empty on a wrong password, on success
     * and whenever the dialog is dismissed.
     */
    private String pwdStr = "";
    /**
     * Last digit pressed; each key handler sets it and then appends it to pwdStr.
     */
    int value;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        // 震动动画
        mShakeAnimation = AnimationUtils.loadAnimation(InstallActivity.this,
                R.anim.shake);
        // 闪动动画
        mAlphaAnimation = AnimationUtils.loadAnimation(InstallActivity.this,
                R.anim.alpha_password);
        //轮播功能开关
        switch_carouse = (UISwitchButton) findViewById(R.id.switch_carouse);
        //云端网络功能开关
        switch_clouds = (UISwitchButton) findViewById(R.id.switch_clouds);
        //媒体调音功能开关
        switch_tuning = (UISwitchButton) findViewById(R.id.switch_tuning);
        //微信点歌功能开关
        switch_weixin = (UISwitchButton) findViewById(R.id.switch_weixin);

        //机顶盒型号
        TextView textView_local = (TextView) findViewById(R.id.textView_local);
        // The first marker found in the box identification string picks the label shown; a null
        // box string, or one with none of these markers, falls through to the default label.
        if (IHDApplication.getInstance().getBox() != null
                && IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PLUS")) {
            textView_local.setText("云十二 Plus");
        } else if (IHDApplication.getInstance().getBox() != null
                && IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM CLOUD12PRO")) {
            textView_local.setText("CLOUD12PRO");
        } else if (IHDApplication.getInstance().getBox() != null
                && IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C")) {
            textView_local.setText("JY7000C");
        } else if (IHDApplication.getInstance().getBox() != null
                && IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JYPLUS")) {
            textView_local.setText("JYPLUS");
        } else {
            textView_local.setText("云十二");
        }

        LinearLayout layout_about = (LinearLayout) findViewById(R.id.layout_about);
        layout_about.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallActivity.this, AboutActivity.class));
            }
        });
        //判断版本
        textView_version = (TextView) findViewById(R.id.textView_version);
        LinearLayout layout_version = (LinearLayout) findViewById(R.id.layout_version);
        layout_version.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallActivity.this, VersionActivity.class));
            }
        });
        // Starts the multicast receiver before the version request, so resolution and feature
        // messages can be handled while the HTTP reply is still pending.
        startListen();
        version();
        LinearLayout layout_subtitles = (LinearLayout) findViewById(R.id.layout_subtitles);
        layout_subtitles.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallActivity.this, SubtitlesActivity.class));
            }
        });
        //机顶盒的分辨率
        textView_resolution = (TextView) findViewById(R.id.textView_resolution);
        LinearLayout layout_resolution = (LinearLayout) findViewById(R.id.layout_resolution);
        layout_resolution.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstallActivity.this, ResolutionActivity.class));
            }
        });

        //轮播功能
        switch_carouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is set back to match the flag last reported by the box, so it changes
                // on screen only when startListen receives a new status. This feature differs from
                // the other three: it calls checkPwd with an empty password right away, and the
                // keypad opens only if the box answers 401.
                if (CARROUSEL.equals("0")) {
                    udpinstall = "ID:033 LKSETTING_LUNBOGEQU STATE:ON";
                    switch_carouse.setChecked(false);
                    checkPwd("");
                } else {
                    udpinstall = "ID:033 LKSETTING_LUNBOGEQU STATE:OFF";
                    switch_carouse.setChecked(true);
                    checkPwd("");
                }
            }
        });
        //云端网络功能
        switch_clouds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the other switches: choose ON when the box reports "0" and OFF
                // otherwise, restore the switch to the reported state, then ask for the password
                // before anything is sent.
                if (NETWORK.equals("0")) {
                    udpinstall = "ID:034 LKSETTING_YUNDUANWANGLUO STATE:ON";
                    switch_clouds.setChecked(false);
                } else {
                    udpinstall = "ID:034 LKSETTING_YUNDUANWANGLUO STATE:OFF";
                    switch_clouds.setChecked(true);
                }
                keyboardplus();
            }
        });
        //媒体调音
        switch_tuning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (MEDIATUNE.equals("0")) {
                    udpinstall = "ID:035 LKSETTING_TIAOYIN STATE:ON";
                    switch_tuning.setChecked(false);
                } else {
                    udpinstall = "ID:035 LKSETTING_TIAOYIN STATE:OFF";
                    switch_tuning.setChecked(true);
                }
                keyboardplus();
            }
        });

        //微信点歌
        switch_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (WECHAT.equals("0")) {
                    udpinstall = "ID:038 LKSETTING_WEIXINDIANGE STATE:ON";
                    switch_weixin.setChecked(false);
                } else {
                    udpinstall = "ID:038 LKSETTING_WEIXINDIANGE STATE:OFF";
                    switch_weixin.setChecked(true);
                }
                keyboardplus();
            }
        });

        //软件升级
        LinearLayout layout_upgrage = (LinearLayout) findViewById(R.id.layout_upgrage);
        layout_upgrage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The maintenance rows only set the command text and open the keypad; nothing is
                // sent until the user confirms the password.
                udpinstall = "ID:039 LKFUNCTION_USBUPDATESOFT";
                keyboardplus();
            }
        });

        //系统备份
        LinearLayout layout_backups = (LinearLayout) findViewById(R.id.layout_backups);
        layout_backups.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                udpinstall = "ID:041 LKFUNCTION_SYSTEMBACKUP";
                keyboardplus();
            }
        });

        //导入导出联系人
        LinearLayout layout_export = (LinearLayout) findViewById(R.id.layout_export);
        layout_export.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                udpinstall = "ID:044 LKFUNCTION_EXPORTDATABASE";
                keyboardplus();
            }
        });
        //恢复出厂设置
        LinearLayout layout_clean = (LinearLayout) findViewById(R.id.layout_clean);
        layout_clean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The trailing space is part of the command text; checkPwd turns it into %20 along
                // with the other spaces.
                udpinstall = "ID:045 LKFUNCTION_CLEANUP ";
                keyboardplus();
            }
        });

    }

    /**
     * Asks the box for its full status over UDP each time the screen comes to the foreground; the
     * flags and switches change only when matching messages reach the loop in startListen.
     */
    protected void onResume() {
        UdpHelper.send("ID:030 LKGETALLVGAUDPSTATUS");
        super.onResume();
    }

    //弹出密码输入对话框
    public void keyboardplus() {
        // 对话框
        dialogplus = new Dialog(this, R.style.CommonDialog);
        dialogplus.setContentView(R.layout.dialog_itemdetail);
        // Builds a new dialog on every call, replacing the one held in dialogplus and repointing
        // text_dialogtitle and plusImages at the new views.
        int mScreenWidth = IHDUtils.getScreenWidth(this);
        // The dialog takes four fifths of the screen width, and every row size below is derived
        // from it; for example, a 1080 px screen gives 1080 - 216 = 864.
        int width = mScreenWidth - (mScreenWidth / 5);
        text_dialogtitle = (TextView) dialogplus.findViewById(R.id.text_dialogtitle);
        dialogplus.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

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

        // Each of the eight separator images is made as tall as a keypad row, width / 4 (216 px
        // for an 864 px dialog).
        LayoutParams linearParams_sline_zero1 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero1)).getLayoutParams();
        linearParams_sline_zero1.height = width / 4;
        LayoutParams linearParams_sline_zero2 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero2)).getLayoutParams();
        linearParams_sline_zero2.height = width / 4;
        LayoutParams linearParams_sline_zero3 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero3)).getLayoutParams();
        linearParams_sline_zero3.height = width / 4;
        LayoutParams linearParams_sline_zero4 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero4)).getLayoutParams();
        linearParams_sline_zero4.height = width / 4;
        LayoutParams linearParams_sline_zero5 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero5)).getLayoutParams();
        linearParams_sline_zero5.height = width / 4;
        LayoutParams linearParams_sline_zero6 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero6)).getLayoutParams();
        linearParams_sline_zero6.height = width / 4;
        LayoutParams linearParams_sline_zero7 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero7)).getLayoutParams();
        linearParams_sline_zero7.height = width / 4;
        LayoutParams linearParams_sline_zero8 = (LayoutParams) ((ImageView) dialogplus.findViewById(R.id.sline_zero8)).getLayoutParams();
        linearParams_sline_zero8.height = width / 4;

        // The title row is width / 6 tall (144 px for 864), while the digit rows and the indicator
        // row are width / 4.
        LayoutParams LayoutParams_first = (LayoutParams) Layout_first.getLayoutParams();
        LayoutParams_first.height = width / 6;

        LayoutParams LayoutParams_second = (LayoutParams) Layout_second.getLayoutParams();
        LayoutParams_second.height = width / 4;
        // Integer division happens first, so the indicator row is (width / 3) * 2 wide: 864 gives
        // 288 * 2 = 576 px, centered.
        LayoutParams_second.width = width / 3 * 2;
        LayoutParams_second.gravity = Gravity.CENTER;

        LayoutParams linearParams_third = (LayoutParams) Layout_third.getLayoutParams();
        linearParams_third.height = width / 4;

        LayoutParams LayoutParams_fourth = (LayoutParams) Layout_fourth.getLayoutParams();
        LayoutParams_fourth.height = width / 4;

        LayoutParams linearParams_fifth = (LayoutParams) Layout_fifth.getLayoutParams();
        linearParams_fifth.height = width / 4;

        LayoutParams linearParams_sixth = (LayoutParams) Layout_sixth.getLayoutParams();
        linearParams_sixth.height = width / 4;

        LayoutParams linearParams_hline_zero = (LayoutParams) hline_zero.getLayoutParams();
        linearParams_hline_zero.width = width;
        linearParams_hline_zero.gravity = Gravity.CENTER;

        LayoutParams linearParams_hline_one = (LayoutParams) hline_one.getLayoutParams();
        linearParams_hline_one.width = width;
        linearParams_hline_one.gravity = Gravity.CENTER;

        LayoutParams linearParams_hline_two = (LayoutParams) hline_two.getLayoutParams();
        linearParams_hline_two.width = width;
        linearParams_hline_two.gravity = Gravity.CENTER;

        LayoutParams linearParams_hline_three = (LayoutParams) hline_three.getLayoutParams();
        linearParams_hline_three.width = width;
        linearParams_hline_three.gravity = Gravity.CENTER;

        ImageButton img_back = (ImageButton) dialogplus.findViewById(R.id.img_back);
        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete key: removes the last digit and turns the matching indicator, at index
                // len - 1, back to the placeholder image; on an empty entry it does nothing.
                int len = pwdStr.length();
                if (len > 0) {
                    pwdStr = pwdStr.substring(0, len - 1);
                    plusImages[len - 1].setImageResource(R.drawable.zhanwei);
                }
            }
        });

        Button button_sure = (Button) dialogplus.findViewById(R.id.button_sure);
        button_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPwd(pwdStr);
            }
        });

        ImageView plusImg1 = (ImageView) dialogplus.findViewById(R.id.img1);
        ImageView plusImg2 = (ImageView) dialogplus.findViewById(R.id.img2);
        ImageView plusImg3 = (ImageView) dialogplus.findViewById(R.id.img3);
        ImageView plusImg4 = (ImageView) dialogplus.findViewById(R.id.img4);
        ImageView plusImg5 = (ImageView) dialogplus.findViewById(R.id.img5);
        ImageView plusImg6 = (ImageView) dialogplus.findViewById(R.id.img6);
        ImageView plusImg7 = (ImageView) dialogplus.findViewById(R.id.img7);
        ImageView plusImg8 = (ImageView) dialogplus.findViewById(R.id.img8);
        ImageView plusImg9 = (ImageView) dialogplus.findViewById(R.id.img9);
        ImageView plusImg10 = (ImageView) dialogplus.findViewById(R.id.img10);
        ImageView plusImg11 = (ImageView) dialogplus.findViewById(R.id.img11);

        // The indicators are ordered to match digit positions, so indicator i shows whether digit
        // i + 1 has been entered; the array size sets the 11-digit limit used by the key handlers.
        plusImages = new ImageView[]{plusImg1, plusImg2, plusImg3, plusImg4, plusImg5, plusImg6, plusImg7, plusImg8, plusImg9, plusImg10, plusImg11};

        Button addbtn1 = (Button) dialogplus.findViewById(R.id.button_one); // 通过控件取得“1”按钮，下面的代码类似，都是控件的注册监听器
        addbtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 1; // 按钮被按下后将设置值
                // Digits are appended only while fewer than 11 are held; for example, with "12"
                // held, pressing 1 gives "121", len 3, and indicator index 2 turns solid. Once 11
                // digits are held, further presses leave pwdStr unchanged and fill indicator 10
                // again.
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }
                int len = pwdStr.length();
                // pwdStr never exceeds 11 characters, so len - 1 stays within the 11 indicators
                // and this check always passes.
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
            }
        });

        Button addbtn2 = (Button) dialogplus.findViewById(R.id.button_two);
        addbtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 2;
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }
                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }

            }
        });

        Button addbtn3 = (Button) dialogplus.findViewById(R.id.button_three);
        addbtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 3;
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }
                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }

            }
        });

        Button addbtn4 = (Button) dialogplus.findViewById(R.id.button_four);
        addbtn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 4;
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }
                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }

            }
        });

        Button addbtn5 = (Button) dialogplus.findViewById(R.id.button_five);
        addbtn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 5;
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }
                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
            }
        });

        Button addbtn6 = (Button) dialogplus.findViewById(R.id.button_six);
        addbtn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 6;

                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }
                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
            }
        });

        Button addbtn7 = (Button) dialogplus.findViewById(R.id.button_seven);
        addbtn7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 7;
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }
                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
            }
        });

        Button addbtn8 = (Button) dialogplus.findViewById(R.id.button_eight);
        addbtn8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 8;
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }

                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }

            }
        });

        Button addbtn9 = (Button) dialogplus.findViewById(R.id.button_nine);
        addbtn9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 9;
                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }

                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }

            }
        });

        Button addbtn0 = (Button) dialogplus.findViewById(R.id.button_zero);
        addbtn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value = 0;

                if (pwdStr.length() < 11) {
                    pwdStr += value;
                }

                int len = pwdStr.length();
                if (len < 12) {
                    plusImages[len - 1].setImageResource(R.drawable.solid);
                }
            }
        });
        // Touching outside the dialog dismisses it, which also clears the typed digits through the
        // dismiss listener below.
        dialogplus.setCanceledOnTouchOutside(true); // 点击对话框外部可销毁对话框
        dialogplus.show(); // 显示对话框
        // Set after show(), but it is attached before any dismissal can happen, so every close
        // path, including success and outside touch, empties pwdStr.
        dialogplus.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pwdStr = "";
            }
        });
    }

    /**
     * Sends the pending command in udpinstall together with the given password. Which branch runs
     * depends only on the HTTP status: 200 leads to alphaView, 401 opens or shakes the keypad, and
     * any other failure shows the shared network error message.
     */
    private void checkPwd(String pwdStr) {
        String ip = IHDApplication.getInstance().getIpurl();
        String url = null;
        // Both the password and the command go into the query string as they are, using the box
        // address held by the application object and port 2007.
        url = "http://" + ip + ":2007/encrypt_operation?passkey=" + pwdStr + "&op=" + udpinstall;
        // Only spaces are encoded: "ID:033 LKSETTING_LUNBOGEQU STATE:ON" becomes
        // "ID:033%20LKSETTING_LUNBOGEQU%20STATE:ON"; the colons stay as they are.
        url = url.replaceAll(" ", "%20");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A successful reply only triggers the success animation; the switches are not
                // touched here and change only when the box sends new status over multicast.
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
                // A 401 with no keypad showing, as after the first switch's empty-password call,
                // opens the keypad for a retry with the same udpinstall; a 401 while the keypad is
                // open is treated as a wrong password.
                if (statusCode != 401) {
                    IHDUtils.showNetErrorMessage();
                } else if (dialogplus == null || !dialogplus.isShowing()) {
                    // 没有弹出密码框时(如轮播开关), 弹出密码框
                    keyboardplus();
                } else {
                    shakeViewplus();
                }
            }
        });
    }

    // 显示输入密码错误时,闪动
    private void shakeViewplus() {
        // Relies on keyboardplus having set text_dialogtitle and plusImages, which holds whenever
        // the keypad is the one showing. All indicators are reset to placeholders and shaken so
        // the user starts again from the first digit.
        text_dialogtitle.setText("输入密码错误,请重新输入");
        pwdStr = "";
        if (plusImages.length != 0) {
            for (int i = 0; i < plusImages.length; i++) {
                plusImages[i].setImageResource(R.drawable.zhanwei);
                plusImages[i].startAnimation(mShakeAnimation);
            }
        }
    }

    // 当密码正确时,闪动
    private void alphaView() {
        // Clears the entry and starts the same shared fade animation on every indicator; the null
        // check covers a success arriving before any keypad was ever built.
        pwdStr = "";
        if (plusImages != null) {
            for (int i = 0; i < plusImages.length; i++) {
                plusImages[i].startAnimation(mAlphaAnimation);
            }
        }
        // The listener is attached to the shared animation object after the animations start; when
        // the fade ends it dismisses the current dialog, which in turn clears pwdStr again.
        mAlphaAnimation.setAnimationListener(new AnimationListener() {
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

    //版本
    private void version() {
        String ip = IHDApplication.getInstance().getIpurl();
        String url = null;
        // Asks the box for its version details; the reply is expected to be a JSON object carrying
        // "current" and "latest" strings.
        url = "http://" + ip + ":2007/getversion?";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data = response;
                try {
                    String latest = IHDUtils.getJsonString(data, "latest");
                    String current = IHDUtils.getJsonString(data, "current");
                    // Any difference between the two strings shows "New", and equal strings show
                    // the up-to-date message. A missing field or parse error is caught and only
                    // printed, so the label keeps its previous text.
                    if (!current.equals(latest)) {
                        textView_version.setText("New");
                    } else {
                        textView_version.setText("已是最新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // Both failure overloads, one for a JSON error body and one for a text body, stay
                // silent on 503 and show the shared network error for any other status.
                if (statusCode != 503) {
                    IHDUtils.showNetErrorMessage();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                if (statusCode != 503) {
                    IHDUtils.showNetErrorMessage();
                }
            }
        });
    }

    public void startListen() {
        try {
            // Listens on UDP port 2006 after joining group 224.0.0.1. If the socket cannot be
            // opened or the group cannot be joined, the method returns without starting the
            // thread, so no status is ever received on this screen.
            ds = new MulticastSocket(2006);// 组播套接字
            receiveAddress = InetAddress.getByName("224.0.0.1");// 将字符串转成ip地址
            ds.joinGroup(receiveAddress);// 加入组播组
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass blocks in receive until a packet arrives. Exceptions are printed and
                // the loop carries on, so after onDestroy closes the socket, the failing receive
                // ends the pass and the loop exits once istrue is false.
                while (istrue) {
                    try {
                        // The reused packet is filled in place; getLength gives the size of this
                        // message, which may be shorter than the buffer.
                        ds.receive(dp);

                        // Only packets whose sender matches the configured box address are
                        // handled. InetAddress.toString has the form "host/address", and it is
                        // compared with "/" plus the address, so a sender carrying a resolved host
                        // name would not match.
                        if (dp.getAddress().toString().equals("/" + IHDApplication.getInstance().getIpurl())) {
                            // Decoded with the platform default charset; it is copied into a final
                            // String so the posted runnables keep this message after the buffer is
                            // reused.
                            final String leike = new String(buf, 0, dp.getLength()); // 接收信息
                            System.out.println("client ip : " + leike);

                            // The checks run in this order and only the first marker found in the
                            // message is handled, so a message should carry just one status item.
                            if (leike.contains("ID:30 VERSION UPUATE")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        version();
                                    }
                                });

                            } else if (leike.contains("ID:20 RESOLUTION:")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The value is everything after the second colon, trimmed.
                                        // For "ID:20 RESOLUTION:1" the first colon is at 2, the
                                        // second at 16, so the substring from 17 is "1" and the
                                        // label shows 720p; any value other than "0" or "1" shows
                                        // 1080p.
                                        resolution = leike.substring(
                                                leike.indexOf(":", leike.indexOf(":") + 1) + 1,
                                                leike.length()).trim();
                                        //分辨率
                                        if (resolution.equals("0")) {   //480P
                                            textView_resolution.setText("480p");
                                        } else if (resolution.equals("1")) {//720P
                                            textView_resolution.setText("720p");
                                        } else { //1080
                                            textView_resolution.setText("1080p");
                                        }
                                    }
                                });
                            } else if (leike.contains("ID:23 PLAY CARROUSEL")) {
                                // The flag is written on the receiver thread, then read inside the
                                // posted runnable and by the switch listeners on the UI thread.
                                // Values other than "0" or "1" are stored but leave the switch
                                // unchanged, and the switch listeners then treat them as "on",
                                // sending OFF on the next toggle.
                                CARROUSEL = leike.substring(
                                        leike.indexOf(":", leike.indexOf(":") + 1) + 1,
                                        leike.length()).trim();
                                //轮播功能
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CARROUSEL.equals("1")) {
                                            switch_carouse.setCheckeds(true);
                                        } else if (CARROUSEL.equals("0")) {
                                            switch_carouse.setCheckeds(false);
                                        }

                                    }
                                });
                            } else if (leike.contains("ID:24 CLOUD NETWORK")) {
                                NETWORK = leike.substring(
                                        leike.indexOf(":", leike.indexOf(":") + 1) + 1,
                                        leike.length()).trim();
                                //云端网络功能
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NETWORK.equals("1")) {
                                            switch_clouds.setCheckeds(true);
                                        } else if (NETWORK.equals("0")) {
                                            switch_clouds.setCheckeds(false);
                                        }
                                    }
                                });
                            } else if (leike.contains("ID:25 MEDIA TUNE")) {
                                MEDIATUNE = leike.substring(
                                        leike.indexOf(":", leike.indexOf(":") + 1) + 1,
                                        leike.length()).trim();
                                //媒体调音
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MEDIATUNE.equals("1")) {
                                            switch_tuning.setCheckeds(true);
                                        } else if (MEDIATUNE.equals("0")) {
                                            switch_tuning.setCheckeds(false);
                                        }
                                    }
                                });
                            } else if (leike.contains("ID:28 USE WECHAT")) {
                                WECHAT = leike.substring(
                                        leike.indexOf(":", leike.indexOf(":") + 1) + 1,
                                        leike.length()).trim();
                                //微信点歌
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (WECHAT.equals("1")) {
                                            switch_weixin.setCheckeds(true);
                                        } else if (WECHAT.equals("0")) {
                                            switch_weixin.setCheckeds(false);
                                        }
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
     * Stops the receiver loop and closes the screen; the socket itself is closed later, in
     * onDestroy.
     */
    public void back(View v) {
        istrue = false;
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag before closing the socket means that, once the blocked receive fails,
        // the loop condition is false and the background thread ends.
        istrue = false;
        // ds stays null if the MulticastSocket constructor threw in startListen, so the check
        // avoids closing a socket that was never opened.
        if (ds != null) {
            ds.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled here, and it returns true so the default
        // back handling does not run as well; repeated events and all other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            istrue = false;
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
