/*
 * Lets the user pick how this device joins a multi-screen room: as a camera (front or rear), as a
 * whiteboard or as a chat view, and then starts the live session. The extras from show supply the
 * token, name and title. RoomInfoEvent updates the title label, and StopAuthorizeEvent closes the
 * screen. The three item layouts and the enter button use their selected state as the choice
 * model, and enter does nothing until a choice marks it selected. On enter, the chosen room type
 * (1, 2 or 3) is set on MutiRoomServer and passed with the camera flag to LiveUtils.startMutiLive,
 * and then the screen finishes.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dramevel.kooclassandroidcommonmodule.ui.BottomPopSelectHandler;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.RoomInfoEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.StopAuthorizeEvent;
import com.dramevel.kooclassandroidmainsdk.utils.LiveUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MutiScreenSelectActivity extends BaseActivity {
    /**
     * Stays null until initView or a RoomInfoEvent sets it. The value is shown in liveNameTV and
     * passed on by enterLive.
     */
    private String title =null;
    private AppCompatButton enterBtn;
    private RelativeLayout itemLayoutCamera,itemLayoutWB,itemLayoutChat;
    private String type;
    private String name;
    private int video;
    private int audio;
    private String token;
    private AppCompatImageView closeIcon;
    private AppCompatTextView liveNameTV;
    private AppCompatTextView cameraItemTV;
    /**
     * Front camera unless the picker's rear option is chosen. The flag is read only when entering
     * the room.
     */
    private boolean isFrontCamera = true;
    /**
     * The keys here must match the ones read in initView. Note that info is stored as "name".
     */
    public static void show(Context context,String token,String info,String type,int video,int audio,String title){
        Intent intent=new Intent(context,MutiScreenSelectActivity.class);
        Bundle bundle= new Bundle();
        bundle.putString("type",type);
        bundle.putString("name",info);
        bundle.putInt("video",video);
        bundle.putInt("audio",audio);
        bundle.putString("token",token);
        bundle.putString("title",title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_muti_screen_select;
    }

    @Override
    protected void initData() {

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RoomInfoEvent(RoomInfoEvent event){
        // Keeps the latest room title, so a later enterLive passes it on, and also refreshes the
        // label.
        title = event.getTitle();
        if (liveNameTV!=null)
            liveNameTV.setText(title);
    }
    @Override
    protected void initView() {
        Bundle bundle = this.getIntent().getExtras();
        type = bundle.getString("type");
        name = bundle.getString("name");
        token = bundle.getString("token");
        video =bundle.getInt("video");
        audio =bundle.getInt("audio");
        // The title from the extras is used only if no title is set yet.
        if (title==null){
            title = bundle.getString("title");
        }
        itemLayoutCamera = findViewById(R.id.item_1);
        itemLayoutWB = findViewById(R.id.item_2);
        itemLayoutChat = findViewById(R.id.item_3);
        enterBtn = findViewById(R.id.enter_btn);
        cameraItemTV = findViewById(R.id.item_1_tv);
        closeIcon = findViewById(R.id.close_arrow);
        // Enter starts disabled. Its selected state serves as the enabled flag that its click
        // handler checks.
        enterBtn.setSelected(false);
        liveNameTV = findViewById(R.id.live_name_tv);

        liveNameTV.setText(title);
        initEvent();
        // Registration happens only after liveNameTV has been looked up.
        EventBus.getDefault().register(this);
    }

    private void initEvent(){
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing drops the shared room connection before leaving.
                release();
                finish();
            }
        });

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enterBtn.isSelected()){
                    return;
                }
                // The checks run camera first, then whiteboard, then chat. If both camera and chat
                // are selected (picking a camera does not clear chat), camera wins and type 1 is
                // used.
                if (itemLayoutCamera.isSelected()){
                    MutiRoomServer.getInstance().setRoomType(1);
                    enterLive(1);
                }else {
                    if (itemLayoutWB.isSelected()){
                        MutiRoomServer.getInstance().setRoomType(2);
                        enterLive(2);
                    }else {
                        // Reached only when chat is selected. Enter is enabled only after a
                        // choice, and neither camera nor whiteboard is selected here.
                        MutiRoomServer.getInstance().setRoomType(3);
                        enterLive(3);
                    }
                }
            }
        });

        itemLayoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item "1" selects the front camera; any other item, including "2", selects the
                // rear one.
                BottomPopSelectHandler.create()
                        .addItem("1", "前置摄像头")
                        .addItem("2", "后置摄像头")
                        .setOnBottomPopSelectHandler(new BottomPopSelectHandler.OnBottomPopSelectHandler() {
                            @Override
                            public void itemClick(String item) {
                                String show = "前置摄像头";
                                if ("1".equals(item)) {
                                    isFrontCamera =true;
                                    show = "前置摄像头";
                                } else {
                                    isFrontCamera =false;
                                    show = "后置摄像头";
                                }
                                cameraItemTV.setText(show);
                                // Choosing a camera clears the whiteboard choice but leaves the
                                // chat choice as it was.
                                itemLayoutCamera.setSelected(true);
                                itemLayoutWB.setSelected(false);
                                enterBtn.setSelected(true);
                            }
                            @Override
                            public void cancel() {
                                // The camera is not chosen; the whiteboard or chat choice stays.
                                itemLayoutCamera.setSelected(false);
                                enterBtn.setSelected(itemLayoutWB.isSelected() || itemLayoutChat.isSelected());
                            }
                        }).show(MutiScreenSelectActivity.this);
            }
        });
        itemLayoutWB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whiteboard and chat clear each other and the camera choice, and both enable
                // enter.
                enterBtn.setSelected(true);
                itemLayoutCamera.setSelected(false);
                itemLayoutChat.setSelected(false);
                itemLayoutWB.setSelected(true);
            }
        });
        itemLayoutChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterBtn.setSelected(true);
                itemLayoutCamera.setSelected(false);
                itemLayoutChat.setSelected(true);
                itemLayoutWB.setSelected(false);
            }
        });

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent event){
        showToast("终止授权");
        finish();
    }
    /**
     * roomType is 1 for camera, 2 for whiteboard and 3 for chat, as passed from the enter handler.
     * It matches the value just set on MutiRoomServer.
     */
    public void enterLive(int roomType) {
        // Passes the current camera choice and the room title. It then
        // finishes, so back does not return here.
        LiveUtils.startMutiLive(this, token, name, title,roomType,isFrontCamera);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initView.
        EventBus.getDefault().unregister(this);
    }

    private void release (){
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }
}
