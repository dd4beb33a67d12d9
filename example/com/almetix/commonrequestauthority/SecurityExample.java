/*
 * The README's example, run under Robolectric against the stand-ins in stubs/:
 *   mvn -B test -Dtest=SecurityExample [-Dcode=<authorization code>]
 * It runs both licence checks as an app does and prints each result. With no code given it makes a registration
 * (type 1) code of each format, which the licence-server stand-in refuses. Then it shares one message to the
 * WeChat stand-in and prints what reached it.
 */
package com.almetix.commonrequestauthority;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.zenleMex.checkin.domain.MediaMessage;
import com.zenleMex.checkin.util.SharedToWx;
import com.zenleMex.checkin.util.WeChatStub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityExample {
    /**
     * Base64 table for the company name and the prefix of companySn; the library reads the name
     * back from this form.
     */
    private static final String TABLE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/=";

    @Test
    public void run() throws Exception {
        // Started first, because it points http.proxyHost and http.proxyPort at itself so the
        // library's server addresses reach it. Both checks must run before stop().
        LicenseServerStub.start();
        Context context = RuntimeEnvironment.getApplication();
        String licPath = new File(context.getFilesDir(), "license.lic").getPath();
        // A code given with -Dcode is passed unchanged to both checks.
        String code = System.getProperty("code");
        // setAlphabet replaces the static table, so the encode on the next line uses TABLE.
        new Base64Codec().setAlphabet(TABLE);
        String companySn = TABLE + Base64Codec.encode("示例企业".getBytes("GBK"));
        // Without -Dcode this builds a type-1 code for product 10 with empty expiry and device
        // code, so the check asks the server.
        String xmlCode = code != null ? code : new String(CryptoUtil.encrypt("<k><b><csn>" + companySn
                + "</csn></b><p><pc>10</pc><pt>1</pt><ed></ed><ssn></ssn></p></k>", "<copyright-key>", 0), "UTF-8");
        // Semicolon form type;code;date;expiry;companySn, here type 1 with no expiry.
        String semicolonCode = code != null ? code
                : LicenseCipher.encrypt("1;LIC-1;2026-01-01;;" + companySn, "YOUR_COPYRIGHT_KEY");

        // Product type "10" must match the pc element in the code; get() waits for the background
        // result.
        print("AppAuthorizer", AppRegister.getAppAuthorizer(context, xmlCode, licPath, "10", "", "example", "")
                .execute().get());
        print("LicenseRegister", AppRegister.getLicenseRegister(context, semicolonCode, licPath).execute().get());
        // Stopped before sharing; the proxy properties stay set.
        LicenseServerStub.stop();

        // WeChat must be installed before SharedToWx is built; otherwise only a toast is shown and
        // nothing is started.
        WeChatStub.install(context);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaMessage message = new MediaMessage();
        // Type 1 is a text share, whose extra holds the content and the URL joined by a space.
        message.shareType = 1;
        message.shareContent = "今日已签到";
        message.shareUrl = "http://share.example/checkin";
        new SharedToWx(activity, message);
        // Null if the share started nothing, in which case the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("WeChat got: " + intent.getComponent().flattenToShortString() + " "
                + intent.getStringExtra("_wxtextobject_text"));
    }

    /**
     * Prints only the first entry; each check returns exactly one, as AppRegisterTest asserts.
     */
    private static void print(String check, SparseArray<String> result) {
        System.out.println(check + ": " + result.keyAt(0) + " " + result.valueAt(0));
    }
}
