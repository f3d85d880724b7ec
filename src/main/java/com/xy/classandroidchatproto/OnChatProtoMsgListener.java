/*
 * Receives ChatProtoConnect's results: chat messages, login success or failure codes, and
 * connection close.
 */
package com.xy.classandroidchatproto;

public interface OnChatProtoMsgListener {

    void onChatMsg(String name, String msg, String type, String time, String dev, String userid);

    void onClose();

    void onSuccess(String userid);

    void onError(String code, String errmsg);
}
