package com.dramevel.kooclassandroidchatsdk;

import com.dramevel.kooandroidplayskd.utils.TokenParse;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.xy.classandroidchatproto.ChatProtoConnect;
import com.xy.classandroidchatproto.ChatProtoConnectBuilder;
import com.xy.classandroidchatproto.OnChatProtoMsgListener;

import java.util.List;

/**
 * A class's chat: fetches the chat server list, then logs in with the class token on a line of it
 * and sends and receives the class's lines through ChatProtoConnect.
 */
public class ChatClient implements OnChatProtoMsgListener {

    private static final String DEV = "android";

    private final LinesManager linesManager = new LinesManager();
    private OnChatClientListener onChatClientListener;
    private ChatProtoConnect chatProtoConnect;
    private Line line;
    private String userName;
    private String customer;
    private String token;
    private boolean destroyed;

    public void setOnChatClientListener(OnChatClientListener onChatClientListener) {
        this.onChatClientListener = onChatClientListener;
    }

    /** Fetches the list at chatServerListUrl, then connects to its first line. */
    public void connect(String userId, String userName, String customer, String token, String chatServerListUrl) {
        this.userName = userName;
        this.customer = customer;
        this.token = token;
        destroyed = false;
        CommonApiUtils.getServerList(chatServerListUrl, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
                List<Line> lines = CommonApiUtils.formatChatServer((String) obj);
                if (lines.isEmpty()) {
                    onError(-1, "没有可用的聊天服务器");
                    return;
                }
                linesManager.setLineList(lines);
                line = linesManager.getSerLine();
                if (!destroyed) {
                    connect();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (onChatClientListener != null) {
                    onChatClientListener.onError(code, msg);
                }
            }
        });
    }

    /** Connects again with the first connect's login, on a new socket; nothing before the list is here. */
    public void connect() {
        if (line == null) {
            return;
        }
        destroyed = false;
        if (chatProtoConnect != null) {
            chatProtoConnect.destory();
        }
        // A chat line's ip is its whole "ip:port" address, so the bare ip is taken from that
        // address (the url is wss://ip:port/chat).
        chatProtoConnect = ChatProtoConnectBuilder.newBuilder()
                .ip(Line.serverLine(line.getId(), line.getAddress()).getIp())
                .port(line.getPort())
                .name(userName)
                .param(token)
                .dev(DEV)
                .customer(customer)
                .listener(this)
                .build();
        chatProtoConnect.connect();
    }

    /** The protocol carries text lines only, so type (always 1, text) goes no further. */
    public void sendMsg(int type, String msg) {
        if (chatProtoConnect != null) {
            chatProtoConnect.sendChatMsg(msg);
        }
    }

    public void destory() {
        destroyed = true;
        if (chatProtoConnect != null) {
            chatProtoConnect.destory();
            chatProtoConnect = null;
        }
    }

    /** The line in use; null before the server list arrives and after destory. */
    public Line getLine() {
        return destroyed ? null : line;
    }

    @Override
    public void onChatMsg(String name, String msg, String type, String time, String dev, String userid) {
        if (onChatClientListener != null) {
            onChatClientListener.onChatMsg(name, msg, userid, type, TokenParse.getValueByToken(token, TokenParse.KEY_LIVEID), time);
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onSuccess(String userid) {
        if (onChatClientListener != null) {
            onChatClientListener.onLoginRs("200", "ok", userid);
        }
    }

    @Override
    public void onError(String code, String errmsg) {
        if (onChatClientListener != null) {
            onChatClientListener.onError(code != null && code.matches("-?\\d+") ? Integer.parseInt(code) : -1, errmsg);
        }
    }
}
