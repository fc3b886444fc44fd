package com.app.smartbluetoothkey.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.app.smartbluetoothkey.car.CarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the manifest's launcher activity of the package this build made, with the server stand-in that
 * api.url names (or one started here) and the car stand-in present (device code from -Dcar.code). Prints the
 * screen it reaches and writes a PNG of it to target/app-start.png.
 * mvn -q test -Dtest=AppStart -DskipOtherBuilds=true -Dapi.url=http://127.0.0.1:8800
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("api.url", "").isEmpty()) {
            AppDriver.server();
        }
        CarStandIn.install(System.getProperty("car.code", "9083201333"));
        Activity screen = AppDriver.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName()
                + (view != screen.getWindow().getDecorView() ? " showing " + dialog.getClass().getSimpleName() : ""));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
