/*
 * Builds a row of folder tabs at runtime. Each addTab call creates a TabItem, gives it an id and a
 * name, and appends it to the container that initView looks up, so initView has to have run before
 * any tab is added.
 */
package com.dramevel.kooclassandroidmainsdk.view.docmanager.toptab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;

import java.util.List;

public class NavTabView extends BaseLayout {

    private LinearLayout container;//tab 容器

    private List<TabItem> tabItemList;//TabItem集合

    public NavTabView(Context context) {
        super(context);
    }

    public NavTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // container stays null until this runs, and addTab writes into it.
        container = bindViewId(R.id.tab_container);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_navtab;
    }

    /**
     * Tabs appear in call order, and ids are not checked, so adding the same id twice gives two
     * tabs.
     */
    public void addTab(String id, String name) {
        TabItem tabItem = new TabItem(getContext());
        tabItem.setData(id, name);

        container.addView(tabItem);

        tabItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }


}
