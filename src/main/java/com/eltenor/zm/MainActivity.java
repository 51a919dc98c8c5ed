/*
 * Runs a web game in a WebView and links it to the BRSdk account, payment and role SDK. Page
 * script calls the @JavascriptInterface methods on the object exposed as "android", and those
 * methods forward requests to BRSdkApi. SDK results arrive in the BREventListener set in onCreate,
 * which passes them to the private callbacks. Each callback calls a global JavaScript function
 * with a quoted JSON string that holds a numeric "res" code. Start-up runs in a fixed chain: an
 * accepted protocol triggers init, and a successful init triggers login. Every resource request
 * from the page is offered to LocalAssets first, along with the page-supplied resUrl.
 */
package com.eltenor.zm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brsdk.android.bean.BRSdkPay;
import com.brsdk.android.bean.BRSdkRole;
import com.brsdk.android.bean.BRSdkState;
import com.brsdk.android.bean.BRSdkUser;
import com.brsdk.android.core.BRSdkApi;
import com.brsdk.android.event.BREventListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private WebView webView;
    /**
     * These role fields cache the last role that sdkRoleInfo reported. Each field is assigned in
     * turn, so if a later JSON key is missing, the earlier fields keep their new values and the
     * rest keep their old ones.
     */
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "0";
    private String roleCreateTime = "";
    private String serverId = "";
    private String serverName = "";
    /**
     * Becomes true only after a successful init callback and is never reset; sdkLogin uses it to
     * choose between login and init.
     */
    private Boolean isSdkInit = false;

    /**
     * Set by the page through sdkResUrl and read on every intercepted request; while it is empty,
     * LocalAssets keeps whatever resUrl it already holds.
     */
    public String resUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 处理刘海屏兼容性
        new GlobalLayoutUtil(this);
        // On API 28 and above the window never draws into the display cutout, so the page does not
        // sit under the notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
        }

        // The listener is registered before the WebView loads, so a result for any SDK call the
        // page makes already has a receiver.
        BRSdkApi.getInstance().setEventListener(new BREventListener() {
            @Override
            public void onProtocolEnd(BRSdkState state) {
                // Only an accepted protocol moves on to init; any other outcome sends nothing back
                // to the game.
                if (state.getCode() == BRSdkState.Code.success){
                    // 用户同意协议后，进行sdk初始化
                    BRSdkApi.getInstance().onInit();
                }
            }

            @Override
            public void onInitFinished(BRSdkState state) {
                // On success, login starts straight away, so the page sees sdkInitResult and later
                // sdkLoginResult without calling sdkLogin itself.
                if (state.getCode() == BRSdkState.Code.success){
                    // 初始化成功后，拉起sdk登录
                    BRSdkApi.getInstance().onLogin();
                    sdkInitCallback(1,"");
                    // The flag is set after onLogin has already been called, so it only affects
                    // later sdkLogin calls.
                    isSdkInit = true;
                } else {
                    sdkInitCallback(0,state.getMsg());
                }
            }

            @Override
            public void onLoginFinished(BRSdkState state, BRSdkUser user) {
                // On failure, userId and token go to the page as empty strings, and res 0 carries
                // the SDK message.
                if (state.getCode() == BRSdkState.Code.success){
                    sdkLoginCallback(1,"",user.getUid(),user.getToken());
                } else {
                    sdkLoginCallback(0,state.getMsg(),"","");
                }
            }

            @Override
            public void onPayFinished(BRSdkState state, BRSdkPay pay) {
                // The page receives res 1 for success, 2 for cancel and 0 for any other state,
                // together with that state's message.
                if (state.getCode() == BRSdkState.Code.success){
                    // 支付成功，透传给游戏
                    sdkRechargeCallback(1,"支付成功");
                } else if (state.getCode() == BRSdkState.Code.cancel) {
                    sdkRechargeCallback(2,"支付取消");
                } else {
                    sdkRechargeCallback(0,state.getMsg());
                }
            }

            @Override
            public void onUpRoleFinished(BRSdkState state, BRSdkRole role) {
                // The upload result is only logged and is never forwarded to the page.
                if (state.getCode() == BRSdkState.Code.success){
                    Log.d("角色信息上传成功","角色信息上传成功");
                } else {
                    Log.d("角色信息上传失败","角色信息上传失败");
                }

            }

            @Override
            public void onLogoutFinished(BRSdkState state) {
                // Only a successful logout reaches the page; sdkSwitchAccount also ends here
                // because it calls the same logout.
                if (state.getCode() == BRSdkState.Code.success){
                    sdkLogoutCallback(1,"");
                }
            }

            @Override
            public void onExitFinished(BRSdkState state) {
                // The activity closes only when the SDK reports a successful exit; cancel and
                // failure leave the game running.
                if (state.getCode() == BRSdkState.Code.success){
                    finish();
                } else if (state.getCode() == BRSdkState.Code.cancel){
                }
            }
        });


        // LocalAssets receives the activity before initWebView starts the first load and the
        // interception calls that come with it.
        LocalAssets.getInstance().setMainCon(this);
        initWebView();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK gets every activity result after the framework has handled it.
        BRSdkApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BRSdkApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        BRSdkApi.getInstance().onExit();
    }


    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters. It returns an empty string if MD5 is unavailable.
     */
    private String md5(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            byte[] bytes = md5.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                // Masking turns the signed byte into the range 0 to 255; for example, byte -1
                // becomes 255 and is written as "ff".
                int i = b & 0xFF;
                // Values below 16 give only one hex digit, so a leading zero is added; byte 5 is
                // written as "05".
                if (i < 0x10)
                    stringBuffer.append('0');
                stringBuffer.append(Integer.toHexString(i));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * The page calls back through the interface, so JavaScript and the "android" interface must be
     * set before the page loads.
     */
    private void initWebView() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);// 使WebView支持JavaScript
        webView.setWebViewClient(new CommonWebViewClient());
        // Only public methods marked @JavascriptInterface can be called from script, as
        // window.android.methodName.
        webView.addJavascriptInterface(this, "android");

        webView.loadUrl("https://h5.game.example/Game/zm/cid/7-10001");
    }

    /**
     * WebView客户端，优先加载本地缓存资源
     */
    private class CommonWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            LocalAssets instance = LocalAssets.getInstance();
            // resUrl is copied on each request, so a value the page sets applies from the next
            // request onward.
            if (!resUrl.isEmpty()) instance.resUrl = resUrl;
            WebResourceResponse webResourceResponse = instance.doLoadRes(view, url);
            // A null return from doLoadRes means there is no local copy, and super lets WebView
            // fetch the resource normally.
            if (webResourceResponse != null) {
                // 如果有webResourceResponse 则加载本地缓存资源
                return webResourceResponse;
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            LocalAssets instance = LocalAssets.getInstance();
            if (!resUrl.isEmpty()) instance.resUrl = resUrl;
            // On newer API levels only the request's URL string is passed to LocalAssets; method
            // and headers are ignored.
            WebResourceResponse webResourceResponse = instance.doLoadRes(view, request.getUrl().toString());
            if (webResourceResponse != null) {
                // 如果有webResourceResponse 则加载本地缓存资源
                return webResourceResponse;
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkResUrl(String sdkResUrl) {
        // The page supplies the resource base that shouldInterceptRequest hands to LocalAssets.
        resUrl = sdkResUrl;
    }


    /*================================= 游戏相关调用 =================================*/

    /**
     * 同意用户协议
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkProtocol() {
        // This is the entry point of the start-up chain; accepting the protocol leads to init and
        // then login through the listener.
        BRSdkApi.getInstance().showProtocol();
    }


    /**
     * 拉起登录
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkLogin() {
        // Before init has succeeded, this starts init instead, and a successful init then starts
        // login itself, so both branches end in a login.
        if (isSdkInit){
            BRSdkApi.getInstance().onLogin();
        } else {
            BRSdkApi.getInstance().onInit();
        }
    }

    /**
     * 登出
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkLogout() {
        BRSdkApi.getInstance().onLogout();
    }

    /**
     * 切换账号 调用登出
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkSwitchAccount() {
        // Switching account is done as a logout, so the page gets sdkLogoutResult and not
        // sdkSwitchAccountResult.
        BRSdkApi.getInstance().onLogout();
    }

    /**
     * 拉起支付
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkRecharge(String sdkPayInfo) {
        try {
            // Every listed key is read with getString, so one missing key throws before onPay and
            // the page gets no sdkRechargeResult.
            JSONObject sdkPayJson = new JSONObject(sdkPayInfo);
            BRSdkPay brSdkPay = new BRSdkPay()
                    .setExtInfo(sdkPayJson.getString("extInfo"))
                    .setProductId(sdkPayJson.getString("productId"))
                    .setProductName(sdkPayJson.getString("productName"))
                    .setProductDesc(sdkPayJson.getString("productDesc"))
                    .setProductCount(sdkPayJson.getString("productCount"))
                    .setProductPrice(sdkPayJson.getString("productPrice"))
                    .setCurrencyName(sdkPayJson.getString("currencyName"))
                    .setExchangeRate(sdkPayJson.getString("exchangeRate"))
                    .setRoleId(sdkPayJson.getString("roleId"))
                    .setRoleName(sdkPayJson.getString("roleName"))
                    .setServerId(sdkPayJson.getString("serverId"))
                    .setServerName(sdkPayJson.getString("serverName"));
            BRSdkApi.getInstance().onPay(brSdkPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏角色信息更新
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkRoleInfo(String roleInfo) {
        try {
            // A missing key or a bad syncType stops the upload, and no role result goes to the
            // page.
            JSONObject roleInfoJson = new JSONObject(roleInfo);
            roleId = roleInfoJson.getString("roleId");
            roleName = roleInfoJson.getString("roleName");
            roleLevel = roleInfoJson.getString("roleLevel");
            roleCreateTime = roleInfoJson.getString("createTime");
            serverId = roleInfoJson.getString("serverId");
            serverName = roleInfoJson.getString("serverName");
            BRSdkRole brSdkRole = new BRSdkRole()
                    .setRoleId(roleId)
                    .setRoleName(roleName)
                    .setRoleLevel(roleLevel)
                    .setServerId(serverId)
                    .setServerName(serverName)
                    .setBalance(roleInfoJson.getString("balance"))
                    .setCreateTime(roleCreateTime)
                    .setPartyId(roleInfoJson.getString("partyId"))
                    .setPartyName(roleInfoJson.getString("partyName"))
                    .setVipLevel(roleInfoJson.getString("vipLevel"))
                    .setRolePower(roleInfoJson.getString("rolePower"))
                    .setReincarnation(roleInfoJson.getString("reincarnation"))
                    .setProfession(roleInfoJson.getString("profession")).setGender(BRSdkRole.Gender.unknown);
            // Any syncType other than 1, 2 or 3 leaves the role event unset, the same as 0.
            switch (roleInfoJson.getInt("syncType")){
                case 0: // 不设置角色事件
                    break;
                case 1: // 角色创建
                    brSdkRole.setRoleEvent(BRSdkRole.Event.create);
                    break;
                case 2: // 角色上线
                    brSdkRole.setRoleEvent(BRSdkRole.Event.online);
                    break;
                case 3: // 角色升级
                    brSdkRole.setRoleEvent(BRSdkRole.Event.levelUp);
                    break;
            }
            BRSdkApi.getInstance().onUpRole(brSdkRole);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取系统信息
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkSysMsg() {
        // JavaScript interface calls arrive off the UI thread, and getMobileSystemInfo calls
        // WebView.loadUrl, which must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMobileSystemInfo();
            }
        });
    }


    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void sdkShowAdvert(String adsInfo) {
        try {
            JSONObject adsJson = new JSONObject(adsInfo);
            // 未接入广告，告知游戏没有展示广告
            sdkShowAdvertCallback(0,"暂无广告",adsJson.getInt("adType"),adsJson.getString("adId"),0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*================================= 游戏回调 =================================*/

    /**
     * SDK初始化结果回调
     */
    private void sdkInitCallback(int res, String msg) {
        // All callbacks share one pattern: build the JSON, serialize it, then call the page
        // function on the UI thread, because the listener can run on another thread.
        try {
            JSONObject json = new JSONObject();
            json.put("res",res);
            json.put("msg",msg);
            final String sdkInitStr = json.toString();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // quote turns the JSON into a JavaScript string literal, so the page receives
                    // text it must parse itself. For example, {"res":1,"msg":""} arrives as
                    // "{\"res\":1,\"msg\":\"\"}".
                    webView.loadUrl("javascript:sdkInitResult("+JSONObject.quote(sdkInitStr)+")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK登录回调
     */
    private void sdkLoginCallback(int res, String msg, String userId, String token) {
        // The userId and token come from BRSdkUser on success; the listener passes empty strings
        // on failure.
        try {
            JSONObject json = new JSONObject();
            json.put("res",res);
            json.put("msg",msg);
            json.put("userId",userId);
            json.put("token",token);
            final String sdkLoginStr = json.toString();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webView.loadUrl("javascript:sdkLoginResult("+JSONObject.quote(sdkLoginStr)+")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK登出回调
     */
    private void sdkLogoutCallback(int res, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("res",res);
            json.put("msg",msg);
            final String sdkLogoutStr = json.toString();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webView.loadUrl("javascript:sdkLogoutResult("+JSONObject.quote(sdkLogoutStr)+")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK切换账号回调
     */
    private void sdkSwitchAccountCallback(int res, String msg) {
        // Same shape as sdkLogoutCallback, but it calls sdkSwitchAccountResult on the page.
        try {
            JSONObject json = new JSONObject();
            json.put("res",res);
            json.put("msg",msg);
            final String sdkSwitchAccountStr = json.toString();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webView.loadUrl("javascript:sdkSwitchAccountResult("+JSONObject.quote(sdkSwitchAccountStr)+")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK支付回调
     */
    private void sdkRechargeCallback(int res, String msg) {
        // res follows onPayFinished: 1 success, 2 cancel, 0 failure.
        try {
            JSONObject json = new JSONObject();
            json.put("res",res);
            json.put("msg",msg);
            final String sdkRechargeStr = json.toString();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webView.loadUrl("javascript:sdkRechargeResult("+JSONObject.quote(sdkRechargeStr)+")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK广告回调
     */
    private void sdkShowAdvertCallback(int res, String msg, int adType, String adId, int adWatched) {
        // Beyond res and msg, this also carries adType, adId and adWatched, so the page can match
        // the reply to its request.
        try {
            JSONObject json = new JSONObject();
            json.put("res",res);
            json.put("msg",msg);
            json.put("adType",adType);
            json.put("adId",adId);
            json.put("adWatched",adWatched);
            final String sdkShowAdvertStr = json.toString();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webView.loadUrl("javascript:sdkShowAdvertResult("+JSONObject.quote(sdkShowAdvertStr)+")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK系统信息回调
     */
    private void getMobileSystemInfo() {
        // This calls loadUrl directly without runOnUiThread, so it must be called on the UI
        // thread, as sdkSysMsg does. It always reports res 1 with brand, model and OS release.
        try {
            JSONObject json = new JSONObject();
            json.put("res",1);
            json.put("msg","");
            json.put("brand",Build.BRAND);
            json.put("model",Build.MODEL);
            json.put("osVersion",Build.VERSION.RELEASE);
            webView.loadUrl("javascript:sdkSysMsgResult("+JSONObject.quote(json.toString())+")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
