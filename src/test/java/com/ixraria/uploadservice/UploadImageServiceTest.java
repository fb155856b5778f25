/*
 * Tests UploadImageService, which is started with a "directory" extra naming a folder, uploads the
 * files under that folder to ApplicationVariables.URL_IMAGE and then stops itself. The test builds
 * a tree of photos under external storage, serves uploads from the stub web service, and after
 * each run checks which files and folders remain. It also checks that the stored bytes match the
 * originals and that a restart with no intent just stops.
 */
package com.ixraria.uploadservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.ixraria.Device;
import com.ixraria.utility.ApplicationVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class UploadImageServiceTest {

    /** Starts the service on the folder, as CaptureImage does, and waits until it stops itself. */
    static void upload(File folder) throws InterruptedException {
        run(new Intent(RuntimeEnvironment.getApplication(), UploadImageService.class).putExtra("directory", folder.toString()));
    }

    public static void run(Intent intent) throws InterruptedException {
        UploadImageService service = Robolectric.buildService(UploadImageService.class, intent).create().startCommand(0, 1).get();
        // Polls every 50 ms, up to 200 times or about ten seconds, for the service to stop itself.
        // The assertion below fails the test if it never does.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void uploadsEveryFileAndDeletesOnlyThoseAnswered200() throws Exception {
        Device.setUp();
        Path images = Files.createTempDirectory("trip-images");
        WebServiceStub service = Device.serve(images);
        File device = new File(Environment.getExternalStorageDirectory(), Device.ID);
        // Three photos in two sub-folders, one of them nested two levels deep, plus the empty
        // folder "3".
        String[] photos = {"1/1a.jpg", "1/1b.jpg", "2/deeper/2a.jpg"};
        for (String photo : photos) {
            new File(device, photo).getParentFile().mkdirs();
            // Each file's content is its own relative path, so the byte comparison after upload
            // shows which file arrived.
            Files.write(new File(device, photo).toPath(), photo.getBytes());
        }
        new File(device, "3").mkdirs();

        String url = ApplicationVariables.URL_IMAGE;
        // Adding CASE=Unknown makes the stub answer 400, so no upload succeeds and every photo
        // stays. The empty folder "3" is removed anyway.
        ApplicationVariables.URL_IMAGE = service.url() + "?CASE=Unknown";
        upload(device);
        for (String photo : photos) {
            assertTrue(new File(device, photo).exists());
        }
        assertFalse(new File(device, "3").exists());

        // With the saved URL restored, every photo is uploaded and deleted.
        ApplicationVariables.URL_IMAGE = url;
        upload(device);
        for (String photo : photos) {
            assertFalse(new File(device, photo).exists());
            // The stub stores a file under its bare file name, so 2/deeper/2a.jpg arrives as
            // 2a.jpg.
            assertArrayEquals(photo.getBytes(), Files.readAllBytes(images.resolve(new File(photo).getName())));
        }
        // Empty sub-folders go; a folder that only empties as its sub-folders go stays until the next run.
        assertFalse(new File(device, "1").exists());
        assertFalse(new File(device, "2/deeper").exists());
        // The top folder that was passed to the service is kept.
        assertTrue(device.exists());
        service.stop();

        // A sticky restart passes no intent, so no folder is named and the service just stops.
        UploadImageService restarted = Robolectric.buildService(UploadImageService.class).create().get();
        // Calls onStartCommand directly with a null intent, as a sticky restart would.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
