/*
 * Shows the group messages as a list and fetches them again each time the fragment resumes. The
 * reply's "data" array is read from its end, so the last element becomes the top row. Each row
 * carries title, content and time into the private adapter, which binds them to item_news. Once
 * the list is set, the highest message id in the same reply goes to NewsManager.markRead, so
 * NewsManager's polling stops announcing messages this list already showed.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.news;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.fragment.BaseFragment;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;
import com.dramevel.kooclassandroidmainsdk.utils.news.NewsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The "消息" tab: the user's group messages (Api.GROUP_NEWS), newest first. Showing them marks
 * them read, so NewsManager announces only later ones.
 */
public class NewsFragment extends BaseFragment {
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        // A vertical list. The adapter is set only when a reply succeeds, so the list stays empty
        // until then.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Nothing loads here. The fetch lives in onResume, so coming back to the tab refreshes both
     * the list and the read mark.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, and each successful reply replaces the whole adapter.
        RestClient.builder().url(Api.GROUP_NEWS)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A non-zero code, including -1 for an unreadable reply, leaves the
                        // current list untouched. A fragment no longer attached (getActivity()
                        // null) is skipped, so no view is touched after it left its activity.
                        if (ResponseParse.getCode(response) != 0 || getActivity() == null) {
                            return;
                        }
                        List<MultipleItemEntity> rows = new ArrayList<>();
                        JSONArray array = JSON.parseObject(response).getJSONArray("data");
                        // The loop starts at the last index and runs down to 0. With no "data"
                        // array the start is -1 and the loop never runs, which gives an empty
                        // list. Example: messages at indexes 0, 1, 2 become rows in the order 2,
                        // 1, 0.
                        for (int i = array == null ? -1 : array.size() - 1; i >= 0; i--) {
                            JSONObject msg = array.getJSONObject(i);
                            // 30002 is the type NewsAdapter registers for item_news, so the two
                            // values must stay equal.
                            rows.add(MultipleItemEntity.builder().setItemType(30002)
                                    .setField("title", msg.getString("title"))
                                    .setField("content", msg.getString("content"))
                                    .setField("time", msg.getString("time"))
                                    .build());
                        }
                        recyclerView.setAdapter(new NewsAdapter(rows));
                        // newestId takes the maximum id, so the order of the array does not
                        // matter. markRead only ever raises the stored id, so a lower value here
                        // unmarks nothing.
                        NewsManager.markRead(NewsManager.newestId(response));
                    }
                })
                .build()
                .get();
    }

    private static class NewsAdapter extends MutipleRecyclerAdapter {
        NewsAdapter(List<MultipleItemEntity> data) {
            super(data);
            addItemType(30002, R.layout.item_news);
        }

        @Override
        protected void convert(MultipleViewHolder helper, MultipleItemEntity entity) {
            // The base binding runs first, then the three text fields.
            super.convert(helper, entity);
            helper.setText(R.id.tv_title, (String) entity.getField("title"));
            helper.setText(R.id.news_content_tv, (String) entity.getField("content"));
            helper.setText(R.id.tv_time, (String) entity.getField("time"));
        }
    }
}
