/*
 * Manages one app-wide loading dialog held in a static field and created lazily on the first show.
 * Each show closes whatever is currently displayed before showing again on the given context,
 * which must be an Activity. close does nothing before any show.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.dramevel.kooclassandroidcommonmodule.ui.loader.LoadingDialog;

public class LoadingUtils {
    public static LoadingDialog loadingDialog;

    public static void show(Context context){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog();
        }

        loadingDialog.closeLoading();
        loadingDialog.showLoading((Activity) context);
    }

    public static void show(Context context,String text){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog();
        }

        loadingDialog.closeLoading();
        loadingDialog.showLoading((Activity) context,text);
    }

    public static void close(){
        if(loadingDialog != null){
            loadingDialog.closeLoading();
        }
    }
}
