/*
 * Reloads the course list each time the tab resumes and builds a fresh adapter from the reply, so
 * the rows follow the last answer. A failed request shows a toast and still builds the list, with
 * no reply text. A click reads the row's classId: "0" opens the temporary rooms, and any other id
 * opens that course's detail with the row's name, group, end, total and cover.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.lists;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.fragment.BaseFragment;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;

/**
 * The "课程" tab: the user's courses (ApiUtils.getCourseList) under the free class row. A course
 * opens its detail screen, the free class row the temporary rooms.
 */
public class CourseListFragment extends BaseFragment {
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiUtils.getCourseList(new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // getCourseList hands over the whole reply text, which CourseListConverter parses.
                show((String) data);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
                // Passing null lets the converter build the rows it makes without a reply, so the
                // old list is still replaced.
                show(null);
            }
        });
    }

    private void show(String json) {
        // The reply can arrive after the fragment has left its activity; then nothing is shown.
        if (getActivity() == null) {
            return;
        }
        CourseListAdapter adapter = new CourseListAdapter(new CourseListConverter().setHasFreeClass(true, 0, 0).setJsonData(json).convert());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItemEntity row = (MultipleItemEntity) adapter.getData().get(position);
                String classId = row.getField("classId");
                if ("0".equals(classId)) {
                    RouterUtils.navToRoomTempActivity(getActivity());
                } else {
                    // end and total are read as int fields of the row and passed on unchanged.
                    int end = row.getField("end");
                    int total = row.getField("total");
                    RouterUtils.navToCourseDetailActivity(getActivity(), classId, (String) row.getField("name"),
                            (String) row.getField("groupId"), end, total, (String) row.getField("imgurl"));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
