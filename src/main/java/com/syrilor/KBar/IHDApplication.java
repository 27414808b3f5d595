/*
 * Holds process-wide app state: it sets up the shared image loader at startup, exposes itself
 * through a static instance, and keeps connection and login values (ipurl, path, box, account,
 * password, music) in the default shared preferences with an in-memory cache in front of each.
 * Getters load from preferences lazily, and setters write before they update the cache. The last
 * order date, refresh flag and authority exist only in fields, so they reset when the process
 * restarts.
 */
package com.syrilor.KBar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class IHDApplication extends Application {

    private final String PREF_MOBILENUM = "mobilenum";
    private boolean isFirst = false;
    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application has been
     * created.
     */
    private static IHDApplication instance;
    /**
     * Every preference getter and setter uses this context, so they all rely on onCreate having
     * run first.
     */
    public static Context applicationContext;
    private Activity mainActivity;
    private String ipurl = null;
    private String path = null;
    private String box = null;
    private String music = null;
    private Long lastOrderDate = 0L;
    private String password = null;
    private String account = null;
    public int localVersion = 1;
    public String localVersionName = "1.0";
    public int serverVersion = 1;
    private boolean isRefresh = false;// 预约订单是否需要刷新
    private int curAuthority = 0;//当前用户权限

    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;

        // Thread priority works out to NORM_PRIORITY 5 minus 2, which is 3, so images load below
        // normal priority; memory keeps one size per image, and disk files are named by an MD5 of
        // the URI.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();

        // This has to run before any other code displays images through ImageLoader.getInstance().
        ImageLoader.getInstance().init(configuration);

    }

    public static IHDApplication getInstance() {
        return instance;
    }


    public String getPassword() {
        // The cache stays null while the key is absent, so each call then reads preferences again.
        if(password == null){
            password = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("password", null);
        }
        return password;
    }

    public void setPassword(String password) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // commit writes synchronously and reports success; the cache changes only on success, so a
        // failed write keeps the old cached value.
        boolean ok =sharedPrefs.edit().putString("password", password).commit();
        if(ok){
            this.password = password;
        }
    }
    public String getBox() {
        if(box == null){
            box = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("box", null);
        }
        return box;
    }

    public void setBox(String box) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Passing null removes the key from preferences, which is how logout clears it.
        boolean ok = sharedPrefs.edit().putString("box", box).commit();
        if(ok){
            this.box = box;
        }

    }
    public String getAccount() {
        if(account == null){
            account = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("account", null);
        }
        return account;
    }

    public void setAccount(String account) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        boolean ok = sharedPrefs.edit().putString("account", account).commit();
        if(ok){
            this.account = account;
        }

    }
    public String getIpurl() {
        if(ipurl == null){
            ipurl = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("ipurl", null);
        }
        return ipurl;
    }
    public void setIpurl(String ipurl) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        boolean ok = sharedPrefs.edit().putString("ipurl", ipurl).commit();
        if(ok){
            this.ipurl = ipurl;
        }

    }
    public String getPath() {
        if(path == null){
            path = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("path", null);
        }
        return path;
    }
    public void setPath(String path) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        boolean ok = sharedPrefs.edit().putString("path", path).commit();
        if(ok){
            this.path = path;
        }

    }
    public String getMusic() {
        if(music == null){
            music = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("music", null);
        }
        return music;
    }
    public void setMusic(String music) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        boolean ok = sharedPrefs.edit().putString("music", music).commit();
        if(ok){
            this.music = music;
        }

    }


    public boolean isFirst() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Defaults to true when the key was never written, so a fresh install reports a first run
        // until setFirst(false) is saved.
        boolean isFirst = sharedPrefs.getBoolean("isFirst", true);
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // The commit result is ignored here and no field caches the flag, so every isFirst call
        // reads preferences.
        sharedPrefs.edit().putBoolean("isFirst", isFirst).commit();
    }

    /**
     * 注销登出
     */
    public void logout() {
        // Only these four values are cleared; password and music stay in preferences.
        setIpurl(null);
        setBox(null);
        setAccount(null);
        setPath(null);
        // mainActivity is never assigned in this class, so this finish only runs if something else
        // sets it.
        if (mainActivity != null)
            mainActivity.finish();
    }

    public Long getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(Long lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public int getCurAuthority() {
        return curAuthority;
    }

    public void setCurAuthority(int curAuthority) {
        this.curAuthority = curAuthority;
    }
}
