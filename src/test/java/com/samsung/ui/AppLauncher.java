/*
 * The order matters. AppConfig.init runs before the server is started because the server's address
 * is verifyUrl. The camera count is set before the activity is built, and the surface is created
 * before zoom is enabled, since zoom needs the open camera. The PNG is drawn only after the ad
 * wait and the decoded frames, and the printed status is the one the app saved.
 */
package com.samsung.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.talrira.camera.Device;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import verification.VerificationServer;

/**
 * Starts the app as a phone would, with Robolectric as its host and Robolectric's camera as the
 * device, and writes the screen to target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppConfig.init(RuntimeEnvironment.getApplication());
        HttpServer server = VerificationServer.start(AppConfig.verifyUrl);
        Device.cameras(1);
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Device.showSurface(activity);
        Device.supportZoom(activity);
        // Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each time so
        // posted work runs. It goes on even if adShown never becomes true.
        for (int i = 0; i < 300 && !activity.adShown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each frame has luma 60 with a disk of luma 200. deliver waits for decoding before the
        // next frame is sent.
        for (int i = 0; i < 4; i++) {
            Device.deliver(activity, Device.scene(activity, 60, 200));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG has the same size as the
        // screen.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop(0);
        // Reads the status back from the preferences, so the printed value is what the app saved
        // rather than a value left in memory.
        AppConfig.loadState(activity);
        System.out.println("Saved status: " + AppConfig.status);
        Camera.Size size = Device.camera(activity).getParameters().getPreviewSize();
        System.out.println("Preview size: " + size.width + "x" + size.height);
    }
}
