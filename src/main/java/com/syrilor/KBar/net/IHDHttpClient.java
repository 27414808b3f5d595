/*
 * Sends the app's HTTP requests through one static AsyncHttpClient, so all callers share its
 * settings, and results reach callers only through the handler they pass in. Request methods build
 * a full URL by plain string concatenation: APP_BASE_URL for API calls and DOWNLOAD_HTTP_URL for
 * file downloads. postJson, postJsonTimeout and UploadFile change the shared client's timeout
 * before posting. That value stays in force for every later request on the client until one of
 * them sets it again.
 */
package com.syrilor.KBar.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 用于请求服务器接口的工具类
 */
public class IHDHttpClient {
	// 版本更新安装包的URL
	public static final String APP_VER_UPDATE_URL = "http://www.vendor.example/appdown/app.apk";
	
	public static final String APP_BASE_URL = "http://192.168.18.102";
	public static final String APP_CONTEXT  = "/2007";
	
	public static final String MEDIASEARCH = "/mediasearch";
	public static final String DOWNLOAD_HTTP_URL  = "http://fs.vendor.example:6201/files";
	
	public static final String IMAGE_DOWNLOAD_HTTP_URL  = "http://192.168.18.102:9081/files";
	
	/**
	 * One client serves every method, so its timeout is process-wide state rather than a
	 * per-request setting.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 执行HTTP GET命令
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(getAppUrl(url), params, responseHandler);
	}

	/**
	 * 执行HTTP POST命令
	 */
	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(getAppUrl(url), params, responseHandler);
	}

	/**
	 * 以JSON请求体执行HTTP POST命令
	 */
	public static void postJson(Context context, String url,
			JSONObject jsParams, ResponseHandlerInterface responseHandler) {
		StringEntity entity = null;
		try {
			// The JSON text is encoded as UTF-8 bytes, which matches the application/json content
			// type handed to the post below.
			entity = new StringEntity(jsParams.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.setTimeout(20000);
		client.post(context, getAppUrl(url), null, entity, "application/json",
				responseHandler);
	}
	
	public static void postJsonTimeout(Context context, String url,
			JSONObject jsParams,int time, ResponseHandlerInterface responseHandler) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsParams.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only values above 10000 ms are applied. For example, 5000 is ignored and the request
		// runs with whatever timeout the last call left, such as 20000 after postJson.
		if(time > 10000){
			client.setTimeout(time);
		}
		client.post(context, getAppUrl(url), null, entity, "application/json",
				responseHandler);
	}

	public static void UploadFile(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.setTimeout(40000);
		client.post(getAppUrl(url), params, responseHandler);
	}

	/**
	 * 文件下载
	 */
	public static void downloadFile(String url,
			BinaryHttpResponseHandler binaryHttpResponseHandler) {
		client.get(getFileUrl(url), binaryHttpResponseHandler);
	}

	/**
	 * Plain concatenation with no separator handling, so relativeUrl must begin with a slash: "/a"
	 * gives APP_BASE_URL followed directly by "/a".
	 */
	private static String getAppUrl(String relativeUrl) {
		return APP_BASE_URL + relativeUrl;
	}

	private static String getFileUrl(String relativeUrl) {
		return DOWNLOAD_HTTP_URL + relativeUrl;
	}
}
