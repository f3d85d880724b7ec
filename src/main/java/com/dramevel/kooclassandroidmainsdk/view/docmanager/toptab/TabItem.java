/*
 * Shows one tab of a folder path, labelled "/" followed by its name. setData stores the id and
 * name and writes the label at once if the text view exists. initView writes the label from
 * whatever name is stored, so the label ends up right whichever of the two runs first.
 */
package com.dramevel.kooclassandroidmainsdk.view.docmanager.toptab;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;

public class TabItem extends BaseLayout {

    private String id;//当前标签文件夹的id
    private String parentId;
    private String name;//标签文件名字
    private AppCompatTextView textView;

    public TabItem(Context context) {
        super(context);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Before initView the text view is null, so only the fields are set here and initView writes
     * the label later.
     */
    public void setData(String id, String name) {
        this.id = id;
        this.name = name;

        if (null != textView) {
            textView.setText("/" + name);
        }
    }

    @Override
    protected void initView() {
        textView = bindViewId(R.id.tab_text);
        // If setData has not run yet, name is null and Java string joining shows "/null" until
        // setData is called.
        textView.setText("/" + name);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_navtab_item;
    }
}
