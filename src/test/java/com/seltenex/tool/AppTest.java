package com.seltenex.tool;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selmetra.appstore.push.PushLauncher;
import com.seltenex.tool.util.CleanUtils;
import com.seltenex.tool.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import launcher.Host;

/** The app on the Robolectric host, with the device's apps that the tests need. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Host host;

    @Before
    public void startDevice() throws Exception {
        // A launch on the device is a new process: the app's statics start afresh.
        Constant.SORT_TYPE = 0;
        CleanUtils.resetData();
        MainApplication.ipAddress = "";
        StubServer.start();
        StubServer.version(1);
        host = new Host();
        host.install("com.example.video", "Video", false, true, 4000, 2000, 30000);
        host.install("com.android.settings", "Settings", true, true, 1000, 500, 90000);
        host.install("com.example.helper", "Helper", false, false, 0, 100, 5000);
    }

    @After
    public void stopPushServer() {
        PushLauncher.getInstance().stopService();
    }

    /** Lets the app run until the condition holds; fails when it does not within 10 s. */
    protected void until(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("the app did not get there within 10 s", i < 200);
            host.run(50);
        }
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
