// BRSdk 替身：回调结果状态
package com.brsdk.android.bean;

public class BRSdkState {
    public enum Code { success, cancel }

    private final Code code;
    private final String msg;

    public BRSdkState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Code getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
