/*
 * Callbacks a host implements to receive logout, login, payment and pay-check result codes from
 * the SDK.
 */
package com.dorteno.mobile.bolo;

public interface OnBoloResultListener {
	public void onLogout();
	public void onLogined(int code,String openid,String token,String param);
	public void onPayed(int code,String orderid,String bolo_orderid,int money,String param,String reason);//money：单位为分
	public void onPayChecked(int code);
}
