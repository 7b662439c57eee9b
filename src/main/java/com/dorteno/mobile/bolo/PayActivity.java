/*
 * Full-screen activity that loads the page named by the uri intent extra into a WebView exposing
 * EntryJavascriptInterface as fgsdk, so page scripts drive the pay flow. It registers itself with
 * Entry on create and clears that in onDestroy and before finishing from its dialogs. Confirming a
 * close reports -998. Plugin results arrive in onActivityResult, where code 00 loads a local
 * success page. Link handling keeps only local UI files inside the scripted view.
 */
package com.dorteno.mobile.bolo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorteno.mobile.bolo.utils.Utils;

public class PayActivity  extends Activity{
	
	/**
	 * Main view holding the fgsdk bridge. It stays null if onCreate stopped on a missing uri, so
	 * Goto and showSuscess need onCreate to have completed.
	 */
	private WebView w=null;
	private WebView loadw=null;
	private LinearLayout ml=null;
	/**
	 * Start page taken from the intent; _LoadWebClient also reloads it into w.
	 */
	private String uri=null;
	
	private LinearLayout.LayoutParams lpload=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams lpsub=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
	private WebChromeClient _WCClient=new WebChromeClient(){
		@Override
	    public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
	    }
	};
	
	/**
	 * When a page finishes in a view using this client, w reloads uri; the null check covers the
	 * early return in onCreate.
	 */
	private WebViewClient _LoadWebClient=new WebViewClient(){               
        @Override
        public void onPageFinished(WebView view, String url) {
        	if(w!=null){
	        	w.loadUrl(uri);
        	}
        }
    };
	
	private WebViewClient _WebClient=new WebViewClient(){               
        @Override
        public void onPageFinished(WebView view, String url) {
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
            Utils.log("onReceivedSslError");
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
            Utils.log("onReceivedError");
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //只有sdk自己的页面在带fgsdk接口的WebView里打开，其它网址交给浏览器
            if(url.startsWith("file://"+Utils.getFileDirectory(PayActivity.this)+"/bolosdk/files/UI/")){
                view.loadUrl(url);
            }else{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }
    };
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Registered before the uri check; the error alert's close button clears it again.
		Entry.setCurrentPayAct(this);
		
		uri=getIntent().getStringExtra("uri");
		// A missing or empty uri shows the alert and returns before any view is built, so w and ml
		// stay null and no content view is set.
		if(uri==null||uri.length()==0){
			showAlert("支付参数错误，操作中止");
			return;
		}
		
		
		ml=new LinearLayout(this);
		ml.setBackgroundColor(Color.WHITE);
		
		// Window parameters fill the screen and keep it on; setContentView applies them at the
		// end.
		LayoutParams lpWin=new LayoutParams();
		lpWin.type = LayoutParams.LAST_APPLICATION_WINDOW;  
		lpWin.flags = LayoutParams.FLAG_KEEP_SCREEN_ON;
		lpWin.format = PixelFormat.RGBA_8888;
		lpWin.gravity = Gravity.CENTER;//居中
        lpWin.width = LayoutParams.MATCH_PARENT;
        lpWin.height = LayoutParams.MATCH_PARENT;
        
		
        loadw=new WebView(this);                  
        WebSettings webSettings=loadw.getSettings();           
        webSettings.setLoadWithOverviewMode(true);  
        webSettings.setUseWideViewPort(true); 
        webSettings.setJavaScriptEnabled(true);
		lpload.gravity=Gravity.CENTER;  
		loadw.setBackgroundColor(Color.TRANSPARENT); 
		loadw.setWebViewClient(_LoadWebClient);  
		
		w=new WebView(this);                  
        webSettings=w.getSettings();           
        webSettings.setLoadWithOverviewMode(true);  
        webSettings.setUseWideViewPort(true); 
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        
        w.setWebChromeClient(_WCClient);     
        w.setWebViewClient(_WebClient);
        
        w.setHorizontalScrollBarEnabled(false);
        
        // Page scripts reach the bridge as fgsdk. The bridge keeps this activity as its context,
        // which ClosePay casts back to PayActivity.
        w.addJavascriptInterface(new EntryJavascriptInterface(this,w), "fgsdk");
        w.loadUrl(uri);

		lpsub.gravity=Gravity.CENTER;  
        ml.addView(w,lpsub);
        
        this.setContentView(ml,lpWin);
        
	}
	
	/**
	 * Requires onCreate to have built w; otherwise w is null.
	 */
	public void Goto(String uri){
        w.loadUrl(uri);
	}
	
	/**
	 * Used only for the missing-uri case. Closing clears the Entry registration and finishes
	 * without reporting a pay result.
	 */
	private void showAlert(String mes){
		Builder builder=new Builder(this);
		builder.setTitle("菠萝游戏");
		builder.setMessage(mes);
		builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {               
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
            	Entry.setCurrentPayAct(null);
        		finish();return;
            }
        });
		builder.show();
	}
	
	/**
	 * Reached from the back key and from the page's ClosePay. Confirming clears the registration,
	 * finishes and reports -998; the neutral button only dismisses.
	 */
	public void showConfirmClose(){
		
		Builder builder=new Builder(this);
		builder.setTitle("菠萝游戏");
		builder.setMessage("操作正在进行中，确定要中止吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {               
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
            	Entry.setCurrentPayAct(null);
        		finish();
        		Entry.resultPay(-998);
            }
        });
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {               
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
            	dialog.dismiss();
            }
        });
		builder.show();
	}
	
	
	/**
	 * Loads the bundled success page into the scripted view, so the page keeps the fgsdk bridge.
	 */
	public void showSuscess(){
		
        w.loadUrl("file://"+Utils.getFileDirectory(this)+"/bolosdk/files/UI/paysuscess.html");
	}
    /**屏蔽back按钮*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		showConfirmClose();return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * A null intent is ignored, and only 00 changes the page. Each matched code adds its text to
     * the toast, while an unmatched code still shows an empty toast. Nothing is reported to Entry
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************************************************
         * 处理支付插件返回的支付结果
         ************************************************/
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String respCode = data.getExtras().getString("respCode");
        String errorCode = data.getExtras().getString("errorCode");
        String respMsg = data.getExtras().getString("respMsg");
        StringBuilder temp = new StringBuilder();
        // 成功
        if (respCode.equals("00")) {
            temp.append("操作码：00");
            showSuscess();
        }
        // 用户主动取消支付
        if (respCode.equals("02")) {
            temp.append("操作码：02").append("\n").append("用户主动取消支付");
        }
        // 系统异常
        if (respCode.equals("01")) {
        	temp.append("操作码：01").append("\n").append("内部码：" + errorCode).append("内部信息：" + respMsg);
        }
        // 状态未知
        if (respCode.equals("03")) {
            temp.append("操作码：03").append("\n").append("内部码：" + errorCode).append("内部信息：" + respMsg);
        }
        Toast.makeText(this, temp.toString(), Toast.LENGTH_SHORT).show();
    }
    
	@Override
	public void onDestroy()
	{
		// Runs on every destruction, including ones not started from the dialogs. It clears the
		// Entry registration and moves the bridge's static context off this activity.
		Entry.setCurrentPayAct(null);
		EntryJavascriptInterface.resetCurrentContext();
		super.onDestroy();
	}
	
	
    
}
