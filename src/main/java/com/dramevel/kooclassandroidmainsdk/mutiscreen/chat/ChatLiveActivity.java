/*
 * Runs a chat-only classroom screen: it reads the class parameters from the launching intent,
 * connects a ChatClient with them, shows incoming messages in the chat list and sends what the
 * user types. initView finds the views and registers with EventBus, and initData then fills the
 * fields, connects and wires the listeners, so initData depends on those views. Two EventBus
 * notifications and the back button end the screen through exit(), which releases the shared
 * MutiRoomServer connection before finishing. onDestroy destroys the chat client, unregisters, and
 * releases that connection again if it is still set.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen.chat;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dramevel.kooclassandroidchatsdk.ChatClient;
import com.dramevel.kooclassandroidchatsdk.OnChatClientListener;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.Constant;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.InputEditView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.OnSendMsgListener;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.bigchatshow.ChatShowView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.chatshow.ChatShowBean;
import com.dramevel.kooclassandroidmainsdk.KooClassParams;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.activity.AndroidBug5497Workaround;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.MutiRoomServer;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.StopAuthorizeEvent;
import com.dramevel.kooclassandroidmainsdk.user.UserBean;
import com.dramevel.kooclassandroidmainsdk.view.TopBarView;
import com.dramevel.kooclassandroidmediamodule.inter.VideoEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatLiveActivity extends BaseActivity {

    private String customer = "koo";
    private String channelId;
    private String roomId;
    private int userId = 0;
    private String userProxyId = "";
    private String userName;
    private String params, key = "";
    private String mediaAddress;
    private int mediaType = 1;
    private KooClassParams kooClassParams;
    private UserBean userBean = null;

    private ChatShowView chatShowView;//聊天展示
    private InputEditView chatEditView;//聊天编辑
    private AppCompatImageView backIv;//返回
    private TopBarView topBarView;
    private RelativeLayout videoLayout;
    private ChatClient chatClient;//聊天客户端
    private VideoEngine videoEngine;//视频


    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_live;
    }

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(this, null);
        chatShowView = findViewById(R.id.chat_show_view);
        chatEditView = findViewById(R.id.chat_edit_view);
        backIv=findViewById(R.id.chat_back_iv);
        // Registration lets StopAuthorizeEvent and SourceHostUserOutNotifyEvent reach the
        // @Subscribe handlers below; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The intent must carry a KooClassParams under "KooClass", because the lines that
            // follow read it unconditionally.
            kooClassParams = (KooClassParams) b.getSerializable("KooClass");
        }
        this.params = kooClassParams.params;
        this.roomId = kooClassParams.classId;
        // userId must be a decimal integer string, or parseInt throws NumberFormatException;
        // parsing also normalises it, so "007" becomes 7 and userProxyId becomes "7".
        this.userId = Integer.parseInt(kooClassParams.userId);
        this.userName = kooClassParams.userName;
        this.userProxyId = "" + userId;
        channelId = kooClassParams.channelId;
        mediaAddress = kooClassParams.mediaAddress;
        // A new client is made for each screen; initChat calls connect on it before initEvent
        // attaches the listener.
        chatClient = new ChatClient();
        initChat();
        initEvent();
    }

    private void initChat() {
        // Connects with the numeric user id as text, the display name, the fixed customer value,
        // the raw params string and the address from Api.getChatUrl().
        chatClient.connect("" + userId, userName, customer, params, Api.getChatUrl());
    }

    private void initEvent() {
        chatClient.setOnChatClientListener(new OnChatClientListener() {

            @Override
            public void onLoginRs(String code, String desc, String loginUserId) {
            }

            @Override
            public void onChatMsg(String userName, String content, String userId, String type, String classId, String msgId) {
                ChatShowBean chatShowBean;
                // A message counts as the user's own when its sender name equals this screen's
                // userName, so any other sender with the same name is also shown as own; the
                // sender's userId must parse as an int.
                if (userName.equals(ChatLiveActivity.this.userName)) {
                    chatShowBean = new ChatShowBean("" + msgId, userName, Integer.parseInt(userId), content, true, 0);
                } else {
                    chatShowBean = new ChatShowBean("" + msgId, userName, Integer.parseInt(userId), content, false, 0);
                }
                final ChatShowBean shown = chatShowBean;
                // Messages come on the chat connection's thread; the list is changed on the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatShowView.addChat(shown);
                    }
                });
            }

            @Override
            public void onError(int code, String text) {
                // The failure toast is posted to the UI thread in the same way as incoming
                // messages.
                ChatLiveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取聊天服务器失败");
                    }
                });

            }
        });

        String[] array = {Constant.FACE_LIST};
        chatEditView.initEmojData(this, array);
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String mMessage) {
                // The typed text is then handed to the chat client as it is, with a first argument
                // of 1.
                chatEditView.regainView();
                chatClient.sendMsg(1, mMessage);
            }

            @Override
            public void sendError(int errorCode) {
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through exit() like the two EventBus handlers, so the room connection
                // is released before finish().
                exit();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, then destroys the chat client only if initData created it.
        EventBus.getDefault().unregister(this);
        if (chatClient != null) {
            chatClient.destory();
        }
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so the toast and finish() are called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent event) {
        showToast( "终止授权");
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SourceHostUserOutNotifyEvent(SourceHostUserOutNotifyEvent event) {
        showToast( "老师退出，辅助设备退出");
        exit();
    }


    private void exit() {
        releaseRoom();
        finish();
    }


    /**
     * Releases MutiRoomServer's classProtoConnect only when it is set; onDestroy repeats the same
     * check.
     */
    private void releaseRoom() {
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }
}
