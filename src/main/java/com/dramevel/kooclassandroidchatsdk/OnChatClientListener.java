package com.dramevel.kooclassandroidchatsdk;

/**
 * What a ChatClient reports, on the chat connection's thread (an error of the server list fetch on
 * the main thread).
 */
public interface OnChatClientListener {

    /** The login was taken: code "200". */
    void onLoginRs(String code, String desc, String userId);

    /** A line of the class: its sender's name, the text, the sender's id, the type, the class, the message id. */
    void onChatMsg(String userName, String msg, String userId, String type, String classId, String msgId);

    /** The chat server list could not be had, the login was refused (the server's code) or the socket failed (-1). */
    void onError(int code, String msg);
}
