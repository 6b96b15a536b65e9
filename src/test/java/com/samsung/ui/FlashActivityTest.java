/*
 * Drives FlashActivity through Robolectric to check how the saved or server-given status picks the
 * banner and prompts, plus the exit dialog and trial timing. setUp resets the camera count,
 * OfferManager's granted trial and UnlockPrompts.clickCount. These are static and would otherwise
 * carry over from one test to the next. tearDown stops any verification server a test started. The
 * helpers start the app with a chosen saved status, read values back from "app_state", poll the
 * main looper, touch the controls, and press buttons on the latest alert dialog.
 */
package com.samsung.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.offers.OfferManager;
import com.sun.net.httpserver.HttpServer;
import com.talrira.camera.Device;
import com.talrira.camera.DialogControls;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's start, status, ads and prompts; under the graphics mode of the other tests, so that one sandbox loads the decoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashActivityTest {

    HttpServer server;

    @Before
    public void setUp() {
        Device.cameras(1);
        OfferManager.grantTrial(0);
        UnlockPrompts.clickCount = 0;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the app with that status saved, or with no saved state for -1. */
    ActivityController<FlashActivity> start(int savedStatus) {
        // For -1 nothing is written, so the app loads whatever the preferences already hold.
        if (savedStatus != -1) {
            AppConfig.status = savedStatus;
            // Resetting trialDays keeps a value left in the static field by another test from
            // being saved along with the status.
            AppConfig.trialDays = 0;
            AppConfig.saveState(RuntimeEnvironment.getApplication());
        }
        return Robolectric.buildActivity(FlashActivity.class).setup();
    }

    static int saved(String name) {
        // The default -2 is not a status the app saves, not even -1, so a missing key can be told
        // apart.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_state", 0).getInt(name, -2);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms (about 5 s), idling the main looper each round so posted
        // callbacks run. The final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void touch(FlashActivity activity) {
        // Sends only ACTION_DOWN at (100, 100). The looper is then idled so any dialog the touch
        // brings up is showing before the test looks for it.
        activity.getControls().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog click(int button) {
        // Acts on the most recent alert dialog, so it must follow the step that showed the dialog
        // wanted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static void assertOfferWallShown() {
        AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wall.isShowing());
        // An alert dialog with this message is taken as the sign that the offer wall was shown.
        assertEquals("No offers can be had here.", shadowOf(wall).getMessage());
    }

    @Test
    public void startShowsThermalControlsOverTheOpenCamera() {
        FlashActivity activity = start(0).get();
        Device.showSurface(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The preview surface must be the first child and the controls the last, so the controls
        // are drawn over the camera picture.
        assertTrue(content.getChildAt(0) instanceof SurfaceView);
        assertTrue(activity.getControls() instanceof DialogControls);
        assertSame(activity.getControls(), content.getChildAt(content.getChildCount() - 1));
        assertEquals(320, Device.camera(activity).getParameters().getPreviewSize().width);
    }

    @Test
    public void firstStartVerifiesAndSavesTheAnsweredStatus() throws Exception {
        AppConfig.init(RuntimeEnvironment.getApplication());
        // init must come first so verifyUrl is read from the manifest. The server then answers at
        // that address, and its answer 0 is expected to be saved.
        server = verification.VerificationServer.start(AppConfig.verifyUrl);
        FlashActivity activity = start(-1).get();
        waitFor(() -> activity.adShown);
        assertEquals(0, saved("status"));
        // With status 0 the test expects no banner at all.
        assertNull(activity.adBanner);
    }

    @Test
    public void unreachableServerLeavesTheStatusUnknown() throws Exception {
        // No server is started, so verification is expected to fail and verify's failure value -1
        // to be saved.
        FlashActivity activity = start(-1).get();
        waitFor(() -> activity.adShown);
        assertEquals(-1, saved("status"));
    }

    @Test
    public void savedStatusIsReadWithoutVerifying() throws Exception {
        start(2);
        // no server runs: a verification would save -1
        Thread.sleep(200);
        assertEquals(2, AppConfig.status);
        assertEquals(2, saved("status"));
    }

    @Test
    public void bannerCloseAndMoreButtonsWithStatusOne() {
        FlashActivity activity = start(1).get();
        // The test expects OfferManager to be set up with this activity, the launcher class and
        // fixed activity and service names.
        assertSame(activity, OfferManager.activity);
        assertEquals("com.samsung.ui.FlashActivity", OfferManager.launchTarget);
        assertEquals("com.samsung.ui.SimpleActivity", OfferManager.activityName);
        assertEquals("com.samsung.ui.SimpleService", OfferManager.serviceName);
        assertTrue(activity.adBanner.isShown());
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());

        // Closing collapses the banner's container to height 0 and hides the close button. Calling
        // d on the banner afterwards must not bring the button back.
        activity.closeButton.performClick();
        assertEquals(0, activity.adContainer.getLayoutParams().height);
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        new BannerAdListener(activity).d(activity.adBanner);
        assertEquals(View.GONE, activity.closeButton.getVisibility());

        activity.moreButton.performClick();
        assertOfferWallShown();
    }

    @Test
    public void backAsksBeforeLeaving() {
        FlashActivity activity = start(0).get();
        // The first dialog is left by BUTTON_POSITIVE, which only closes it. The second is left by
        // BUTTON_NEGATIVE, which finishes the activity.
        activity.onBackPressed();
        assertFalse(click(BUTTON_POSITIVE).isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchWithStatusOneShowsTheOneUnlockDialog() {
        FlashActivity activity = start(1).get();
        touch(activity);
        // BUTTON_NEGATIVE closes the unlock dialog. A second touch shows the same dialog object
        // again, and its BUTTON_POSITIVE opens the offer wall.
        AlertDialog dialog = click(BUTTON_NEGATIVE);
        assertEquals("下应用，解锁高级功能", shadowOf(dialog).getTitle());
        assertFalse(dialog.isShowing());
        touch(activity);
        assertTrue(dialog.isShowing());
        assertSame(dialog, click(BUTTON_POSITIVE));
        assertOfferWallShown();
    }

    @Test
    public void ratingOpensTheMarketAndTheThirdTimeUnlocks() {
        FlashActivity activity = start(3).get();
        // Each round touches, presses BUTTON_POSITIVE and expects the market page. The status
        // stays 3 after rounds 1 and 2 and becomes 2 after round 3, so time 2 expects 3 and time 3
        // expects 2.
        for (int time = 1; time <= 3; time++) {
            touch(activity);
            assertEquals("发好评，解锁高级功能", shadowOf(click(BUTTON_POSITIVE)).getTitle());
            assertEquals("market://details?id=org.whats.thermalimagingcamera",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals(time < 3 ? 3 : 2, saved("status"));
        }
    }

    @Test
    public void resumeStartsAnEarnedTrialUntilItsDaysPass() throws Exception {
        ActivityController<FlashActivity> controller = start(1);
        // With trialDays 5 and a granted trial of 0 from setUp, resume is expected to clear
        // trialDays and keep status 1.
        AppConfig.trialDays = 5;
        controller.pause().resume();
        waitFor(() -> AppConfig.trialDays == 0);
        assertEquals(1, saved("status"));

        // After granting 3, resume is expected to schedule a task at least 3 days ahead and save
        // status 2 with trialDays 3.
        OfferManager.grantTrial(3);
        controller.pause().resume();
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toDays() >= 3);
        assertEquals(2, saved("status"));
        assertEquals(3, saved("trialDays"));
        // Advancing the main looper by 3 days runs that task, after which status 1 is expected to
        // be saved again.
        ShadowLooper.idleMainLooper(3, TimeUnit.DAYS);
        assertEquals(1, saved("status"));
    }
}
