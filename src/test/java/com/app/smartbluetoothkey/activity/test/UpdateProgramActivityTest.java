/*
 * Opens UpdateProgramActivity for one category against the ApiServer and waits for its version
 * list to load. It then picks the second entry and checks that the activity finishes with
 * RESULT_OK and that entry's versionNo.
 */
package com.app.smartbluetoothkey.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateProgramActivityTest {

    @Test
    public void returnsTheVersionPicked() throws Exception {
        // Starts the ApiServer if it is not yet running and points HttpApi.MAIN_API and api.url at
        // it.
        AppDriver.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateProgramActivity.class)
                .putExtra("categoryId", "RC-AIR-ANION-ATOMIZER-BLE");
        UpdateProgramActivity activity = Robolectric.buildActivity(UpdateProgramActivity.class, intent).setup().get();
        ListView versions = activity.findViewById(R.id.lv_version);
        // the stand-in's data holds two versions for this category
        AppDriver.waitFor(() -> versions.getAdapter().getCount() == 2);

        // Clicks position 1 with id 1, the second of the two loaded versions.
        versions.performItemClick(versions.getAdapter().getView(1, null, versions), 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the picked entry's version under the versionNo extra.
        assertEquals("0000000102", shadowOf(activity).getResultIntent().getStringExtra("versionNo"));
    }
}
