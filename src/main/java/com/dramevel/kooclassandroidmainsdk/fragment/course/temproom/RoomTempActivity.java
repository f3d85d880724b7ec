/*
 * Shows the user's temporary rooms with the home list's adapter and rows, rebuilt on each load.
 * initData first marks temporary rooms read, then asks TempClassUtils for the list. A result shows
 * one row per room, and an error shows LiveListConverter's error row, whose retry calls initData
 * again. Entering passes the room's classId, group id and name to LiveUtils.enterTempClass;
 * playback passes classId, group id and the user type.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.temproom;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.LiveListAdapter;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.LiveListConverter;
import com.dramevel.kooclassandroidmainsdk.utils.CheckNewUtils;
import com.dramevel.kooclassandroidmainsdk.utils.LiveUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;

import java.util.List;

/**
 * The temporary rooms (the free class row of the course list): the user's temporary rooms in the
 * home list's rows, each entered or played back from its button. Opening it marks the new
 * temporary rooms read.
 */
public class RoomTempActivity extends BaseActivity {
    private RecyclerView recyclerView;

    /**
     * Starts the screen with no extras; nothing here reads its intent.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, RoomTempActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_temp;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.goback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Runs before the fetch, and again on each retry, whether or not the fetch succeeds.
        CheckNewUtils.setReadTempClass();
        new TempClassUtils().getTempClassList(new TempClassUtils.OnTempClassUtilsListener() {
            @Override
            public void onResult(List<RoomBean> data) {
                showRooms(data);
            }

            @Override
            public void onCheckNew(String classID) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A null list makes LiveListConverter give its single error row; the error code
                // and message are not shown.
                showRooms(null);
            }
        });
    }

    private void showRooms(List<RoomBean> rooms) {
        // A new adapter is made on each load, so the retry button's listener is set again each
        // time.
        LiveListAdapter adapter = new LiveListAdapter(new LiveListConverter().convertToEntiy(rooms));
        adapter.setOnLiveListAdapterListener(new LiveListAdapter.OnLiveListAdapterListener() {
            // Temporary rooms offer no download here: the click does nothing.
            @Override
            public void onDownloadClick(RoomBean roomBean) {
            }

            @Override
            public void onStartPlayClick(RoomBean roomBean) {
                LiveUtils.enterTempClass(RoomTempActivity.this, roomBean.getClassId(), roomBean.getGroupId(), roomBean.getRoomName());
            }

            @Override
            public void onPlayVodClick(RoomBean roomBean) {
                LiveUtils.enterPlayBack(RoomTempActivity.this, roomBean.getClassId(), roomBean.getGroupId(), SystemUtils.getUserType());
            }

            @Override
            public void onRefreshClick() {
                initData();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
