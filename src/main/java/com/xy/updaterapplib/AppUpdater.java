/*
 * Checks for a newer app version: a GET through the RestClient builder fetches the JSON version
 * file, and on success offer compares its versionCode with the installed package's and shows an
 * update dialog only when the file's is higher. Error codes, network failures, unparsable bodies
 * and package lookup exceptions are only logged, so a failed check shows nothing. The single
 * instance holds no state, so each call starts its own request.
 */
package com.xy.updaterapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;

/**
 * The update check: reads the version file {"versionCode":int,"versionName":"..","url":"<apk>",
 * "content":"<what is new>"} and, when its versionCode is above the running app's, offers the new
 * version in a dialog whose update button opens the apk url.
 */
public class AppUpdater {
    /**
     * Shared instance; with no fields, concurrent checks do not affect each other.
     */
    private static final AppUpdater INSTANCE = new AppUpdater();

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * The context is kept by the success callback until the response arrives, because the dialog
     * is built from it there.
     */
    public void startUpdate(final Context context, String jsonUrl) {
        RestClient.builder()
                .url(jsonUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Catches a body that is not valid JSON as well as the exception
                        // getPackageInfo can throw inside offer.
                        try {
                            offer(context, JSON.parseObject(response));
                        } catch (Exception e) {
                            KLog.d("update check: unreadable version file " + e);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d("update check: " + code + " " + msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        KLog.d("update check: no network");
                    }
                })
                .build()
                .get();
    }

    private void offer(final Context context, JSONObject version) throws Exception {
        // The installed versionCode; a version file without versionCode reads as 0 through
        // getIntValue and so never triggers the dialog. Example: file 13 and running 12 show the
        // dialog, while file 12 and running 12 return.
        int running = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        // An Activity that began finishing before the response came back gets no dialog, since it
        // has no window left to attach one to.
        if (version.getIntValue("versionCode") <= running
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final String url = version.getString("url");
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version.getString("versionName"))
                .setMessage(version.getString("content"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the apk url with ACTION_VIEW and leaves the download to whichever
                        // app handles it; the negative button only dismisses.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
