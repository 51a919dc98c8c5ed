/*
 * Runs MainActivity under Robolectric, with the LoadedUrls shadow recording every URL the WebView
 * loads, and checks what the activity sends back to the page for each bridge call. Each answer
 * arrives as a javascript: URL. The stub SDK posts its results to the main looper, so callbacks()
 * has to idle that looper before any URLs are read. result() then unwraps one URL into the JSON
 * object it carries.
 */
package com.eltenor.zm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.LoadedUrls.class)
public class MainActivityTest {

    /**
     * A complete order, with one string value for each of the twelve fields that BRSdkPay has a
     * setter for.
     */
    private static final String PAY = "{\"extInfo\":\"e\",\"productId\":\"p1\",\"productName\":\"gem\",\"productDesc\":\"d\","
            + "\"productCount\":\"1\",\"productPrice\":\"6\",\"currencyName\":\"CNY\",\"exchangeRate\":\"10\","
            + "\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\",\"serverName\":\"S1\"}";
    /**
     * Holds a string for each of the thirteen string fields that BRSdkRole has a setter for, plus
     * syncType, which is the only number.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"createTime\":\"1\","
            + "\"serverId\":\"s1\",\"serverName\":\"S1\",\"balance\":\"0\",\"partyId\":\"p\",\"partyName\":\"P\",\"vipLevel\":\"0\","
            + "\"rolePower\":\"9\",\"reincarnation\":\"0\",\"profession\":\"x\",\"syncType\":2}";

    private MainActivity activity;
    private WebView webView;
    private GamePage.LoadedUrls shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.web_view);
        shadow = Shadow.extract(webView);
        // Clearing drops the URL the activity loaded during setup, so each test sees only the URLs
        // its own calls cause. getLastLoadedUrl reads ShadowWebView's own record, so clearing
        // leaves it intact.
        shadow.urls.clear();
    }

    /** 运行主线程消息循环，返回 WebView 加载的回调并清空 */
    private List<String> callbacks() {
        // The stub SDK posts every answer to the main looper, so nothing reaches the WebView until
        // the queued runnables run here.
        shadowOf(Looper.getMainLooper()).idle();
        // The batch is copied before the shared list is cleared, because the caller keeps this
        // batch while the list fills with the next one.
        List<String> urls = List.copyOf(shadow.urls);
        shadow.urls.clear();
        return urls;
    }

    private static JSONObject result(String name, String url) throws Exception {
        String prefix = "javascript:" + name + "(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        // The argument must be a quoted JSON string whose text is itself JSON, so it is parsed
        // twice. If the quoted argument holds the text {"res":1}, the tokenizer returns that text
        // and JSONObject turns it into an object with res 1. Any other kind of value fails the
        // String cast.
        return new JSONObject((String) new JSONTokener(url.substring(prefix.length(), url.length() - 1)).nextValue());
    }

    @Test
    public void opensGamePageWithBridge() {
        assertEquals("https://h5.game.example/Game/zm/cid/7-10001", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(activity, shadow.getJavascriptInterface("android"));
    }

    @Test
    public void protocolInitsThenLogsIn() throws Exception {
        activity.sdkProtocol();
        List<String> urls = callbacks();
        // One protocol answer leads to two page callbacks: init first, then login.
        assertEquals(2, urls.size());
        assertEquals(1, result("sdkInitResult", urls.get(0)).getInt("res"));
        JSONObject login = result("sdkLoginResult", urls.get(1));
        assertEquals(1, login.getInt("res"));
        assertFalse(login.getString("userId").isEmpty());
        assertFalse(login.getString("token").isEmpty());
    }

    @Test
    public void loginInitsFirstOnlyBeforeInit() throws Exception {
        activity.sdkLogin();
        List<String> urls = callbacks();
        assertEquals(1, result("sdkInitResult", urls.get(0)).getInt("res"));
        String userId = result("sdkLoginResult", urls.get(1)).getString("userId");
        // A second login gets only a login answer. The stub keeps the user it created until
        // logout, so the userId matches the first one.
        activity.sdkLogin();
        urls = callbacks();
        assertEquals(1, urls.size());
        assertEquals(userId, result("sdkLoginResult", urls.get(0)).getString("userId"));
    }

    @Test
    public void logoutAndSwitchAccountAnswerLogout() throws Exception {
        activity.sdkLogout();
        activity.sdkSwitchAccount();
        List<String> urls = callbacks();
        assertEquals(2, urls.size());
        for (String url : urls) {
            assertEquals(1, result("sdkLogoutResult", url).getInt("res"));
        }
    }

    @Test
    public void rechargeIsCancelledAndIncompletePayGetsNoAnswer() throws Exception {
        activity.sdkRecharge(PAY);
        JSONObject pay = result("sdkRechargeResult", callbacks().get(0));
        // The stub SDK cancels every payment, and the page is expected to see that as res 2. An
        // order that lacks the other fields gets no callback at all.
        assertEquals(2, pay.getInt("res"));
        assertEquals("支付取消", pay.getString("msg"));
        activity.sdkRecharge("{\"productId\":\"p1\"}");
        assertTrue(callbacks().isEmpty());
    }

    @Test
    public void roleInfoIsUploaded() {
        activity.sdkRoleInfo(ROLE);
        // Idling runs the posted upload answer. Its success is visible only as a single log entry
        // whose tag is the upload-success text.
        callbacks();
        assertEquals(1, ShadowLog.getLogsForTag("角色信息上传成功").size());
    }

    @Test
    public void sysMsgTellsDevice() throws Exception {
        activity.sdkSysMsg();
        JSONObject sys = result("sdkSysMsgResult", callbacks().get(0));
        assertEquals(1, sys.getInt("res"));
        assertEquals(Build.MODEL, sys.getString("model"));
        assertEquals(Build.VERSION.RELEASE, sys.getString("osVersion"));
    }

    @Test
    public void advertIsNotShown() throws Exception {
        activity.sdkShowAdvert("{\"adType\":1,\"adId\":\"a1\"}");
        JSONObject ad = result("sdkShowAdvertResult", callbacks().get(0));
        // The expected answer has res 0 and adWatched 0, with adType and adId echoed back. A
        // request without adType gets no answer.
        assertEquals(0, ad.getInt("res"));
        assertEquals(1, ad.getInt("adType"));
        assertEquals("a1", ad.getString("adId"));
        assertEquals(0, ad.getInt("adWatched"));
        activity.sdkShowAdvert("{\"adId\":\"a1\"}");
        assertTrue(callbacks().isEmpty());
    }

    @Test
    public void backExitsActivity() {
        activity.onBackPressed();
        // Idling runs whatever the back press posted before isFinishing is read.
        callbacks();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void servesGameResourcesFromAssets() throws Exception {
        activity.sdkResUrl("https://cdn.game.example/res/");
        WebResourceResponse response = shadow.getWebViewClient()
                .shouldInterceptRequest(webView, "https://cdn.game.example/res/game/main.js?v=1");
        assertNotNull(response);
        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var game = 1;\n", new String(response.getData().readAllBytes(), UTF_8));
        // A file that is missing from the assets and a URL outside the prefix both give null,
        // which leaves the request to the network.
        assertNull(shadow.getWebViewClient().shouldInterceptRequest(webView, "https://cdn.game.example/res/none.js"));
        assertNull(shadow.getWebViewClient().shouldInterceptRequest(webView, "https://other.example/game/main.js"));
    }

    @Test
    public void gameViewKeepsToVisibleFrame() {
        Rect frame = new Rect();
        // By this point setup has run layout, and the assert requires the view's height to equal
        // the height of the frame read here.
        webView.getWindowVisibleDisplayFrame(frame);
        assertEquals(frame.height(), webView.getLayoutParams().height);
    }
}
