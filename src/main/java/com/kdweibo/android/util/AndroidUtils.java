/*
 * Process-wide holder of the application Context. KdweiboApplication.onCreate sets it once at
 * start, and hasPackage then uses it to query the package manager.
 */
package com.kdweibo.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {
    private static Context appCtx;

    /**
     * 应用启动时由Application设置
     */
    public static void setAppCtx(Context context) {
        appCtx = context;
    }

    public static Context appCtx() {
        return appCtx;
    }

    /**
     * 是否安装了该包名的应用
     */
    public static boolean hasPackage(String packageName) {
        // Requires setAppCtx first. An absent package gives false through NameNotFoundException.
        try {
            appCtx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
