/*
 * Runs HTTP requests on new threads: AsyncPost sends a form and yields the response text, and
 * AsyncGet stores the body in a file and yields its path. Both hand async a Request that opens its
 * connection through open and reads through copy, so the timeouts, the server override and the
 * status check apply to both alike. Any IOException, including a non-200 status, becomes a null
 * result.
 */
package com.dorteno.mobile.bolo.utils;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步http请求，结果以一条消息发给handler：what为200，obj为结果，失败时obj为null。
 * 系统属性bolo.server（如http://127.0.0.1:8080）设置时替换网址的协议和主机。
 */
public class HttpClient {

	public static void AsyncPost(final String uri,final String formData,final Handler handler){
		async(uri, handler, new Request(){
			@Override
			public String run() throws IOException {
				HttpURLConnection conn=open(uri);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream os=conn.getOutputStream()) {
					// The body is written as given, so formData must already be URL-encoded, as
					// Utils.Json2UrlParamString makes it.
					os.write(formData.getBytes("UTF-8"));
				}
				ByteArrayOutputStream bo=new ByteArrayOutputStream();
				copy(conn, bo);
				return bo.toString("UTF-8");
			}
		});
	}

	public static void AsyncGet(final String uri,final Handler handler,final String savePath){
		async(uri, handler, new Request(){
			@Override
			public String run() throws IOException {
				HttpURLConnection conn=open(uri);
				try (OutputStream os=new FileOutputStream(savePath)) {
					copy(conn, os);
				}
				return savePath;
			}
		});
	}

	private interface Request {
		String run() throws IOException;
	}

	/** 在工作线程里执行请求，结束时发一条消息给handler */
	private static void async(final String uri,final Handler handler,final Request request){
		new Thread(new Runnable(){
			@Override
			public void run(){
				String result=null;
				try {
					result=request.run();
				} catch (IOException e) {
					Utils.log(uri+" failed: "+e);
				}
				handler.obtainMessage(200, result).sendToTarget();
			}
		}).start();
	}

	private static HttpURLConnection open(String uri) throws IOException {
		String server=System.getProperty("bolo.server");
		if(server!=null){
			URL u=new URL(uri);
			uri=server+u.getFile();
		}
		HttpURLConnection conn=(HttpURLConnection)new URL(uri).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static void copy(HttpURLConnection conn,OutputStream os) throws IOException {
		if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
			throw new IOException("http "+conn.getResponseCode());
		}
		try (InputStream in=conn.getInputStream()) {
			Utils.copy(in, os);
		}
	}
}
