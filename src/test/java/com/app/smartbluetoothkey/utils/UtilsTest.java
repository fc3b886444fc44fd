/*
 * Three separate checks of the utility classes under Robolectric. GsonUtils must parse JSON into
 * AppVersionBean when a string field is null. AuthorityUtil must read a granted permission result
 * as granted. FileUtils.Unzip must extract an archive into a named subfolder of a temporary
 * directory.
 */
package com.app.smartbluetoothkey.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.app.smartbluetoothkey.bean.AppVersionBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the archive
     * and its extracted files never outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNullStringFieldStillGivesTheBean() {
        AppVersionBean bean = GsonUtils.getBean("{\"versionCode\":3,\"versionName\":null}", AppVersionBean.class);
        assertEquals(3, bean.getVersionCode());
    }

    @Test
    public void aGrantedLocationPermissionReadsAsGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The activity is only built, not created, and gets request code 1 with a single granted
        // result.
        assertTrue(AuthorityUtil.checkResult(activity, 1, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void unzipMakesTheFoldersThatTheArchiveLists() throws Exception {
        File zip = folder.newFile("car1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry is written before the file inside it, and the test passes only
            // if out/car1/0.png comes out with its 3 bytes.
            out.putNextEntry(new ZipEntry("car1/"));
            out.putNextEntry(new ZipEntry("car1/0.png"));
            out.write(new byte[]{1, 2, 3});
        }
        FileUtils.Unzip(zip.getPath(), folder.getRoot().getPath(), "out");
        assertEquals(3, new File(folder.getRoot(), "out/car1/0.png").length());
    }
}
