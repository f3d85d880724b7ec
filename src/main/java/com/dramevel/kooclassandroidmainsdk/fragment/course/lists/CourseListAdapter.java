/*
 * Binds course list rows (item type 10000): the title, an "end/total" count text and a cover
 * image. A classId of "0" marks the free-live entry added by CourseListConverter. That entry shows
 * the free-live icon and, for non-students, a promotional text instead of the counts.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.lists;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidcommonmodule.utils.GlideUtils;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.utils.StringUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;

import java.util.List;

public class CourseListAdapter extends MutipleRecyclerAdapter {
    public CourseListAdapter(List<MultipleItemEntity> data) {
        super(data);
        addItemType(10000, R.layout.item_list_course);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity entity) {
        super.convert(helper, entity);
        final String name = entity.getField("name");
        final String id = entity.getField("id");
        final String imgurl = entity.getField("imgurl");

        final String classId = entity.getField("classId");
        // Both fields must hold non-null Integers; a missing one throws on unboxing.
        final int end = entity.getField("end");
        final int total = entity.getField("total");

        helper.setText(R.id.tv_title, name);
        // classId must be non-null, since equals is called on it.
        if (!classId.equals("0")) {
            helper.setText(R.id.classcount_tv, end + "/" + total);
        } else {
            if (SystemUtils.isStudent()) {
                helper.setText(R.id.classcount_tv, end + "/" + total);
            } else {
                helper.setText(R.id.classcount_tv, "快速创建免费直播，体验直播课堂 ");
            }
        }
        ImageView courseImg = helper.getView(R.id.course_iv);
        if (!classId.equals("0")) {
            // An empty cover URL loads course_blank directly; otherwise course_blank is the
            // placeholder while loading and the image shown on failure.
            if (StringUtils.isEmpty(imgurl))
                Glide.with(mContext).load(R.drawable.course_blank).apply(GlideUtils.OPTIONS).into(courseImg);
            else
                Glide.with(mContext)
                        .load(imgurl)
                        .placeholder(R.drawable.course_blank)
                        .error(R.drawable.course_blank)
                        .apply(GlideUtils.OPTIONS).into(courseImg);
        } else {
            Glide.with(mContext).load(R.drawable.free_live_icon).apply(GlideUtils.OPTIONS).into(courseImg);
        }
    }
}
