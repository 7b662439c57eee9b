/*
 * Static front of the SDK that holds the app id, the YSDK flag and the result listener for the
 * game. login and pay only hand their arguments to Entry and open its screens, and results come
 * back later through the listener. register must run first, because createSTK reads the device id
 * through the context that register gives SystemHelper.
 */
package com.dorteno.mobile.bolo;

import android.content.Context;

import com.dorteno.mobile.bolo.utils.SystemHelper;
import com.dorteno.mobile.bolo.utils.Utils;

/**
 * SDK入口
 */
public class Bolo {
	private static final String CHANNEL="bolo";

	private static String _appid=null;
	private static boolean _withYSDK=false;
	private static OnBoloResultListener _listener=null;

	public static void register(Context ct,String appid,boolean withYSDK){
		_appid=appid;
		_withYSDK=withYSDK;
		SystemHelper.setContext(ct);
		Entry.bind(ct, 0);
		EntryJavascriptInterface.resetCurrentContext();
		Entry.updateBoloSDK(Integer.parseInt(EntryJavascriptInterface._version));
	}

	public static boolean isWithYSDK(){
		return _withYSDK;
	}

	public static void setOnResultListener(OnBoloResultListener listener){
		_listener=listener;
	}

	public static OnBoloResultListener getResultListener(){
		return _listener;
	}

	public static void login(String params){
		Entry.setLoginInfo(params);
		Entry.showLoginSelector();
	}

	public static void pay(String orderid,String title,String desc,int money,String redirect,String params){
		Entry.setPayInfo(title, desc, money, orderid, redirect, params);
		Entry.showPay();
	}

	/** 本机保存登录所用的token */
	public static String createSTK(String seed){
		// Hex MD5 of the device id followed by the seed, so the same seed gives a different token
		// on another device.
		return Utils.MD5Hexdigest(SystemHelper.getDeviceId()+seed);
	}

	public static String getAppId(){
		return _appid;
	}

	public static String getChannel(){
		return CHANNEL;
	}
}
