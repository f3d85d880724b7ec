/*
 * Browses one of two disks, the own or the group's, along a folder path kept as a list of folder
 * objects. Every change of tab or folder fetches the current folder's contents into files and
 * redraws the list. The path works as a stack of opened folders: tapping a folder pushes it, the
 * up button pops one, and loadData empties it. The last entry's id is sent as parent_id, and an
 * empty path asks for the top level. The token and the teacher or group id must be set before
 * loading, since they go straight into the request.
 */
package com.dramevel.kooclassandroidmainsdk.view.docmanager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;
import com.dramevel.kooclassandroidmainsdk.view.docmanager.toptab.NavTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's cloud disk: the own files (Api.YUNPAN_GET_USER_FILE) or the group's
 * (Api.YUNPAN_GET_GROUP_FILE), folder by folder with the path shown by NavTabView. A tap on a
 * folder opens it, a tap on a file chooses it; OK hands a document to onOkBtnClick(id, name, type)
 * and an audio or video file to onMediaSelect(name, id, seconds, isVideo), then closes the panel.
 * A file of the list is {"id","name","type":"folder|doc|video|audio","duration"}.
 */
public class DocManagerView extends BaseLayout implements View.OnClickListener {
    /**
     * Entries of the folder on show. Every success callback replaces them, even when the code is
     * not 0; the error and failure callbacks keep the old list.
     */
    private final List<JSONObject> files = new ArrayList<>();
    /**
     * Folders opened from the top, outermost first; the last one is the folder being listed.
     */
    private final List<JSONObject> path = new ArrayList<>();
    private RecyclerView recyclerView;
    private FrameLayout navContainer;
    private View userTab, groupTab;
    /**
     * The file picked for OK. It is reset to null whenever a folder loads, so a choice never
     * carries over to another folder.
     */
    private JSONObject chosen;
    private String groupId, token, teacherId;
    private OnDocManagerViewListener onDocManagerViewListener;

    public DocManagerView(Context context) {
        super(context);
    }

    public DocManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_docmanager;
    }

    @Override
    protected void initView() {
        recyclerView = bindViewId(R.id.docmanager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        navContainer = bindViewId(R.id.docmanager_nav_container);
        userTab = bindViewId(R.id.docmanager_user_tab);
        groupTab = bindViewId(R.id.docmanager_group_tab);
        userTab.setSelected(true);
        int[] ids = {R.id.docmanager_user_tab, R.id.docmanager_group_tab, R.id.docmanager_up_btn,
                R.id.docmanager_close_btn, R.id.docmanager_ok_btn};
        for (int id : ids) {
            bindViewId(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        recyclerView.setAdapter(new FileAdapter());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.docmanager_user_tab || id == R.id.docmanager_group_tab) {
            // Exactly one tab is selected after this, and switching tabs starts again from the top
            // folder.
            userTab.setSelected(id == R.id.docmanager_user_tab);
            groupTab.setSelected(id == R.id.docmanager_group_tab);
            loadData();
        } else if (id == R.id.docmanager_up_btn) {
            // At the top level the up button does nothing.
            if (!path.isEmpty()) {
                path.remove(path.size() - 1);
                loadFolder();
            }
        } else if (id == R.id.docmanager_close_btn) {
            setVisibility(GONE);
        } else if (id == R.id.docmanager_ok_btn) {
            // The panel hides before the listener check, so OK always closes it.
            setVisibility(GONE);
            if (onDocManagerViewListener == null) {
                return;
            }
            JSONObject file = chosen;
            // Audio and video go to onMediaSelect with the name first and the duration as an int,
            // which fastjson's getIntValue gives as 0 when absent. Documents go to onOkBtnClick.
            if (file != null && ("video".equals(file.getString("type")) || "audio".equals(file.getString("type")))) {
                onDocManagerViewListener.onMediaSelect(file.getString("name"), file.getString("id"),
                        file.getIntValue("duration"), "video".equals(file.getString("type")));
            } else if (file != null) {
                onDocManagerViewListener.onOkBtnClick(file.getString("id"), file.getString("name"), file.getString("type"));
            } else {
                // With nothing chosen, the host still gets onOkBtnClick, with all three arguments
                // null.
                onDocManagerViewListener.onOkBtnClick(null, null, null);
            }
        }
    }

    /** Shows the top folder of the chosen disk. */
    public void loadData() {
        path.clear();
        loadFolder();
    }

    private void loadFolder() {
        chosen = null;
        // Each load builds a new NavTabView from the whole path, outermost folder first, and it
        // replaces the old one.
        NavTabView navTabView = new NavTabView(getContext());
        for (JSONObject folder : path) {
            navTabView.addTab(folder.getString("id"), folder.getString("name"));
        }
        navContainer.removeAllViews();
        navContainer.addView(navTabView);
        // The selected tab decides both the URL and whether group_id or teacher_id is sent.
        boolean group = groupTab.isSelected();
        RestClient.builder()
                .url(group ? Api.YUNPAN_GET_GROUP_FILE : Api.YUNPAN_GET_USER_FILE)
                .params("token", token)
                .params(group ? "group_id" : "teacher_id", group ? groupId : teacherId)
                .params("parent_id", path.isEmpty() ? "" : path.get(path.size() - 1).getString("id"))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Cleared before the code is checked, so a server error code leaves an
                        // empty list rather than the previous folder.
                        files.clear();
                        if (ResponseParse.getCode(response) == 0) {
                            JSONArray list = JSONObject.parseObject(response).getJSONArray("data");
                            // A missing data array gives an empty list rather than an error.
                            for (int i = 0; list != null && i < list.size(); i++) {
                                files.add(list.getJSONObject(i));
                            }
                        } else {
                            showToast(ResponseParse.getMsg(response));
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error and failure only show a toast; files stays as it was and the list
                        // is not redrawn.
                        showToast(msg + " " + code);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        showToast("获取云盘文件失败");
                    }
                })
                .build()
                .get();
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setOnDocManagerViewListener(OnDocManagerViewListener onDocManagerViewListener) {
        this.onDocManagerViewListener = onDocManagerViewListener;
    }

    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_docfile, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final JSONObject file = files.get(position);
            TextView nameTv = (TextView) holder.itemView;
            boolean folder = "folder".equals(file.getString("type"));
            nameTv.setText(folder ? file.getString("name") + "/" : file.getString("name"));
            // Compared by identity, so only the very object picked is highlighted. After a reload
            // the new objects never match, which agrees with chosen being null.
            nameTv.setSelected(file == chosen);
            nameTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("folder".equals(file.getString("type"))) {
                        // Opening a folder pushes the tapped object itself; its id and name are
                        // read later for the request and for the path bar.
                        path.add(file);
                        loadFolder();
                    } else {
                        chosen = file;
                        // The whole list redraws so that the old choice loses its highlight.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    public interface OnDocManagerViewListener {
        void onOkBtnClick(String fileId, String fileName, String fileType);

        void onMediaSelect(String name, String mediaId, int duration, boolean isVideo);
    }
}
