/*
 * Shared helpers for debug logging under the tag bolo, stream copying, hex MD5, paths in the app's
 * files folder, turning JSON into form text and turning a Bundle into JSON.
 */
package com.dorteno.mobile.bolo.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String TAG="bolo";

	public static void log(String logs){
		Log.d(TAG, logs);
	}

	public static void copy(InputStream in,OutputStream os) throws IOException {
		byte[] buf=new byte[8192];
		int n;
		// Copies until read returns -1 at the end of the stream. Neither stream is closed here, so
		// callers close both.
		while((n=in.read(buf))>0){
			os.write(buf, 0, n);
		}
	}

	public static String MD5Hexdigest(String s){
		try {
			byte[] md=MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb=new StringBuilder();
			for(byte b:md){
				// %02x keeps the leading zero and prints a negative byte as unsigned, so 10 gives
				// 0a and -1 gives ff. The 16-byte digest therefore always gives 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getFileDirectory(Context ct){
		return ct.getFilesDir().getAbsolutePath();
	}

	public static String getFileSavePath(Context ct,String name,boolean sdcard){
		return getFileDirectory(ct)+"/"+name;
	}

	/** JSON转为表单格式 a=1&b=2 */
	public static String Json2UrlParamString(JSONObject json){
		StringBuilder sb=new StringBuilder();
		try {
			Iterator<String> keys=json.keys();
			while(keys.hasNext()){
				String key=keys.next();
				if(sb.length()>0)sb.append('&');
				// Example: {"a":1,"b":"x y"} gives a=1&b=x+y, with the pairs in the order of
				// keys(). An empty object gives an empty string.
				sb.append(URLEncoder.encode(key,"UTF-8")).append('=').append(URLEncoder.encode(json.optString(key),"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static JSONObject Bundle2Json(Bundle b){
		JSONObject json=new JSONObject();
		try {
			for(String key:b.keySet()){
				json.put(key, b.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
