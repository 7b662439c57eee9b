/*
 * Bridges JavaScript in the SDK's WebView pages to native login and payment. PayActivity registers
 * an instance under the name fgsdk, and page scripts call the annotated methods. These methods
 * read state from Entry and Bolo, or post work to the UI thread. Login goes through Login or
 * LoginByTK to _login2, which posts the form to the login endpoint and sends the server code to
 * Entry's result and error methods. Pay checks connectivity first; _pay then posts the order
 * request and launches a payment plugin with the decoded reply. The constructor also copies its
 * context into a static field that other code can read.
 */
package com.dorteno.mobile.bolo;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorteno.mobile.bolo.thirdparty.alipay.AlipayInterface;
import com.dorteno.mobile.bolo.utils.Base64;
import com.dorteno.mobile.bolo.utils.HttpClient;
import com.dorteno.mobile.bolo.utils.SystemHelper;
import com.dorteno.mobile.bolo.utils.Utils;
import com.ipaynow.plugin.api.IpaynowPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js脚本接口
 *
 */

public class EntryJavascriptInterface {
	
	public static final String _version="20160114";
	
	/**
	 * Login modes that page scripts pass to Login, which forwards them as the mode field; REGLOGIN
	 * with an empty account name switches _login2 to stored-token login.
	 */
	public static final int LOGINMODE_LOGIN=0;
	public static final int LOGINMODE_GUEST=1;
	public static final int LOGINMODE_REGLOGIN=2;
	
	
	/**
	 * Host of the bridge. Every dialog, UI post and cast in this class uses it, so it must be an
	 * Activity, and a PayActivity for ClosePay.
	 */
	private Context _ct=null;
	
	/**
	 * Static copy shared by all instances. Each constructor overwrites it and resetCurrentContext
	 * replaces it with Entry's current context, so it holds whichever host was set last.
	 */
	private static Context ctx=null;
	
	/**
	 * The WebView argument is not stored; only the context is kept.
	 */
	public EntryJavascriptInterface(Context ct,WebView wv) {
		_ct=ct;
		ctx=_ct;
		
	}
	/**
	 * PayActivity.onDestroy calls this so the static context stops pointing at the closing pay
	 * screen.
	 */
	public static void resetCurrentContext(){
		ctx=Entry.getCurrentContext();
	}
	public static Context getCurrentContext(){
		return ctx;
	}
	@JavascriptInterface
	public String getVersion(){
		return _version;
	}
	@JavascriptInterface
	public void log(String logs){
		Utils.log(logs);
	}
	
	/**
	 * The arguments are final so the posted Runnable can capture them; _login then validates them
	 * and may show a dialog before anything is sent.
	 */
	@JavascriptInterface
	public void Login(final int mode,final String uc,final String up,final String ue) {
		Activity act=(Activity)_ct;
		//在这里动作UI操作，这段代码是在ui进程里运行的，避免报错
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		_login(mode,uc,up,ue);
            }
        });
	}
	@JavascriptInterface
	public void LoginWithQQ() {
	}
	@JavascriptInterface
	public void LoginWithWX() {
	}
	/**
	 * Logs in with the stored token. REGLOGIN with an empty account name is exactly the case
	 * _login2 treats as token login. Calling _login2 directly skips _login's length check, which
	 * the empty strings would fail.
	 */
	@JavascriptInterface
	public void LoginByTK() {
		Activity act=(Activity)_ct;
		//在这里动作UI操作，这段代码是在ui进程里运行的，避免报错
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		_login2(EntryJavascriptInterface.LOGINMODE_REGLOGIN,"","","");
            }
        });
	}
	
	@JavascriptInterface
	public boolean GetWithYSDK(){
		return Bolo.isWithYSDK();
	}
	
	@JavascriptInterface
	public boolean getUNPaySupported() {
		return Entry.getUNPaySupported();
	}
	
	@JavascriptInterface
	public boolean getAlipaySupported() {
		return Entry.getAlipaySupported();
	}
	
	@JavascriptInterface
	public boolean getWXPaySupported() {
		return Entry.getWXPaySupported();
	}
	
	@JavascriptInterface
	public boolean getQQPaySupported() {
		return Entry.getQQPaySupported();
	}
	
	@JavascriptInterface
	public String GetLoginUC() {
		return Entry.getLoginedUC();
	}
	
	/**
	 * An empty pay-info bundle gives an empty string; a bundle without the title key gives null
	 * from Bundle.getString.
	 */
	@JavascriptInterface
	public String GetPayTitle() {
		Bundle b=Entry.getPayInfo();
		if(b.isEmpty())return "";
		return b.getString("title");
	}
	
	@JavascriptInterface
	public String GetPayDesc() {
		Bundle b=Entry.getPayInfo();
		if(b.isEmpty())return "";
		return b.getString("desc");
	}
	/**
	 * Converts cents to main units as a float, e.g. 1999 becomes 19.99 and 10 becomes 0.1; zero
	 * returns early.
	 */
	@JavascriptInterface
	public float GetPayMoney() {
		int money=Entry.getPayMoney();
		if(money==0)return 0;
		return (float) ((double)money / 100);
	}
	
	@JavascriptInterface
	public void PaySelector() {
		Activity act=(Activity)_ct;
		//在这里动作UI操作，这段代码是在ui进程里运行的，避免报错
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Entry.showPay();
            }
        });
	}
	/**
	 * Runs on the calling thread and casts the host to PayActivity. The confirmation dialog then
	 * decides whether to finish with -998.
	 */
	@JavascriptInterface
	public void ClosePay() {
		PayActivity pa=(PayActivity)_ct;
		pa.showConfirmClose();
	}
	/**
	 * Finishes the host first, then reports 0 to Entry.resultPay.
	 */
	@JavascriptInterface
	public void CompletePay() {
		Activity act=(Activity)_ct;
		act.finish();
		Entry.resultPay(0);
	}
	/**
	 * Payment starts only when an active network is connected. Otherwise a dialog offers the
	 * wireless settings screen or a toast. Neither branch retries, so the page must call Pay
	 * again.
	 */
	@JavascriptInterface
	public void Pay(final int mode) {
		Activity act=(Activity)_ct;
		//在这里动作UI操作，这段代码是在ui进程里运行的，避免报错
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	ConnectivityManager manager=(ConnectivityManager) _ct.getSystemService(Context.CONNECTIVITY_SERVICE);
            	NetworkInfo info = manager.getActiveNetworkInfo();
            	if(info!=null && info.isConnected()){
            		_pay(mode);
            	}else{
            		Builder builder=new Builder(_ct);
            		builder.setTitle("菠萝游戏");
            		builder.setMessage("没有检测到活动的网络连接，是否打开WIFI设置?");
            		builder.setPositiveButton("是", new OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_ct.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
            		});
            		builder.setNegativeButton("否", new OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(_ct, "没有可用的网络连接",Toast.LENGTH_SHORT).show();
						}
            		});
            		builder.create().show();
            		
            	}
            }
        });
	}
	
	/**
	 * Account name and password must each be 6 to 18 characters after trimming, both ends
	 * inclusive. A 5-character name such as "abcde" shows the input error and sends nothing. The
	 * untrimmed values are what get sent, and ue is not checked.
	 */
	private void _login(final int mode,final String uc,final String up,final String ue){
        int cl=uc.trim().length();
        int pl=up.trim().length();
        if(cl<6||cl>18||pl>18||pl<6){
        	Entry.showLoginInputErr();
        	return;
        }
        // Mode 3 first shows a notice dialog and reaches _login2 only when its button is pressed;
        // if the dialog is dismissed any other way, nothing is sent.
        if(mode==3){
        	Builder builder=new Builder(_ct);
    		builder.setTitle("菠萝游戏");
    		builder.setMessage("游客账号仅供快速体验，为了防止您的数据损失，请尽快注册使用正式账号");
    		builder.setPositiveButton("知道了", new OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_login2(mode, uc, up, ue);
				}
    		});
    		builder.create().show();
        }else{
        	_login2(mode, uc, up, ue);
        }
	}
	
	/**
	 * The Handler is created here on the UI thread, because every caller reaches this method
	 * through runOnUiThread or a dialog click. Its handleMessage therefore also runs on the UI
	 * thread, where it can finish the activity and show dialogs.
	 */
	private void _login2(int mode,final String uc,String up,String ue){
		
		Entry.showProgressBar("正在验证...");
		
		String uri="https://i.paysdk.example/api/3.0/user/login";
		// uv is the current time in milliseconds for a normal login; for stored-token login it is
		// replaced by the uv Entry saved earlier.
		long seed=System.currentTimeMillis();
		if(mode==LOGINMODE_REGLOGIN&&uc.length()==0){
			//用tk登录
			seed=Entry.getLoginedUV();
		}
		
    	JSONObject send=new JSONObject();
    	try {
			send.put("uc", uc);
			send.put("up", up);
			send.put("ue", ue);
			send.put("uv", seed);
			// Token login sends the saved token with mode 0. Otherwise a new token is derived from
			// the seed text, e.g. seed 12345 gives Bolo.createSTK("12345"), and the caller's mode
			// is sent.
			if(mode==LOGINMODE_REGLOGIN&&uc.length()==0){
				//用tk登录
				send.put("storagetk",Entry.getLoginedTK());
				send.put("mode", 0);
			}else{
				send.put("storagetk",Bolo.createSTK(""+seed));
				send.put("mode", mode);
			}
			send.put("appid",Bolo.getAppId());
			send.put("channel",Bolo.getChannel());
			send.put("imei",SystemHelper.getIMEI());
			send.put("no",SystemHelper.getSIMNumber());
			send.put("op",SystemHelper.getSIMOP());
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	// Utils.Json2UrlParamString turns the JSON object into the POST body string.
    	String data=Utils.Json2UrlParamString(send);
    	HttpClient.AsyncPost(uri, data,new Handler(){
			@Override
			public void handleMessage(Message msg){
				// The progress bar is hidden for every reply, but only what 200 is acted on; any
				// other value ends here silently.
				Entry.hideProgressBar();
				if(msg.what==200){
					if(msg.obj==null){
						//错误信息
						Entry.showSystemErr();
					}else{
						
						String dt =(String)msg.obj;
						// These defaults remain if parsing fails, so code -99 reaches the default
						// case and shows the system error. The other fields are read only when
						// code is 0, and seed is optional.
						int code=-99;
						String openid="";
			   	        String token="";
			   	        long uv=0;
			   	        long deadtime=0;
			   	        long seed=0;
						try {
							JSONObject result =new JSONObject(dt);
				   	        code=result.getInt("code");
				   	        if(code==0){
				   	        	openid=result.getString("openid");
				   	        	token=result.getString("token");
				   	        	uv=result.getLong("uv");
				   	        	deadtime=result.getLong("deadtime");
				   	        	if(result.has("seed"))
				   	        	seed=result.getLong("seed");
				   	        }
				   	     
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Codes 0 and -3 share the same success path.
						switch(code){
						case 0:
						case -3:
							
							Utils.log("recv-seed: "+seed);
							//登录成功
							Activity act=(Activity)_ct;
							act.finish();
							//关闭，并且保存用户
							
							String uc_=uc;
							// Chooses the saved name. A positive seed from the server gives a
							// generated name, e.g. seed 42 saves "游客42". Otherwise an empty
							// account name, as in token login, reuses the stored name.
							if(seed>0){
								uc_="游客"+seed;
							}else{
								if(uc_.compareTo("")==0){
									uc_=Entry.getLoginedUC();
								}
							}
							
							// If saving fails, the caller gets -1 instead of the server code, even
							// though the activity has already finished.
							if(!Entry.saveLoginInfo(uc_, token, uv,deadtime)){
								Entry.resultLogin(-1, openid, token);
							}else{
								//最终成功
								Entry.resultLogin(code, openid, token);
							}
							break;
						case -1:
							//服务器校验异常
							Entry.showLoginInputErr();
							break;
						case -2:
							//服务器校验异常
							Entry.showLoginInputErr();
							break;
						case -4:
							//token验证失败
							Entry.showLoginTokenErr();
							break;
						case -5:
							//用户已存在
							Entry.showRegExistsErr();
							break;
						case -6:
							//服务器异常
							Entry.showSystemErr();
							break;
						case -7:
						case -8:
							//校验错误
							Entry.showLoginVerifyErr();
							break;
						default:
							Entry.showSystemErr();
							break;
							
						}
						
					}
				}
			}
    	});
	}
	
	/**
	 * Shows a non-cancelable spinner, then posts the pay info plus device and app fields to the
	 * order endpoint. The spinner is dismissed only when what is 200.
	 */
	private void _pay(int mode) {
		//创建若干ui元素用于插入内容
        final ProgressDialog progressDialog=new ProgressDialog(_ct);
        progressDialog.setTitle("菠萝游戏");                                                  
        progressDialog.setMessage("正在检测支付环境...");
        progressDialog.setCancelable(false); 
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        progressDialog.show();
        
		String uri="https://i.paysdk.example/api/3.0/pay/creator";
		Bundle payinfo= Entry.getPayInfo();
    	JSONObject send=Utils.Bundle2Json(payinfo);
    	try {
			// The device id is sent as an MD5 hex digest rather than raw.
			send.put("deviceid",Utils.MD5Hexdigest(SystemHelper.getDeviceId()));
			send.put("appid",Bolo.getAppId());
			send.put("channel",Bolo.getChannel());
			send.put("mode", mode);
			send.put("imei",SystemHelper.getIMEI());
			send.put("no",SystemHelper.getSIMNumber());
			send.put("op",SystemHelper.getSIMOP());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	String data=Utils.Json2UrlParamString(send);
    	HttpClient.AsyncPost(uri, data, new Handler(){
			@Override
			public void handleMessage(Message msg){
				// A reply with a null body reports -999 to Entry.resultPay.
				if(msg.what==200){
					progressDialog.dismiss();
					if(msg.obj==null){
						//错误信息
						Utils.log("pay err:(-999)(0)");
						Entry.resultPay(-999);
					}else{
						String dt =(String)msg.obj;
						int code=-99;
						String err="",data="";
						// These locals shadow the parameter mode and the outer data. The switch
						// below uses the mode the server returned, not the one requested, and data
						// becomes the Base64-decoded plugin payload.
						int mode=0;
						try {
							JSONObject result =new JSONObject(dt);
				   	        code=result.getInt("code");
				   	        if(code!=0){
				   	        	err=result.getString("msg");
				   	        }else{
				   	        	data=result.getString("data");
				   	        	data=new String(Base64.decode(data));
				   	        	
				   	        	String or=result.getString("orderid");
				   	        	mode=Integer.parseInt(result.getString("mode"));
				   	        	// The order id is stored on Entry before either plugin starts.
				   	        	Entry.setCurrentBoloOrderId(or);
				   	        }
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(code!=0){
							//错误啦
							Utils.log("pay err:("+code+")"+err);
							Entry.resultPay(code);
						}else{
							//成功收到数据
							switch(mode){
							// Server mode 2 hands the decoded string to AlipayInterface. Every
							// other value goes to IpaynowPlugin, which is first given the host as
							// an Activity.
							case 2:
								//起动支付宝开始支付
								AlipayInterface.doPay(_ct, data);
								break;
							default:
								//起动现在支付插件
								IpaynowPlugin.getInstance().setCallResultActivity((Activity)_ct);
								IpaynowPlugin.getInstance().pay(data);
								break;
							}
							
						}
					}
				}
			}
    	});
	}
}
