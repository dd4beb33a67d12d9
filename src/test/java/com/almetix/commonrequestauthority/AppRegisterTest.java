/*
 * Runs both licence checks end to end under Robolectric. Each case builds an encrypted code with
 * the same ciphers the library uses, clears the checkers' static state, runs the task and compares
 * the single result entry. The local server is started only by cases that need it. tearDown stops
 * it through the serverUp flag, which cases clear after stopping it themselves so it is not
 * stopped twice. All codes share one company, so its name can be checked in the expected values.
 */
package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.provider.Settings;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence checks as an app runs them through AppRegister; only refused codes and licence files are made.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {
    /**
     * companySn is this table followed by the company name encoded with it; getCompanyName turns
     * that back into the name, as the last case checks.
     */
    private static final String TABLE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/=";
    private static final String COMPANY = "测试企业";
    private static final String OFFLINE_URL = "http://offline-auth.example/auth";
    private Context context;
    private String licPath;
    private boolean serverUp;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        licPath = new File(context.getFilesDir(), "license.lic").getPath();
        // Fixes ANDROID_ID for the run, so values derived from the device do not vary between
        // runs.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
    }

    @After
    public void tearDown() {
        if (serverUp) LicenseServerStub.stop();
    }

    private void startServer() throws Exception {
        LicenseServerStub.start();
        serverUp = true;
    }

    // Both checks are singletons: each check here runs as on a fresh start of the app.
    private static void newStart() throws Exception {
        for (Class<?> type : new Class<?>[] {AppAuthorizer.class, LicenseRegister.class}) {
            for (String name : new String[] {"instance", "copyRight"}) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    private AppRegister xmlCheck(String code, String offLineAuthUrl) throws Exception {
        newStart();
        // Product type "10" matches the pc element in xmlCode; a code for another product gives
        // 110, as the first case shows.
        return AppRegister.getAppAuthorizer(context, code, licPath, "10", "", "ext", offLineAuthUrl);
    }

    private AppRegister semicolonCheck(String code) throws Exception {
        newStart();
        return AppRegister.getLicenseRegister(context, code, licPath);
    }

    private static void assertResult(int code, String value, AppRegister task) throws Exception {
        // get() blocks until the task's result is ready; the result must hold exactly one entry,
        // whose key is the return code and whose value is the text.
        SparseArray<String> result = task.execute().get();
        assertEquals(1, result.size());
        assertEquals(code, result.keyAt(0));
        assertEquals(value, result.valueAt(0));
    }

    private static String companySn(String name) throws Exception {
        // Sets the shared table before encoding, because Base64Codec keeps it in a static field
        // that other code may have changed.
        new Base64Codec().setAlphabet(TABLE);
        return TABLE + Base64Codec.encode(name.getBytes("GBK"));
    }

    private static String xmlCode(String type, String expireDate, String uniqueCode) throws Exception {
        String xml = "<k><b><csn>" + companySn(COMPANY) + "</csn></b><p><pc>10</pc><pt>" + type + "</pt><ed>"
                + expireDate + "</ed><ssn>" + uniqueCode + "</ssn></p></k>";
        return new String(CryptoUtil.encrypt(xml, "<copyright-key>", 0), "UTF-8");
    }

    private static String semicolonCode(String type, String expireDate) throws Exception {
        // The semicolon form is type;code;date;expiry;companySn. For example, type 3 expiring
        // 2020-01-01 gives "3;LIC-7;2019-01-01;2020-01-01;" followed by the companySn.
        return LicenseCipher.encrypt(type + ";LIC-7;2019-01-01;" + expireDate + ";" + companySn(COMPANY),
                "YOUR_COPYRIGHT_KEY");
    }

    @Test
    public void xmlCodeMissingUnreadableWrongProductOrExpired() throws Exception {
        // An empty code gives 107, and undecryptable text gives 110. Product 99 instead of 10 also
        // gives 110. A type-3 code whose date has passed gives 100, with the days part of the
        // value left empty.
        assertResult(107, "", xmlCheck("", ""));
        assertResult(110, "", xmlCheck("not-a-code", ""));
        String otherProduct = new String(CryptoUtil.encrypt("<k><b><csn>" + companySn(COMPANY)
                + "</csn></b><p><pc>99</pc><pt>3</pt><ed>2099-01-01</ed><ssn/></p></k>", "<copyright-key>", 0), "UTF-8");
        assertResult(110, "", xmlCheck(otherProduct, ""));
        assertResult(100, "限时授权," + COMPANY + ",", xmlCheck(xmlCode("3", "2020-01-01", ""), ""));
    }

    @Test
    public void xmlRegistrationRefusedByServerOrServerUnreachable() throws Exception {
        startServer();
        String code = xmlCode("1", "", "");
        // A type-1 code goes to the server, whose refusal gives 300; the server's reason follows
        // the type and company in the value.
        assertResult(300, "注册授权," + COMPANY + ",企业" + COMPANY + "的产品10没有授权", xmlCheck(code, ""));
        // After stop the proxy still points at the dead port, so the same code gives 106 with no
        // reason.
        LicenseServerStub.stop();
        serverUp = false;
        assertResult(106, "注册授权," + COMPANY + ",", xmlCheck(code, ""));
    }

    @Test
    public void xmlOfflineCheckRefused() throws Exception {
        startServer();
        String code = xmlCode("0", "", "DEVICE-1");
        // A type-0 code with a device code goes to the offline check. A URL whose server returns
        // empty text and an empty URL each give 301, with a different message for each.
        assertResult(301, "离线授权服务器返回数据为空，请检查网络后重试", xmlCheck(code, OFFLINE_URL));
        assertResult(301, "离线授权服务器地址为空", xmlCheck(code, ""));
    }

    @Test
    public void xmlLocalLicenceOfAnotherCompanyIsDeleted() throws Exception {
        // A licence file for another company, encrypted with the licence key, makes the check for
        // COMPANY return 105 and delete the file.
        String lic = "<ks><k><rp><rpc>10</rpc><rt>0</rt><csn>" + companySn("其他企业") + "</csn><hsn></hsn></rp>"
                + "<rr><f>1</f><e></e><rd>2019-01-01</rd><ed></ed></rr></k></ks>";
        AuthorityUtils.writeBytesToFile(licPath, CryptoUtil.encrypt(lic, "YOUR_LICENSE_KEY", 0));
        assertResult(105, "", xmlCheck(xmlCode("0", "", ""), ""));
        assertFalse(new File(licPath).exists());
    }

    @Test
    public void semicolonCodeMissingUnreadableOrExpired() throws Exception {
        assertResult(107, "", semicolonCheck(""));
        assertResult(110, "", semicolonCheck("not-a-code"));
        assertResult(100, "限时授权," + COMPANY + ",", semicolonCheck(semicolonCode("3", "2020-01-01")));
    }

    @Test
    public void semicolonRegistrationRefusedByServerOrServerUnreachable() throws Exception {
        startServer();
        String code = semicolonCode("1", "");
        assertResult(300, "注册授权," + COMPANY + ",企业" + COMPANY + "的授权码LIC-7没有登记", semicolonCheck(code));
        LicenseServerStub.stop();
        serverUp = false;
        assertResult(106, "注册授权," + COMPANY + ",", semicolonCheck(code));
    }

    @Test
    public void companyNameAndClockBeforeRegistration() throws Exception {
        assertEquals(COMPANY, AuthorityUtils.getCompanyName(companySn(COMPANY)));
        // -2 is what these three dates give for a clock set before registration; the argument
        // order is that of getRemainingDays.
        assertEquals(-2, AuthorityUtils.getRemainingDays("2030/01/01", "2024/01/01", "2025/01/01"));
    }
}
