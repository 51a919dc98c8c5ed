// 游戏页替身：真正的 H5 游戏页来自游戏服务器，这里无法获取。
// 在 Robolectric（本应用在此的宿主）下启动 MainActivity，打印 WebView 打开的地址，
// 然后逐行读取标准输入，扮演游戏页和 WebView：
//   NAME 或 NAME ARG  以 ARG（该行余下部分）为唯一参数，调用注册为 "android" 的桥接方法 NAME
//   GET URL           向 WebViewClient 请求该资源（shouldInterceptRequest）
//   back              按返回键
// 每行之后运行主线程消息循环，依次打印 WebView 加载的 URL、应用的日志，以及 Activity 是否正在结束。
package com.eltenor.zm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePage.LoadedUrls.class)
public class GamePage {

    /**
     * WebView 替身：按顺序记下加载的每个 URL（Robolectric 只保留最后一个）
     */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        public final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // A real WebView runs a javascript: URL inside the page. This shadow only records the
            // URL and passes it to ShadowWebView, so no script ever runs.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GamePage.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        LoadedUrls shadow = Shadow.extract(webView);
        System.out.println("open " + shadow.getLastLoadedUrl());
        Object bridge = shadow.getJavascriptInterface("android");
        int urls = shadow.urls.size();
        int logs = ShadowLog.getLogs().size();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            if (parts[0].isEmpty()) {
                continue;
            } else if (parts[0].equals("back")) {
                activity.onBackPressed();
            } else if (parts[0].equals("GET")) {
                WebResourceResponse response = shadow.getWebViewClient().shouldInterceptRequest(webView, arg);
                System.out.println(response == null ? "network " + arg
                        : response.getMimeType() + "\n" + new String(response.getData().readAllBytes(), UTF_8));
            } else {
                call(bridge, parts[0], arg);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (; urls < shadow.urls.size(); urls++) {
                System.out.println("load " + shadow.urls.get(urls));
            }
            List<ShadowLog.LogItem> items = ShadowLog.getLogs();
            for (; logs < items.size(); logs++) {
                System.out.println("log " + items.get(logs).tag + ": " + items.get(logs).msg);
            }
            System.out.println("finishing " + activity.isFinishing());
        }
    }

    private static void call(Object bridge, String name, String arg) throws IllegalAccessException {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    if (method.getParameterCount() == 0) {
                        // A real WebView calls bridge methods on its own background thread, with
                        // arguments converted from JavaScript. Here they run on the test thread
                        // and get either no argument or the rest of the input line as text.
                        method.invoke(bridge);
                    } else {
                        method.invoke(bridge, arg);
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("error " + e.getCause());
                }
                return;
            }
        }
        System.out.println("no bridge method " + name);
    }
}
