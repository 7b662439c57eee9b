/*
 * Shows how a host app uses the SDK. onCreate registers with Bolo using APPID and installs a
 * result listener that only logs codes. It then wires three views, one starting login, one
 * starting a test payment and one doing nothing. Back is swallowed, and the other lifecycle
 * overrides only call the superclass.
 */
package com.dorteno.mobile.bolo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dw.frzt.baidu.R;
import com.dorteno.mobile.bolo.utils.Utils;

public class MainActivity extends Activity{
	/**
	 * Passed to Bolo.register in onCreate, which runs before the listener is set and before any
	 * button can call login or pay.
	 */
	private static String APPID="YOUR_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		//-----------------------------
		//注册bolo
		Bolo.register(this,APPID,true);
		//-----------------------------
		//注册bolo的返回码侦听
		Bolo.setOnResultListener(new OnBoloResultListener(){
			@Override
			public void onLogined(int code, String openid,String token,String param) {
				//code返回：
				//其他：失败
				//0或-3：登录成功
				Utils.log("返回码: "+code+", openid: "+ openid);
			}

			@Override
			public void onPayed(int code,String orderId,String bolo_orderid,int money,String param,String reason) {
				// Logs the reason only when one is supplied.
				if(reason!=null){
					Utils.log("返回码: "+code+", 原因: "+reason);
				}else{
					Utils.log("返回码: "+code);
				}
			}

			@Override
			public void onLogout() {
			}

			@Override
			public void onPayChecked(int code) {
				Utils.log("返回码: "+code);
			}
		});
		//-----------------------------
        View vb=this.findViewById(R.color.TextColorGray);
        vb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	Bolo.login(null);
            	
            }
        });
        View vb2=this.findViewById(R.color.textColorforItemTitle);
        vb2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });
        View vb3=this.findViewById(R.color.ToastBgColor);
        // Per the parameter note, the amount 10 is in cents, i.e. 0.10.
        vb3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	// 支付参数：应用的订单号；商户简介；商户说明；支付金额（单位为分）；回调网址；扩展参数。
            	Bolo.pay("test1122","test","test",10,"http://p.paysdk.example","");
            }
        });
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
	}
	
    /**屏蔽back按钮*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes the key, so back never closes this activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	public void onResume() {
		super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

}
