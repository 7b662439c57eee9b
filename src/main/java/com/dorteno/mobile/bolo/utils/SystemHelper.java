/*
 * Reads device identifiers through the Context that setContext stores, and gives an empty string
 * in place of null. The IMEI and phone number readers also give an empty string when the
 * permission is refused. Every reader fails on the null context until setContext is called, as
 * Bolo.register does.
 */
package com.dorteno.mobile.bolo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SystemHelper {
	private static Context _ct=null;

	public static void setContext(Context ct){
		_ct=ct;
	}

	public static String getDeviceId(){
		return orEmpty(Settings.Secure.getString(_ct.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	@SuppressLint({"MissingPermission","HardwareIds"})
	public static String getIMEI(){
		try {
			return orEmpty(telephony().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	@SuppressLint({"MissingPermission","HardwareIds"})
	public static String getSIMNumber(){
		try {
			return orEmpty(telephony().getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSIMOP(){
		return orEmpty(telephony().getSimOperator());
	}

	private static TelephonyManager telephony(){
		return (TelephonyManager)_ct.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s){
		return s==null?"":s;
	}
}
