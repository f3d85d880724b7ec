package com.dramevel.kooclassandroidmainsdk.fragment;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab host of the main screens: the support library's FragmentTabHost (one fragment per tab,
 * created from its class when the tab is first chosen).
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
