package com.dramevel.kooclassandroidmainsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.dramevel.kooclassandroidcommonmodule.ui.loader.LoadingDialog;

/**
 * A single dialog is shared across all callers. The context must be an Activity.
 */
public class LoadingUtils {
    public static LoadingDialog loaderUtils;

    public static void show(Context context){
        if(loaderUtils == null){
            loaderUtils = new LoadingDialog();
        }

        // Closing first leaves at most one loading dialog on screen when show is called again.
        loaderUtils.closeLoading();
        loaderUtils.showLoading((Activity) context);
    }

    public static void show(Context context,String text){
        if(loaderUtils == null){
            loaderUtils = new LoadingDialog();
        }

        loaderUtils.closeLoading();
        loaderUtils.showLoading((Activity) context,text);
    }

    public static void close(){
        if(loaderUtils != null){
            loaderUtils.closeLoading();
        }
    }
}
