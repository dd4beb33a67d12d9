/*
 * Stand-in for the WeChat app, which is not rebuilt, for the tests and the example: install(context) puts a package
 * com.tencent.mm into Robolectric's package manager, signed with the certificate that the WeChat open SDK checks
 * for, and naming a pay entry class in its meta-data. What the SDK hands to WeChat is the activity intent it
 * starts, which the caller reads with shadowOf(application).getNextStartedActivity(). Nothing here pays.
 */
package com.zenleMex.checkin.util;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import java.lang.reflect.Field;

public class WeChatStub {
    public static final String PACKAGE = "com.tencent.mm";
    public static final String PAY_ENTRY = "com.tencent.mm.PayEntryStandIn";

    public static void install(Context context) throws Exception {
        // the certificate that the SDK compares WeChat's signature with
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
