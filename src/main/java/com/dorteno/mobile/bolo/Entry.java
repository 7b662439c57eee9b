/*
 * Static entry point for a login and payment SDK: bind loads a cached login from shared
 * preferences and stores the context, a payment-disable bitmask and one progress dialog in static
 * fields that the other methods read, so bind must run first. Login and pay screens are local HTML
 * pages opened in PayActivity through gotoURI. Outcomes reach the listener from Bolo through
 * resultLogin, resultPay and resultLogout. verifyTencentLogin and updateBoloSDK make HTTP calls
 * whose Handler callbacks dismiss the progress bar and then save the login or unpack downloaded
 * resources.
 */
package com.dorteno.mobile.bolo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.dorteno.mobile.bolo.utils.HttpClient;
import com.dorteno.mobile.bolo.utils.SystemHelper;
import com.dorteno.mobile.bolo.utils.Utils;
import com.dorteno.mobile.bolo.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class Entry {
    // Bits of _pay_disabled; a set bit turns the payment channel off
    private static final int PAY_UNPAY = 0x01;
    /**
     * Example: pay_disabled 0x06 sets the WXPAY and ALIPAY bits, so only UNPay and QQ pay report
     * as supported.
     */
    private static final int PAY_WXPAY = 0x02;
    private static final int PAY_ALIPAY = 0x04;
    private static final int PAY_QQPAY = 0x08;

    /**
     * Set by bind. saveLoginInfo, gotoURI and updateBoloSDK dereference it without a null check,
     * so they need bind to have run.
     */
    private static Context _ct = null;
    private static String _loginparams = null;
    private static String _loginuc = null;
    private static String _logintoken = null;
    /**
     * User value that is salted into the login token. It is 0 when no valid login is held.
     */
    private static long _loginuv = 0;
    private static int _pay_disabled = 0;
    /**
     * One shared bundle holds the order currently being paid. setPayInfo clears it, so
     * setCurrentBoloOrderId has to be called after setPayInfo or its value is lost.
     */
    private static Bundle _currentPayInfo = new Bundle();
    /**
     * Created in bind. Until then the showProgressBar and hideProgressBar calls do nothing.
     */
    private static ProgressDialog _progressDialog = null;

    @SuppressLint("SetJavaScriptEnabled")
    public static void bind(Context ct, int pay_disabled) {
        // Reads the same "BOLOSDK" keys that saveLoginInfo writes.
        SharedPreferences sp = ct.getSharedPreferences("BOLOSDK", Context.MODE_PRIVATE);
        _loginuc = sp.getString("LOCAL_UC", "");
        _loginuv = sp.getLong("LOCAL_UV", 0);
        _logintoken = sp.getString("LOCAL_TK", "");
        // Expiry time in milliseconds, because saveLoginInfo multiplies the server's seconds by
        // 1000 before storing it.
        long dst = sp.getLong("LOCAL_ST", 0);
        // Drop the stored login if its token doesn't match this device or it has expired
        String ltk = Utils.MD5Hexdigest(SystemHelper.getDeviceId() + _loginuv);
        // The login is dropped if either the token or the expiry check fails. Example: a stored
        // LOCAL_ST of 5,000,000 is already less than the current millisecond clock, so the login
        // is cleared even when the token matches.
        if (ltk.compareTo(_logintoken) != 0 || dst < System.currentTimeMillis()) {
            _loginuc = null;
            _loginuv = 0;
            _logintoken = null;
        }

        _ct = ct;
        _pay_disabled = pay_disabled;
        _progressDialog = new ProgressDialog(_ct);
    }

    public static boolean getUNPaySupported() {
        // A channel counts as supported only while its bit is clear. Example: with 0x06, (6 &
        // 0x01) is 0, so UNPay is supported.
        return (_pay_disabled & PAY_UNPAY) != PAY_UNPAY;
    }

    public static boolean getAlipaySupported() {
        return (_pay_disabled & PAY_ALIPAY) != PAY_ALIPAY;
    }

    public static boolean getWXPaySupported() {
        return (_pay_disabled & PAY_WXPAY) != PAY_WXPAY;
    }

    public static boolean getQQPaySupported() {
        return (_pay_disabled & PAY_QQPAY) != PAY_QQPAY;
    }

    public static String getLoginedUC() {
        // A null token marks "not logged in", so the user code is hidden even when it is not null
        // itself.
        return _logintoken == null ? "" : _loginuc;
    }

    public static long getLoginedUV() {
        return _loginuv;
    }

    public static String getLoginedTK() {
        return _logintoken == null ? "" : _logintoken;
    }

    /**
     * Accepts the login only when tk equals the MD5 hex of this device id followed by uv. This is
     * the same rule bind uses, so a saved login can pass bind's check on the next start until dst
     * runs out.
     */
    public static boolean saveLoginInfo(String uc, String tk, long uv, long dst) {
        boolean ret = false;

        String sid = SystemHelper.getDeviceId();
        String ltk = Utils.MD5Hexdigest(sid + uv);
        if (ltk.compareTo(tk) == 0) {
            _loginuc = uc;
            _loginuv = uv;
            _logintoken = tk;

            SharedPreferences sp = _ct.getSharedPreferences("BOLOSDK", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("LOCAL_UC", _loginuc);
            editor.putLong("LOCAL_UV", _loginuv);
            editor.putString("LOCAL_TK", _logintoken);
            // dst arrives in seconds and is stored in milliseconds to match
            // System.currentTimeMillis in bind. Example: dst 5000 is stored as 5,000,000.
            editor.putLong("LOCAL_ST", dst * 1000);
            editor.apply();
            editor.commit();

            ret = true;
        }

        return ret;
    }

    @SuppressWarnings("ConstantConditions")
    private static void showDialog(final String name) {
        if (_ct == null)
            return;

        // Pages are loaded from bolosdk/files/UI under the app's file directory. updateBoloSDK
        // unpacks its archive into a bolosdk/files/ path.
        gotoURI("file://" + Utils.getFileDirectory(_ct) + "/bolosdk/files/UI/" + name + ".html", true);
    }

    public static Context getCurrentContext() {
        return _ct;
    }

    public static Bundle getPayInfo() {
        return _currentPayInfo;
    }

    public static void setCurrentPayAct(Activity act) {
    }

    public static void resultPay(int code) {
        resultPay(code, null);
    }

    public static void resultPay(int code, String reason) {
        // Reports the caller's order id, the SDK order id, the amount and the caller's params from
        // the current pay bundle, with an empty string for any key that is absent.
        Bolo.getResultListener().onPayed(code, getPayOrderId(), _currentPayInfo.getString("bolo-orderid", ""),
                getPayMoney(), _currentPayInfo.getString("params", ""), reason);
        hiddenDialog();
    }

    public static void setLoginInfo(String params) {
        _loginparams = params;
    }

    public static void resultLogin(int code, String openid, String token) {
        // Passes back the params that were last stored by setLoginInfo, or null if it was never
        // called.
        Bolo.getResultListener().onLogined(code, openid, token, _loginparams);
        hiddenDialog();
    }

    public static void resultLogout() {
        Bolo.getResultListener().onLogout();
        hiddenDialog();
    }

    public static void setCurrentBoloOrderId(String or) {
        _currentPayInfo.putString("bolo-orderid", or);
    }

    public static String getPayOrderId() {
        return _currentPayInfo.getString("orderid", "");
    }

    public static int getPayMoney() {
        // money is stored as text by setPayInfo, so it parses back to the same int. With no pay
        // info set, it defaults to 1.
        return Integer.parseInt(_currentPayInfo.getString("money", "1"));
    }

    @SuppressWarnings("SameParameterValue")
    public static void setPayInfo(String title, String desc, int money, String orderid, String redirect, String params) {
        // Clearing first means values from an earlier order never leak into this one.
        _currentPayInfo.clear();
        _currentPayInfo.putString("title", title);
        _currentPayInfo.putString("desc", desc);
        _currentPayInfo.putString("money", String.valueOf(money));
        _currentPayInfo.putString("orderid", orderid);
        _currentPayInfo.putString("redirect", redirect);
        _currentPayInfo.putString("params", params);
    }

    public static void showProgressBar() {
        showProgressBar("青木互娱", "正在处理", false);
    }

    public static void showProgressBar(String mes) {
        showProgressBar("青木互娱", mes, false);
    }

    public static void showProgressBar(String title, String mes) {
        showProgressBar(title, mes, false);
    }

    public static void showProgressBar(String title, String mes, boolean cancelable) {
        if (_progressDialog != null) {
            _progressDialog.setTitle(title);
            _progressDialog.setMessage(mes);
            _progressDialog.setCancelable(cancelable);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }
    }

    public static void hideProgressBar() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    public static void showLoginInputErr() {
        showDialog("logininputerr");
    }

    public static void showLoginTokenErr() {
        showDialog("logintokenerr");
    }

    public static void showRegExistsErr() {
        showDialog("regexistserr");
    }

    public static void showSystemErr() {
        showDialog("systemerr");
    }

    public static void showLoginVerifyErr() {
        showDialog("loginverifyerr");
    }

    public static void showPaySelector() {

    }

    public static void showBankSelector() {
    }

    public static void gotoURI(String uri) {
        gotoURI(uri, true);
    }

    public static void gotoURI(String uri, boolean new_window) {
        if (new_window) {
            // If the JavaScript bridge holds a context other than the bound one, it is taken to be
            // an open PayActivity and navigated in place. Otherwise a new PayActivity is started
            // with the address in the "uri" extra.
            if (EntryJavascriptInterface.getCurrentContext() != null && EntryJavascriptInterface.getCurrentContext() != _ct) {
                PayActivity pa = (PayActivity) EntryJavascriptInterface.getCurrentContext();
                pa.Goto(uri);
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setClass(_ct.getApplicationContext(), PayActivity.class);
                intent.putExtra("uri", uri);
                _ct.startActivity(intent);
            }
        }
    }

    public static void hiddenDialog() {
        if (_ct == null)
            return;
    }

    public static boolean showLoginSelector() {
        // A remembered token that survived bind's checks gets the token login page instead of the
        // full login form.
        if (_logintoken != null) {
            showDialog("login_token");
        } else {
            showDialog("login");
        }

        return true;
    }

    public static boolean showPay() {
        gotoURI("file://" + Utils.getFileDirectory(_ct) + "/bolosdk/files/UI/pay.html", true);
        return true;
    }

    public static boolean showTencentPay() {
        return true;
    }

    public static void verifyTencentLogin(int platform, String openid, String token, String refreshtoken) {
        showProgressBar("正在验证登陆...");

        String uri = "https://i.gamehub.example/api/3.0/user/ysdklogin";
        long seed = System.currentTimeMillis();
        JSONObject send = new JSONObject();
        try {
            send.put("openid", openid);
            send.put("token", token);
            send.put("refreshtoken", refreshtoken);
            send.put("platform", platform);
            // The current time serves as the request's user value and as the seed for the storage
            // token.
            send.put("uv", seed);
            send.put("storagetk", Bolo.createSTK("" + seed));
            send.put("appid", Bolo.getAppId());
            send.put("channel", Bolo.getChannel());

            send.put("imei", SystemHelper.getIMEI());
            send.put("no", SystemHelper.getSIMNumber());
            send.put("op", SystemHelper.getSIMOP());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The JSON fields are sent as URL-encoded form parameters rather than as a JSON body.
        String data = Utils.Json2UrlParamString(send);
        // The Handler is created on the calling thread, so this method must run on a thread with a
        // Looper, such as the main thread.
        HttpClient.AsyncPost(uri, data, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                Entry.hideProgressBar();
                if (msg.what == 200) {
                    if (msg.obj != null) {
                        String dt = (String) msg.obj;
                        // Stays -99 if the reply fails to parse, which then falls to the default
                        // branch and shows the system error page.
                        int code = -99;
                        String token = "";
                        String openid = "";
                        String nk = "";
                        long uv = 0;
                        long deadtime = 0;
                        try {
                            JSONObject result = new JSONObject(dt);

                            code = result.getInt("code");
                            // Only code 0 reads the login fields. For -3, openid, token, uv and
                            // deadtime keep their empty or zero defaults.
                            if (code == 0) {
                                openid = result.getString("openid");
                                token = result.getString("token");
                                uv = result.getLong("uv");
                                deadtime = result.getLong("deadtime");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        switch (code) {
                            case 0:
                            case -3: {
                                Activity act = (Activity) EntryJavascriptInterface.getCurrentContext();
                                // The bridge's activity is closed unless it is the bound context
                                // itself.
                                if (act != _ct) act.finish();
                                // If the server's token fails the device check, the listener is
                                // told -1 instead of the server code.
                                if (!saveLoginInfo(nk, token, uv, deadtime)) {
                                    resultLogin(-1, openid, token);
                                } else {
                                    resultLogin(code, openid, token);
                                }
                            }

                            break;
                            // Codes -1 and -2 share the input error page, and codes -7 and -8
                            // share the verify error page.
                            case -1:
                                Entry.showLoginInputErr();
                                break;
                            case -2:
                                Entry.showLoginInputErr();
                                break;
                            case -4:
                                Entry.showLoginTokenErr();
                                break;
                            case -5:
                                Entry.showRegExistsErr();
                                break;
                            case -6:
                                Entry.showSystemErr();
                                break;
                            case -7:
                            case -8:
                                Entry.showLoginVerifyErr();
                                break;
                            default:
                                Entry.showSystemErr();
                                break;
                        }
                    } else {
                        Entry.showSystemErr();
                    }

                }
            }
        });
    }

    public static void updateBoloSDK(int ver) {
        showProgressBar("正在更新版本...");
        // The version number selects which resource archive is downloaded.
        String uri = "https://p.gamehub.example/sdks/bolo_res_" + ver + ".zip";
        String path = Utils.getFileSavePath(_ct, "bolosdk/", false);
        File f = new File(path);
        // The download target bolosdk/res.zip sits in this folder, so the folder is created before
        // the request.
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        path = Utils.getFileSavePath(_ct, "bolosdk/res.zip", false);

        HttpClient.AsyncGet(uri, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                Entry.hideProgressBar();
                if (msg.what == 200) {
                    if (msg.obj != null) {
                        // On a 200 reply, msg.obj is treated as the path of the downloaded archive
                        // and not as the response text.
                        String dt = (String) msg.obj;
                        Utils.log("resources download complete.");
                        // This local path shadows the outer one and points at the folder the
                        // archive is unpacked into.
                        String path = Utils.getFileSavePath(_ct, "bolosdk/files/", false);
                        try {
                            // Zip and IO failures are only printed, so the caller gets no signal
                            // that the update failed.
                            ZipUtils.upZipFile(new File(dt), path);
                        } catch (ZipException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, path);
    }


}
