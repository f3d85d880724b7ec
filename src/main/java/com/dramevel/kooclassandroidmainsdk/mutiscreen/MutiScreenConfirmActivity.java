/*
 * Confirms a multi-screen room connection that starts from a scanned token. The launcher passes
 * the token, a name and a type as extras. The user id taken from the token, together with the name
 * and token, is used to ask MutiRoomServer to connect to the room. Replies come back as EventBus
 * events on the main thread: room info and audio/video notices are cached in fields. The connect
 * result either stores the proxy id in ParamsData and forwards those cached values to the
 * multi-screen screen, or releases the shared connection. Every connect result, the stop-authorize
 * event and the back arrow close this screen.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.ConnectResultEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.RoomInfoEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.StopAuthorizeEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.UserAudioVideoNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MutiScreenConfirmActivity extends BaseActivity {
    private AppCompatButton textBtn;
    private AppCompatImageView backImageView;
    /**
     * Zero-based positions of the '|'-separated fields in the scan token, used as the key argument
     * of getValueByToken.
     */
    private static final int KEY_KEY =0;
    private static final int KEY_GROUPID =1;
    private static final int KEY_TS =2;
    private static final int KEY_USERID =3;
    private static final int KEY_LIVEID =4;
    private static final int KEY_CHANNEL =5;
    private String type;
    private String name;
    private String token;
    /**
     * video and audio are filled by UserAudioVideoNotifyEvent, and title by RoomInfoEvent. If
     * those events have not arrived before navigation, they stay 0, 0 and null.
     */
    private int video;
    private int audio;
    private String title;
    /**
     * The extras keys must match the ones read back in initView. Note that info is stored under
     * "name".
     */
    public static void show(Context context,String token,String info,String type){
        Intent intent=new Intent(context,MutiScreenConfirmActivity.class);
        Bundle bundle= new Bundle();
        bundle.putString("type",type);
        bundle.putString("name",info);
        bundle.putString("token",token);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_muti_acreen_confirm;
    }

    @Override
    protected void initData() {
        // The token is split on '|' and field 3 (KEY_USERID) must be a decimal user id. For
        // "a|b|c|42" it gives 42. If the field is missing, the scan fails and this screen closes.
        String userId = getValueByToken(token,KEY_USERID);
        // userId is also null when the token is null or blank.
        if (userId == null) {
            showToast("扫码失败");
            finish();
            return;
        }
        // The reply arrives later as a ConnectResultEvent. It only reaches this screen because
        // initEvent has registered it on the EventBus.
        MutiRoomServer.getInstance().connectRoom(name, Long.parseLong(userId),token);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomInfoEvent(RoomInfoEvent event){
        title = event.getTitle();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConnectResultEvent(ConnectResultEvent event){
        KLog.d("MutiScreenConfirmActivity ConnectResultEvent:"+event.getResult()+" "+event.getDescribe());
        // Result 0 means connected: the proxy id is stored as text in the shared ParamsData, and
        // the cached video, audio and title go on to the next screen. The codes 404, 703 and any
        // other value release the shared connection and show a message instead.
        if (event.getResult() == 0) {
            showToast("授权成功" + event.getResult());
            ParamsData.proxyId = "" + event.getProxyId();
            RouterUtils.navToMutiScreenActivity(this,token,name,type,video,audio,title);
        } else if (event.getResult() == 404) {
            releaseConnect();
            showToast("老师不在教室，无法授权" + event.getResult()+" "+event.getDescribe());
        } else if (event.getResult() == 703) {
            showToast("扫码失败");
            releaseConnect();
        } else {
            showToast("授权失败" + event.getResult()+" "+event.getDescribe());
            releaseConnect();
        }
        // This runs for every result code, so the screen never stays open after a connection
        // reply.
        finish();
    }
    private void releaseConnect() {
        // Does nothing if the shared server holds no connection object.
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserAudioVideoNotifyEvent(UserAudioVideoNotifyEvent event){
        KLog.d("MutiScreenConfirmActivity UserAudioVideoNotifyEvent:"+event.getAudio()+" "+event.getVideo());
        video=event.getVideo();
        audio=event.getAudio();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent event){
        showToast("终止授权");
        releaseConnect();
        finish();
    }
    @Override
    protected void initView() {
        // The extras are read before initEvent registers for events, so token, name and type are
        // set before any handler can use them.
        Bundle bundle = this.getIntent().getExtras();
        type = bundle.getString("type");
        name = bundle.getString("name");
        token = bundle.getString("token");
        textBtn = findViewById(R.id.text_btn);
        backImageView = findViewById(R.id.back_arrow);

        initEvent();
    }

    private void initEvent() {
        EventBus.getDefault().register(this);
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on without waiting for a connect result, using whatever video, audio and
                // title have been cached so far.
                RouterUtils.navToMutiScreenActivity(MutiScreenConfirmActivity.this,token,name,type,video,audio,title);
                finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back arrow drops the pending room connection.
                release();
                finish();
            }
        });
    }
    private static String getValueByToken(String token, int key) {
        // Returns null for a null or blank token, or when the key is past the last field.
        if (token == null || token.trim().equals("")) return null;
        // The bar is escaped because split takes a regex. split also drops trailing empty fields,
        // so "a|b|c|" gives three fields and key 3 returns null.
        String[] fields = token.split("\\|");
        if (fields.length <= key) return null;
        return fields[key];
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initEvent, so the process-wide default bus keeps no
        // reference to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void release (){
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }
}
