/*
 * Stand-in for the Ipaynow payment plug-in, which can't be had here. It takes the order and
 * always answers unpaid: on the main thread it hands the call-result activity the intent that
 * the plug-in's own screen would return, respCode 02 (cancelled by the user), through
 * onActivityResult. No payment is made.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

public class IpaynowPlugin {
	private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
	private Activity resultActivity;

	public static IpaynowPlugin getInstance() {
		return INSTANCE;
	}

	public IpaynowPlugin setCallResultActivity(Activity act) {
		resultActivity = act;
		return this;
	}

	public void pay(String order) {
		final Activity act = resultActivity;
		final Intent data = new Intent();
		data.putExtra("respCode", "02");
		data.putExtra("errorCode", "");
		data.putExtra("respMsg", "用户取消");
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(act, 0, Activity.RESULT_OK, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
