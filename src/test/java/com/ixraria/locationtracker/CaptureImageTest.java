/*
 * Tests the photo step of a trip. CaptureImage opens from SecondScreen's Start, and its photo view
 * launches the camera with an output file; the test writes a JPEG into that file in place of a
 * real camera. A returned photo is shown downscaled with a watermark and rewritten on disk. Save
 * stores the file name on a trip row, and destroying the screen starts UploadImageService for the
 * device folder. Further tests cover the save guards, the missing-location prompt and a screen
 * recreated while the camera is open.
 */
package com.ixraria.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixraria.Device;
import com.ixraria.uploadservice.UploadImageService;
import com.ixraria.uploadservice.UploadImageServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CaptureImageTest {

    Application app;
    ActivityController<CaptureImage> controller;
    CaptureImage screen;

    @Before
    public void setUp() {
        app = Device.setUp();
    }

    /** Starts a trip on SecondScreen and opens the CaptureImage that Start asks for. */
    void openAfterStart(boolean withFix) throws Exception {
        // Start writes the trip's first row and launches CaptureImage; withFix decides whether a
        // GPS fix exists before that.
        SecondScreen second = SecondScreenTest.open(app);
        if (withFix) {
            Device.fix(12.97, 77.59);
        }
        second.findViewById(R.id.button_started).performClick();
        // The activity is built from the intent Start fired, so it receives the same extras.
        controller = Robolectric.buildActivity(CaptureImage.class, shadowOf(app).getNextStartedActivity()).setup();
        screen = controller.get();
    }

    /**
     * Taps the photo view and plays the camera: writes a landscape picture, larger than the
     * 320 x 470 screen, into the file it was handed.
     */
    Intent takePhoto() throws Exception {
        screen.findViewById(R.id.capture_image_view_photo).performClick();
        // The camera is started for a result, and its intent carries the output file in
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // At 1280 x 960 the picture is larger than the screen, so it must be shrunk before it is
        // shown.
        ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", photo(camera));
        ExifInterface exif = new ExifInterface(photo(camera).getPath());
        // The orientation is set to normal so the picture needs no turning.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        return camera;
    }

    static File photo(Intent camera) {
        return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    void save() {
        screen.findViewById(R.id.button_capture_save).performClick();
    }

    @Test
    public void aPhotoIsWatermarkedSavedAndSentForUpload() throws Exception {
        openAfterStart(true);
        Intent camera = takePhoto();
        File photo = photo(camera);
        // The trip id is the seventh column of the start row.
        String tripId = Device.awaitTrips(1).get(0).split(",")[6];
        File deviceFolder = new File(Environment.getExternalStorageDirectory(), Device.ID.toUpperCase());
        // Photos go in a folder named by the trip id, inside the upper-cased device id folder on
        // external storage, and each name starts with the trip id and the way type.
        assertEquals(new File(deviceFolder, tripId), photo.getParentFile());
        assertTrue(photo.getName().startsWith(tripId + "ONWARDS") && photo.getName().endsWith(".jpg"));
        byte[] taken = Files.readAllBytes(photo.toPath());

        // Delivering RESULT_OK makes the screen load the photo, watermark it and show it.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.capture_image_view_photo)).getDrawable();
        String watermark = shadowOf(shown.getBitmap()).getDescription();
        // Read at a quarter of its size to fit the screen. The legacy graphics shadow records the
        // band drawn under the text, not the text itself.
        assertTrue(watermark, watermark.startsWith("Bitmap (320 x 240)") && watermark.contains("Path ["));
        // The description ends with the last compression, JPEG at quality 50; the changed bytes
        // checked next show that this watermarked version replaced the camera's file.
        assertTrue(watermark, watermark.endsWith("compressed as JPEG with quality 50"));
        assertFalse(Arrays.equals(taken, Files.readAllBytes(photo.toPath())));

        save();
        // Save finishes the screen once a photo is present and the network is up.
        assertTrue(screen.isFinishing());
        List<String> rows = Device.awaitTrips(2);
        // The new row copies the start row's action, way type, position and trip id, and adds the
        // photo's file name.
        assertEquals("STARTED,ONWARDS,,12.97,77.59," + photo.getName() + "," + tripId, rows.get(1));

        // Earlier started services are cleared so that the next started service is the one that
        // destruction starts.
        shadowOf(app).clearStartedServices();
        controller.pause().stop().destroy();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), upload.getComponent().getClassName());
        // The upload service is given the whole device folder as its directory, not only the
        // trip's folder.
        assertEquals(deviceFolder.toString(), upload.getStringExtra("directory"));

        Path images = Files.createTempDirectory("trip-images");
        WebServiceStub service = Device.serve(images);
        // After the upload, the local file is deleted and the server's image folder holds it under
        // the same name.
        UploadImageServiceTest.run(upload);
        service.stop();
        assertFalse(photo.exists());
        assertTrue(Files.exists(images.resolve(photo.getName())));
    }

    @Test
    public void saveChecks() throws Exception {
        openAfterStart(true);
        save();
        assertEquals("Please Take Photo", ShadowToast.getTextOfLatestToast());

        // A cancelled camera adds no photo.
        shadowOf(screen).receiveResult(takePhoto(), Activity.RESULT_CANCELED, null);
        // After a cancelled capture, Save still finds no photo.
        save();
        assertEquals("Please Take Photo", ShadowToast.getTextOfLatestToast());

        shadowOf(screen).receiveResult(takePhoto(), Activity.RESULT_OK, null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Save is refused and the screen stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save();
        assertEquals("Network Is Disabled..", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Back is refused while the photo is unsaved, and no row beyond the start row has been
        // written.
        screen.onBackPressed();
        assertEquals("Please Take Photo and Click Save Button", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, Device.awaitTrips(1).size());
    }

    @Test
    public void withoutALocationTheTapAsksForLocationSettings() throws Exception {
        // Without a fix, tapping the photo view shows the location settings dialog instead of the
        // camera, and no device folder is created.
        openAfterStart(false);
        screen.findViewById(R.id.capture_image_view_photo).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), Device.ID.toUpperCase()).exists());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsStillWatermarkedAndSaved() throws Exception {
        openAfterStart(true);
        Intent camera = takePhoto();
        File photo = photo(camera);
        byte[] taken = Files.readAllBytes(photo.toPath());
        // Recreating the activity while the camera holds the output file checks that the new
        // instance still knows the file's path.
        controller.recreate();
        screen = controller.get();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(Arrays.equals(taken, Files.readAllBytes(photo.toPath())));
        save();
        assertTrue(screen.isFinishing());
        String tripId = Device.awaitTrips(1).get(0).split(",")[6];
        assertEquals("STARTED,ONWARDS,,12.97,77.59," + photo.getName() + "," + tripId, Device.awaitTrips(2).get(1));
    }
}
