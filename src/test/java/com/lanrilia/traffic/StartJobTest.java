package com.lanrilia.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrilia.traffic.activity.MainActivity;
import com.lanrilia.traffic.activity.OpenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class StartJobTest extends AppTestBase {

    @Test
    public void startReportsLoadsMemberAndControlInfoThenOpensMain() {
        logIn("13800138000", "", "0", "");
        MyApplication.deviceUniqueCode = "device-1";
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        assertEquals("V.1.0", text(open.getWindow().getDecorView(), R.id.edition));

        waitFor("MainActivity", open::isFinishing);
        Intent next = nextStarted(open);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Map<String, String> report = backend.reports().get(0);
        assertEquals("device-1", report.get("deviceUniqueCode"));
        assertEquals("1", report.get("appVersionCode"));
        assertEquals("安全驾驶员", MyApplication.getUserName());
        assertEquals("1", MyApplication.getMemberFlag());
        assertEquals("1", MyApplication.getPaySwitch());
    }
}
