package com.almetix.commonrequestauthority;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {
    private Context context;
    private String licPath;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        licPath = new File(context.getFilesDir(), "license.lic").getPath();
        // 两个检测都是单例，每个测试如同一次新的应用启动
        for (Class<?> type : new Class<?>[] {AppAuthorizer.class, LicenseRegister.class}) {
            for (String name : new String[] {"instance", "copyRight"}) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    private static void assertResult(int code, String value, AppRegister task) throws Exception {
        SparseArray<String> result = task.execute().get();
        assertEquals(1, result.size());
        assertEquals(code, result.keyAt(0));
        assertEquals(value, result.valueAt(0));
    }

    @Test
    public void xmlCodeMissingOrUnreadable() throws Exception {
        assertResult(107, "", AppRegister.getAppAuthorizer(context, "", licPath, "10", "", "", ""));
        setUp();
        assertResult(110, "", AppRegister.getAppAuthorizer(context, "not-a-code", licPath, "10", "", "", ""));
    }
}
