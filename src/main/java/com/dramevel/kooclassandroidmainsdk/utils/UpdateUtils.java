/*
 * Picks the student or teacher update manifest from the client type in SystemUtils, appends it to
 * the base version URL, and passes it to AppUpdater.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import android.content.Context;

import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.xy.updaterapplib.AppUpdater;

public class UpdateUtils {
    public static void checkVersion(Context context){
        String url = Api.VERSION_CONFIG_URL;
        // clientType defaults to 0, so the student manifest is used unless setUserType(1) was
        // called first.
        if(SystemUtils.isStudent()){
            url = url + "stu_update.json";
        } else {
            url = url + "tea_update.json";
        }
        AppUpdater.getInstance().startUpdate(context, url);
    }
}
