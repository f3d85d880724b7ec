/*
 * Switches the status bar text and icons between dark and light. StatusBarLightMode first sets the
 * standard decor-view flag on KitKat and above. It then tries the MIUI reflection hook, then the
 * Flyme one, then the Android 6.0 flags, and stops at the first that succeeds. It returns a code:
 * 1 for MIUI, 2 for Flyme, 3 for Android 6.0 or later, and 0 when none applied or the device is
 * below KitKat.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarTextColor {

    public static int StatusBarLightMode(Activity activity, boolean isLightMode) {
        int result = 0;
        // Below KitKat nothing is touched and the method returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isLightMode)//状态栏字体为深色
            {
                // setSystemUiVisibility replaces the whole visibility value, so any other system
                // UI flags set earlier on this decor view are cleared.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else//状态栏字体为浅色
            {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            //MIUI
            if (MIUISetStatusBarLightMode(activity.getWindow(), isLightMode)) {
                result = 1;
            }
            //Flyme
            else if (FlymeSetStatusBarLightMode(activity.getWindow(), isLightMode)) {
                result = 2;
            }
            //android6.0
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isLightMode) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                // Reached only when both vendor hooks failed, so 3 means only the platform flag
                // was used.
                result = 3;
            }
        }
        return result;
    }

    /***
     * @param isLightStatusBar 设置文字颜色
     */
    private static boolean MIUISetStatusBarLightMode(Window window, boolean isLightStatusBar) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The class is looked up by name, so on other systems this throws and the catch
                // below turns it into a false result.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes (value, mask): passing the flag as both sets the bit, and
                // passing 0 with the flag as the mask clears only that bit.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isLightStatusBar) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                // 非MIUI系统，忽略
            }
        }
        return result;
    }

    /**
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are read by reflection from the platform LayoutParams; if either is
                // absent, the exception makes the method return false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static field, hence the null receiver; meizuFlags is per instance
                // and is read from this window's params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified params must be passed back to the window for the new flag to take
                // effect.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                // 非Flyme系统，忽略
            }
        }
        return result;
    }
}
