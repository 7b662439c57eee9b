/*
 * Pays an Alipay order string on a worker thread, then returns to the UI thread. For status 9000
 * it shows the PayActivity success page; for any other status it closes the activity and reports
 * the numeric status and the memo through Entry.resultPay.
 */
package com.dorteno.mobile.bolo.thirdparty.alipay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.dorteno.mobile.bolo.Entry;
import com.dorteno.mobile.bolo.PayActivity;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayInterface {
	/** 支付宝的支付成功码 */
	private static final String PAID="9000";

	public static void doPay(Context ct,final String order){
		final Activity act=(Activity)ct;
		//支付宝客户端的调用不能在ui进程里运行
		new Thread(new Runnable(){
			@Override
			public void run(){
				final Map<String,String> result=new PayTask(act).payV2(order, true);
				act.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						String status=result.get("resultStatus");
						if(PAID.equals(status)){
							((PayActivity)act).showSuscess();
						}else{
							act.finish();
							Entry.resultPay(Integer.parseInt(status), result.get("memo"));
						}
					}
				});
			}
		}).start();
	}
}
