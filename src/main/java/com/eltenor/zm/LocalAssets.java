/*
 * Serves WebView requests under resUrl from the app's assets. A shared singleton holds the context
 * and the URL prefix, and doLoadRes turns a URL into an asset path and returns a response, or null
 * so that the network loads it. setMainCon must be called before the first matching request.
 */
package com.eltenor.zm;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 本地资源：游戏资源地址(resUrl)下的文件优先从应用的 assets 读取
 */
public class LocalAssets {

    private static LocalAssets instance;

    private Context mainCon;

    public String resUrl = "";

    public static LocalAssets getInstance() {
        if (instance == null) {
            instance = new LocalAssets();
        }
        return instance;
    }

    public void setMainCon(Context context) {
        mainCon = context;
    }

    /**
     * 返回本地资源；不在 resUrl 下或 assets 中没有该文件时返回 null，由网络加载
     */
    public WebResourceResponse doLoadRes(WebView view, String url) {
        // The empty check is needed because every URL starts with an empty string, so without it
        // every request would go to the assets.
        if (resUrl.isEmpty() || !url.startsWith(resUrl)) {
            return null;
        }
        // 去掉查询参数和锚点，剩下的路径即 assets 中的文件名
        String path = url.substring(resUrl.length()).split("[?#]", 2)[0].replaceFirst("^/+", "");
        try {
            InputStream stream = mainCon.getAssets().open(path);
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null, stream);
        } catch (IOException e) {
            return null;
        }
    }
}
