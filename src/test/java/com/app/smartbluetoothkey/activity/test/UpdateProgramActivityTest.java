package com.app.smartbluetoothkey.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateProgramActivityTest {

    @Test
    public void returnsTheVersionPicked() throws Exception {
        ApiServer server = new ApiServer(0);
        server.start();
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateProgramActivity.class)
                    .putExtra("categoryId", "RC-AIR-ANION-ATOMIZER-BLE");
            UpdateProgramActivity activity = Robolectric.buildActivity(UpdateProgramActivity.class, intent).setup().get();
            ListView versions = activity.findViewById(R.id.lv_version);
            // the stand-in's data holds two versions for this category
            for (int i = 0; i < 500 && versions.getAdapter().getCount() != 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, versions.getAdapter().getCount());

            versions.performItemClick(versions.getAdapter().getView(1, null, versions), 1, 1);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("0000000102", shadowOf(activity).getResultIntent().getStringExtra("versionNo"));
        } finally {
            server.stop();
        }
    }
}
