package com.dramevel.kooclassandroidmainsdk.menu;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.HomeStuTabFragment;
import com.dramevel.kooclassandroidmainsdk.fragment.course.lists.CourseListFragment;
import com.dramevel.kooclassandroidmainsdk.fragment.mine.MineFragment;
import com.dramevel.kooclassandroidmainsdk.fragment.news.NewsFragment;

/**
 * The student main screen's tabs, in order: the name is the tab's id and label, the icon its
 * selector, the class its fragment.
 */
public enum MainTabs {
    HOME("首页", R.drawable.tab_icon, HomeStuTabFragment.class),
    COURSE("课程", R.drawable.tab_icon, CourseListFragment.class),
    NEWS("消息", R.drawable.tab_icon, NewsFragment.class),
    MINE("我的", R.drawable.tab_icon, MineFragment.class);

    private final String name;
    private final int icon;
    private final Class<?> fragmentClass;

    MainTabs(String name, int icon, Class<?> fragmentClass) {
        this.name = name;
        this.icon = icon;
        this.fragmentClass = fragmentClass;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }
}
