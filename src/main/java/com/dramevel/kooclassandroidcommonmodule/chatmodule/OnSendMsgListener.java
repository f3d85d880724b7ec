package com.dramevel.kooclassandroidcommonmodule.chatmodule;

/**
 * What the chat input hands on: a message to send, or why it sent none.
 */
public interface OnSendMsgListener {

    /** errorCode: InputEditView.ERROR_EMPTY for an empty message. */
    void sendError(int errorCode);

    void sendMessage(String msg);
}
