/*
 * Static navigation helpers that start the app's screens and decide whether the calling activity
 * stays open. The login and main routes first close every tracked activity through MyApplication,
 * and the login routes also clear UserInfoManager before starting the next screen. Routes with a
 * boolean flag finish the caller unless the flag is true. The download, multi-screen, course and
 * room routes only start their screen. Any route that finishes or closes activities casts the
 * context to Activity, so it must be given one.
 */
package com.dramevel.kooclassandroidmainsdk.router;

import android.app.Activity;
import android.content.Context;

import com.dramevel.kooclassandroidcommonmodule.utils.CacheData;
import com.dramevel.kooclassandroidmainsdk.MyApplication;
import com.dramevel.kooclassandroidmainsdk.StuTabMainActivity;
import com.dramevel.kooclassandroidmainsdk.TeaTabMainActivity;
import com.dramevel.kooclassandroidmainsdk.activity.code.CodeActivity;
import com.dramevel.kooclassandroidmainsdk.activity.getpass.GetPassActivity;
import com.dramevel.kooclassandroidmainsdk.activity.getpass.NewPassActivity;
import com.dramevel.kooclassandroidmainsdk.activity.getpass.SetPassActivity;
import com.dramevel.kooclassandroidmainsdk.activity.login.LoginActivity;
import com.dramevel.kooclassandroidmainsdk.activity.register.RegisterActivity;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;
import com.dramevel.kooclassandroidmainsdk.fragment.course.detial.CourseDetailActivity;
import com.dramevel.kooclassandroidmainsdk.fragment.course.temproom.RoomTempActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.MutiScreenConfirmActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.MutiScreenSelectActivity;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;

public class RouterUtils {
    /**
     * 销毁所有的页面
     */
    public static void destoryAllRoute(Activity activity) {
        // The cast requires the Application to be MyApplication; the activity is passed on to
        // destoryAllActivity.
        MyApplication application = (MyApplication) activity.getApplication();
        application.destoryAllActivity(activity);
    }

    /**
     * 登录
     */
    public static void navToLogin(Context context) {
        // Tracked activities are closed and the user data cleared before the login screen starts,
        // and the caller is finished last.
        destoryAllRoute((Activity) context);
        UserInfoManager.getInstance().clean();
        LoginActivity.show(context);
        // Unlike navLogin, this decides by type: a LoginActivity caller stays open, and any other
        // caller is finished.
        if (!(context instanceof LoginActivity))
            ((Activity) context).finish();
    }

    /**
     * 主页面
     */
    public static void navToMain(Context context, boolean fromLoginClick) {
        destoryAllRoute((Activity) context);
        // Resets the logout flag before the main screen opens.
        CacheData.isLogout = false;
        // clientType 1 opens TeaTabMainActivity; any other value, such as 0 or 2, opens
        // StuTabMainActivity.
        if (SystemUtils.clientType == 1)
            TeaTabMainActivity.show(context);
        else
            StuTabMainActivity.show(context);
        // true keeps the calling activity open; false finishes it after the main screen is
        // started.
        if (!fromLoginClick)
            ((Activity) context).finish();
    }

    /**
     * 注册页面
     *
     * @param context
     */
    public static void navToReg(Context context, boolean fromLoginClick) {
        RegisterActivity.show(context);
        if (!fromLoginClick)
            ((Activity) context).finish();
    }

    /**
     * 登录
     *
     * @param context
     * @param fromLoginClick
     */
    public static void navLogin(Context context, boolean fromLoginClick) {
        // Same steps as navToLogin, but whether the caller is finished depends on fromLoginClick
        // instead of its type.
        destoryAllRoute((Activity) context);
        UserInfoManager.getInstance().clean();
        LoginActivity.show(context);
        if (!fromLoginClick)
            ((Activity) context).finish();
    }

    /**
     * 获取验证码
     *
     * @param context
     */
    public static void navToCode(Context context, int type, String areaCode, String phone, boolean fromLogin) {
        // type, areaCode and phone go to CodeActivity unchanged; fromLogin true keeps the caller
        // open.
        CodeActivity.show(context, type, areaCode, phone);
        if (!fromLogin)
            ((Activity) context).finish();
    }

    /**
     * 获取密码
     *
     * @param context
     */
    public static void navToGetPass(Context context, boolean fromLogin) {
        GetPassActivity.show(context);
        if (!fromLogin)
            ((Activity) context).finish();
    }

    /**
     * 设置密码
     *
     * @param context
     */
    public static void navToSetPass(Context context, String phone, String code, String newPass, boolean fromLogin) {
        SetPassActivity.show(context, phone, code, newPass);
        if (!fromLogin)
            ((Activity) context).finish();
    }

    /**
     * 修改密码
     *
     * @param context
     */
    public static void navToNewPass(Context context, String oldPass, String newPass, String tNewPass, boolean fromLogin) {
        NewPassActivity.show(context, oldPass, newPass, tNewPass);
        if (!fromLogin)
            ((Activity) context).finish();
    }

    /**
     * 进入缓存列表
     *
     * @param context
     */
    public static void navToDownLoad(Context context) {
        // There is no cast or finish here, so the caller stays open.
        XYDownLoadMainActivity.show(context);
    }

    /**
     * The texts of the scanned code are passed through without checks.
     */
    public static void navToMutiConfirmActivity(Context context,String token,String name,String type) {
        MutiScreenConfirmActivity.show(context,token,name,type );
    }
    /**
     * Forwards all seven values, including the video and audio ints and the title, to
     * MutiScreenSelectActivity unchanged and leaves the caller open.
     */
    public static void navToMutiScreenActivity(Context context,String token,String name,String type,int video,int audio,String title) {
        MutiScreenSelectActivity.show(context,token,name,type,video,audio,title );
    }

    /*课程分类页面*/
    public static void navToRoomTempActivity(Context context) {
        RoomTempActivity.show(context);
    }

    /*课程明细页面*/
    public static void navToCourseDetailActivity(Context context,String classId,String className,String groupId,int end,int total,String cover) {
        // Passes the class id, name, group id, the end and total ints and the cover unchanged; the
        // caller stays open.
        CourseDetailActivity.show(context,classId,className,groupId,end,total,cover);
    }


}
