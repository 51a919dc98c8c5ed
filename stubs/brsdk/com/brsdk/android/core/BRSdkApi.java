// BRSdk 替身：不连任何服务器。用户总是同意协议，登录时生成用户，从不收款（支付总是取消）。
// 与真正的 SDK 一样，每个结果都投递到主线程回调。
package com.brsdk.android.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brsdk.android.bean.BRSdkPay;
import com.brsdk.android.bean.BRSdkRole;
import com.brsdk.android.bean.BRSdkState;
import com.brsdk.android.bean.BRSdkUser;
import com.brsdk.android.event.BREventListener;

import java.util.UUID;

public class BRSdkApi {
    private static final BRSdkApi instance = new BRSdkApi();
    private static final BRSdkState success = new BRSdkState(BRSdkState.Code.success, "");
    private BREventListener listener;
    private BRSdkUser user;

    public static BRSdkApi getInstance() {
        return instance;
    }

    public void setEventListener(BREventListener listener) {
        this.listener = listener;
    }

    public void showProtocol() {
        post(() -> listener.onProtocolEnd(success));
    }

    public void onInit() {
        post(() -> listener.onInitFinished(success));
    }

    public void onLogin() {
        if (user == null) user = new BRSdkUser(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        final BRSdkUser loggedIn = user;
        post(() -> listener.onLoginFinished(success, loggedIn));
    }

    public void onLogout() {
        user = null;
        post(() -> listener.onLogoutFinished(success));
    }

    public void onPay(BRSdkPay pay) {
        post(() -> listener.onPayFinished(new BRSdkState(BRSdkState.Code.cancel, "cancel"), pay));
    }

    public void onUpRole(BRSdkRole role) {
        post(() -> listener.onUpRoleFinished(success, role));
    }

    public void onExit() {
        post(() -> listener.onExitFinished(success));
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
