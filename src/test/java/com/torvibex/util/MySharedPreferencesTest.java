/*
 * Checks that a flag and a text written through MySharedPreferences' setters read back through its
 * generic getValue by key and type. It runs under a plain Application, so the app's own startup
 * does not run.
 */
package com.torvibex.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySharedPreferencesTest {

    @Test
    public void getValueReadsStoredFlagAndText() {
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreferences.getInstance().setUpdateApk(app, true);
        MySharedPreferences.getInstance().setUserId(app, "42");
        // setUpdateApk must store under updateapk and setUserId under urid for these reads to
        // match.
        assertEquals(Boolean.TRUE, MySharedPreferences.getInstance().getValue(app, "updateapk", Boolean.class));
        assertEquals("42", MySharedPreferences.getInstance().getValue(app, "urid", String.class));
    }
}
