/*
 * Stand-in for Alipay's payment client, which can't be had here. It takes the order and
 * always answers unpaid: status 6001, cancelled by the user. No payment is made.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public PayTask(Activity act) {
	}

	public Map<String, String> payV2(String order, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		result.put("memo", "用户取消");
		result.put("result", "");
		return result;
	}
}
