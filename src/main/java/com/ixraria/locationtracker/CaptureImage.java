/*
 * Takes trip photos with the system camera, stamps each one with the trip id, action, time and the
 * coordinates read when the camera started, and writes the result back over the camera's file.
 * startCameraIntent sets up the output file, its Uri and the coordinates, and onActivityResult
 * then reads them to watermark the picture and add its file name to a comma-terminated list.
 * onResume must load trip id, way type and action from AppSettings before any click, because file
 * names, folders and the watermark all use them. The save button needs at least one name and a
 * network connection. It then stores one trip-detail row on a background thread and records the
 * album root folder. Finishing the activity leads to onDestroy, which hands that folder to the
 * upload service.
 */
package com.ixraria.locationtracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixraria.database.DbHelper;
import com.ixraria.gps.GPSTracker;
import com.ixraria.pojo.TripDetailsPojo;
import com.ixraria.settings.AppSettings;
import com.ixraria.uploadservice.UploadImageService;
import com.ixraria.utility.AppLog;
import com.ixraria.utility.NetworkUtil;
import com.ixraria.utility.UserPictures;
import com.ixraria.utility.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <h5>class CaptureImage</h5> <h1>CaptureImage Class</h1> <h2><b>CaptureImages are
 * taken with the preconfigured android camera-activity after clicking the photo
 * view, watermarked with trip details and saved for upload.</b></h2>
 * <p>
 *
 */

@SuppressLint("SimpleDateFormat")
public class CaptureImage extends Activity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when the camera starts, and matched again in
     * onActivityResult to pick the watermark-and-record branch.
     */
    private static final int CAMERA_RESULT = 1001;
    /**
     * Used only by performCrop; onActivityResult has no case for it, so a crop result reaches the
     * default branch and is only logged.
     */
    private static final int CROP_RESULT = 2002;
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Names of captured files, each followed by a comma, for example "12UP123.jpg,12UP456.jpg,".
     * The save branch strips the last comma before storing the list.
     */
    String imageNames = "";
    
    Button button_save;
    private int img_id;
    ImageView imageview_photo;
    String str_action, str_wayType;
    String mCurrentPhotoPath, latitude, longitude;
    GPSTracker gps;
    File filePath = null;

    String imageFileName;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    private Uri mImageUri;
    String imageDir;
    Bitmap icon;
    /**
     * Cleared as soon as the save branch is entered, so a second tap cannot insert a second row.
     * It is set back to true only when validation fails and the activity stays open.
     */
    private boolean isSaveClicked = true;
    File imagesFolderPath;

    private File temp_file = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/", "img_000.jpg");
    /**
     * Loaded in onResume; used as the file-name prefix, the album folder name and the first
     * watermark line.
     */
    long tripId;
    DbHelper dbHelper;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.captureimage);

        try {
            imageview_photo = findViewById(R.id.capture_image_view_photo);
            button_save = findViewById(R.id.button_capture_save);
            dbHelper = new DbHelper(this);

            imageview_photo.setOnClickListener(this);
            button_save.setOnClickListener(this);

            // On FROYO and later, FroyoAlbumDirFactory builds paths as external storage, then the
            // device id, then the album name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                mAlbumStorageDirFactory = new FroyoAlbumDirFactory(this);
            } else {
                mAlbumStorageDirFactory = new BaseAlbumDirFactory(this);
            }

        } catch (Exception e) {
            AppLog.writeLog("EXCEPTION" + e, false);
        }
    }

    /**
     * Keeps the camera output Uri, its file and place, and the names taken so far if the activity
     * is recreated while the camera app is in front, so onActivityResult can still read, watermark
     * and name the picture.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Capture state exists only after a camera launch; without it, a recreated activity could
        // not find the file to watermark or the coordinates to draw.
        if (mImageUri != null) {
            outState.putString("cameraImageUri", mImageUri.toString());
            outState.putString("photoPath", mCurrentPhotoPath);
            outState.putString("latitude", latitude);
            outState.putString("longitude", longitude);
        }
        outState.putString("imageNames", imageNames);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is present only if a capture had started. filePath is rebuilt from the file Uri,
        // and a new GPSTracker is made so dbInsertDetails still has a location source.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
            filePath = new File(mImageUri.getPath());
            latitude = savedInstanceState.getString("latitude");
            longitude = savedInstanceState.getString("longitude");
            gps = new GPSTracker(this);
        }
        // Restored on its own so names gathered before recreation are not lost when the next
        // capture appends to the list.
        imageNames = savedInstanceState.getString("imageNames");
    }

    @Override
    protected void onResume() {
        // Re-read on every resume, so values changed by other screens are current before a click
        // builds a file prefix or a watermark.
        super.onResume();
        str_wayType = AppSettings.getWayType(this);
        str_action = AppSettings.getAction(this);
        tripId = AppSettings.getTripId(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {

                case R.id.capture_image_view_photo: {

                    // Prefix is the trip id followed by the way type; for example, trip 12 with
                    // way type "UP" gives "12UP".
                    startCameraIntent(v.getId(), String.valueOf(tripId) + str_wayType);

                    break;
                }

                case R.id.button_capture_save: {

                    if (isSaveClicked) {
                        isSaveClicked = false;

                        if (imageNames != null && imageNames.length() > 0) {

                            if (NetworkUtil.isNetworkConnected(this)) {

                                // Drops the trailing comma: "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
                                imageNames = imageNames.substring(0, imageNames.length() - 1);

                                // Removes every occurrence of the text null from the joined names
                                // before they are stored.
                                if (imageNames.contains("null")) {

                                    imageNames = imageNames.replace("null", "");
                                }

                                // The insert runs on its own thread, so finish() below can happen
                                // before the row is written.
                                dbInsertDetails(imageNames);

                                ArrayList<File> files = new ArrayList<File>();
                                // An empty album name gives the parent of all trip folders (with
                                // the Froyo factory, external storage plus the device id).
                                // onDestroy passes this folder to the upload service.
                                imagesFolderPath = mAlbumStorageDirFactory.getAlbumStorageDir("");
                                // Walks the folder tree and deletes any folder that has no
                                // entries, so empty trip folders are gone before upload.
                                listf(imagesFolderPath.toString(), files);
                                // Ends the activity; onDestroy then starts UploadImageService
                                // because imagesFolderPath is now set.
                                finish();

                            } else {
                                Toast.makeText(this, "Network Is Disabled..", Toast.LENGTH_LONG).show();
                                isSaveClicked = true;
                            }
                        } else {
                            Toast.makeText(this, "Please Take Photo", Toast.LENGTH_LONG).show();
                            isSaveClicked = true;
                        }
                        Log.v("Image Names", "Names " + imageNames);
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            AppLog.writeLog("EXCEPTION" + e, false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes this screen; only the save branch
        // finishes it.
        Toast.makeText(this, "Please Take Photo and Click Save Button", Toast.LENGTH_LONG).show();
    }

    /**
     * <h4>startCameraIntent method used to create camera Intent.</h4> this
     * method is called when user clicks the photo view. It records the current
     * location and starts the camera, which writes the picture to a new file.
     *
     * @param img_id id of the clicked view
     * @param picName prefix of the image file name
     */

    protected void startCameraIntent(int img_id, String picName) {

        try {

            // A fresh tracker for each capture; it is kept in the field so dbInsertDetails can
            // read a location at save time.
            gps = new GPSTracker(this);

            // check if GPS enabled
            if (gps.canGetLocation()) {

                // Coordinates are taken when the camera starts, not when the photo returns; these
                // are the values the watermark draws.
                latitude = "" + gps.getLatitude();
                longitude = "" + gps.getLongitude();

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Log.v("PicName", "" + picName);

                // The file is created before the camera starts, so the camera can write into it
                // through EXTRA_OUTPUT.
                filePath = setUpPhotoFile(picName);
                mCurrentPhotoPath = filePath.getAbsolutePath();
                imageDir = mCurrentPhotoPath;

                // File Uri of the output; onSaveInstanceState keeps it and onActivityResult reads
                // the picture through it.
                mImageUri = Uri.fromFile(filePath.getAbsoluteFile());

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

                startActivityForResult(takePictureIntent, CAMERA_RESULT);
            } else {
                // Without a location no camera starts, so no name can be added for this attempt.
                gps.showSettingsAlert();
            }
        } catch (Exception e) {
            AppLog.writeLog("Camera Not started EXCEPTION" + e, false);
        }

    }

    /**
     * <h4>Creates the file for the captured image and remembers its path.</h4>
     */
    private File setUpPhotoFile(String picName) throws IOException {

        File f = createImageFile(picName);
        // The same assignment happens again in startCameraIntent, so the path is set on either
        // route.
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * Method which creates a new jpg file in the album directory, with a name
     * starting with picName.
     *
     * @return
     * @throws IOException
     */

    private File createImageFile(String picName) throws IOException {

        File albumF = getAlbumDir();
        // createTempFile puts random digits between the prefix and ".jpg", so repeated shots get
        // distinct names. With a null directory, Java uses its default temporary folder.
        return File.createTempFile(picName, JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * <h4>Method which returns the album directory of the current trip on external storage.</h4>
     *
     * @return
     */

    private File getAlbumDir() {
        // the album path may contain the string "null" on some devices;
        // such a directory is deleted instead of used
        File storageDir = null;
        try {
            // When external storage is not mounted read/write, nothing is created and null is
            // returned.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                // One folder per trip, named after the trip id, under the factory's root.
                storageDir = mAlbumStorageDirFactory.getAlbumStorageDir("" + tripId);
                Log.v("StoreDir", "" + storageDir);
                if (storageDir != null && !storageDir.toString().contains("null")) {

                    // mkdirs also returns false when the folder already exists, so the exists
                    // check separates "already there" from "could not create".
                    if (!storageDir.mkdirs()) {
                        if (!storageDir.exists()) {
                            Log.d("CameraSample", "failed to create directory");
                            // A null folder makes createTempFile fall back to the default
                            // temporary folder.
                            storageDir = null;
                        }
                    }
                } else {

                    if (storageDir.exists()) {
                        storageDir.delete();
                    }
                }
            } else {
                Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
            }
        } catch (Exception e) {

            AppLog.writeLog("Directory not created " + e, false);
        }
        return storageDir;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.writeLog("Request code" + requestCode + " result code " + resultCode, false);
        try {

            // A cancelled capture adds no name and draws no preview.
            if (resultCode != RESULT_CANCELED) {
                switch (requestCode) {
                    case CAMERA_RESULT: {
                        // Loads the picture the camera wrote to mImageUri as a bitmap.
                        UserPictures mpictures = new UserPictures(mImageUri, getContentResolver(), this);
                        // Watermarks the bitmap, shows it and overwrites the camera file with it.
                        setPic(mpictures.getBitmap());

                        if (filePath != null) {

                            // For example, an empty list plus a file named "12UP123.jpg" becomes
                            // "12UP123.jpg,".
                            imageNames = imageNames + filePath.getName() + ",";
                        }

                        AppLog.writeLog("perform Crop", false);
                        break;
                    }
                    default: {
                        AppLog.writeLog("request codes are not matched,connected failed!!", false);
                        break;
                    }
                }
            }
        } catch (Exception e) {

            AppLog.writeLog("request codes are failed :" + e, false);
        }

    }

    /**
     * Method to set the captured image to preview view.
     */
    private void handleBigCameraPhoto(int id) {
        // Shows a preview only while a capture is pending, then clears the path so the same photo
        // is not processed twice.
        if (mCurrentPhotoPath != null) {
            setPic(id);
            mCurrentPhotoPath = null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setPic(Bitmap bitmap) {

        // A null path means this capture was already handled. The path is cleared at the end, so a
        // repeated result does not watermark the file again.
        if (mCurrentPhotoPath != null) {

            try {
                // Day-month-year with a 12-hour clock and an AM/PM marker; this is the text on the
                // third watermark line.
                SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");

                String format = s.format(new Date());
                icon = waterMark(bitmap, format);
                imageview_photo.setImageBitmap(icon);
                // Writes to mCurrentPhotoPath, so it must run before the path is cleared below.
                storeImage(icon);
            } catch (Exception e) {
                AppLog.writeLog("set pic method" + e, false);
            }
            mCurrentPhotoPath = null;
        }
    }

    /**
     * This method is used to get the bitmap of the image and set it to the
     * corresponding Image preview view which was recently primary select.
     */
    private void setPic(int id) {

        try {
            // Unlike setPic(Bitmap), this reads the file from disk. It shows a PreviewImageSize
            // version and watermarks and stores an ImageResize version.
            ImageView mImageView = findViewById(id);

            // Try to fetch the lower resolution image
            Bitmap bitmap = ImageResize.lessResolution(mCurrentPhotoPath);
            mImageView.setImageBitmap(PreviewImageSize.lessResolution(mCurrentPhotoPath));

            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");

            String format = s.format(new Date());

            icon = waterMark(bitmap, format);

            storeImage(icon);
        } catch (Exception e) {

            AppLog.writeLog("EXCEPTION" + e, false);
        }

    }

    /**
     * Copies src into a new bitmap of the same size and config, then draws four text lines near
     * its bottom-left corner. It returns null if any step throws.
     */
    public Bitmap waterMark(Bitmap src, String timestamp) {
        Bitmap bmp = null;
        try {
            int w = src.getWidth();
            int h = src.getHeight();

            bmp = Bitmap.createBitmap(w, h, src.getConfig());
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(src, 0, 0, null);
            Paint paint = new Paint();

            paint.setColor(Color.TRANSPARENT);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setStrokeWidth(100);
            paint.setStyle(Paint.Style.STROKE);

            Path mPath = new Path();

            RectF mRectF = new RectF(10, h - 60, w, h);

            mPath.addRect(mRectF, Path.Direction.CCW);
            canvas.drawPath(mPath, paint);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(20);

            // Baselines sit at h-90, h-65, h-40 and h-15, 25 px apart for 20 px text. For a 1000
            // px high image they fall at 910, 935, 960 and 985.
            canvas.drawText("Trip ID :" + tripId, 10, h - 90, paint);
            canvas.drawText("Action Type :" + str_action, 10, h - 65, paint);
            canvas.drawText("TimeStamp :" + timestamp.trim(), 10, h - 40, paint);

            // Uses the coordinates captured in startCameraIntent, or the restored ones after
            // recreation.
            canvas.drawText("Long :" + longitude + " Lat :" + latitude, 10, h - 15, paint);
        } catch (Exception e) {
            AppLog.writeLog("Water_mark_EXCEPTION" + e, false);
            bmp = null;
        }
        return bmp;
    }

    /*
     * Method to store the image in sd card
     *
     * @parm: Data to be written to sd card
     *
     * @returns: true if file written to sd card successfully else false
     */
    private boolean storeImage(Bitmap imageData) {

        boolean status = false;

        try {

            // Opens the file at the current photo path, replacing the camera's original with the
            // watermarked image.
            FileOutputStream fileOutputStream = new FileOutputStream(mCurrentPhotoPath);

            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

            try {
                // JPEG quality 50 of 100, which makes the stored file smaller than the camera
                // output usually is.
                imageData.compress(Bitmap.CompressFormat.JPEG, 50, bos);

                bos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                bos.close();
            }
            AppLog.writeLog("Store image into directory", false);
            status = true;
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            AppLog.writeLog("EXCEPTION" + e, false);
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            AppLog.writeLog("EXCEPTION" + e, false);
        }
        return status;
    }

    /**
     * Method to insert TripDetailsPojo to database
     */
    private void dbInsertDetails(final String imageNames) {

        // Settings are read again inside the task instead of from the fields, so the row reflects
        // what AppSettings holds at save time.
        Runnable r = new Runnable() {

            @Override
            public void run() {

                try {

                    TripDetailsPojo tripdetails = new TripDetailsPojo();

                    tripdetails.setDeviceid(Utility.getDeviceId(CaptureImage.this));
                    tripdetails.setTripid(AppSettings.getTripId(CaptureImage.this));
                    tripdetails.setUserid(AppSettings.getUserId(CaptureImage.this));
                    tripdetails.setWaytype(AppSettings.getWayType(CaptureImage.this));
                    tripdetails.setAction(AppSettings.getAction(CaptureImage.this));
                    
                    // get user current location
                	if (gps != null) {
                		// This location is read at save time, so the stored coordinates can differ
                		// from the ones drawn on the photos.
                		Location location = gps.getLocation();
                		tripdetails.setLatitude("" + location.getLatitude());
                        tripdetails.setLongitude("" + location.getLongitude());
                        tripdetails.setLocationtype(location.getProvider());
                	}
                    
                    // Comma-separated file names with no trailing comma, for all photos taken in
                    // this session.
                    tripdetails.setImageurl(imageNames);

                    dbHelper.insertTripDetails(tripdetails);
                    AppLog.writeLog("Image Name inserted success", false);

                } catch (Exception e) {
                    AppLog.writeLog("Image Name inserted Error" + e, false);
                }

            }
        };
        // The thread is not joined; the activity finishes without waiting for the insert.
        Thread thread = new Thread(r);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // imagesFolderPath is set only in the save branch, so the upload service starts only
            // after a save.
            if (imagesFolderPath != null) {

                Intent startImageService = new Intent(this, UploadImageService.class);
                // The root folder path is passed under the "directory" extra.
                startImageService.putExtra("directory", imagesFolderPath.toString());
                startService(startImageService);
            }
        } catch (Exception e) {
            AppLog.writeLog("EXCEPTION" + e, false);
        }
    }

    /**
     * Recursive walk: regular files are added to files, subfolders are walked in turn, and a
     * folder with no entries is deleted.
     */
    public void listf(String directoryName, ArrayList<File> files) {
        try {
            File directory = new File(directoryName);

            // get all the files from a directory
            File[] fList = directory.listFiles();

            Log.v("DIR NAMES", "DIR : " + directoryName);
            Log.v("DIR NAMES", "F COUNT : " + fList.length);
            // For example, a trip folder whose capture never produced a file has zero entries and
            // is removed here.
            if (fList.length > 0) {
                for (File file : fList) {

                    if (file.isFile()) {
                        files.add(file);

                        Log.v("Images List", "F : " + file);

                    } else if (file.isDirectory()) {
                        listf(file.getAbsolutePath(), files);
                    }
                }
            } else {
                Log.v("DIR DELETE", "DIR : " + directoryName);
                boolean del = directory.delete();
                Log.v("DIR DELETE STATUS", "DIR : " + del);
            }
        } catch (Exception e) {
            AppLog.writeLog("EXCEPTION" + e, false);
        }
    }

    /**
     * this method do crop action
     *
     * @param picturePath
     */
    private void performCrop(String picturePath) {
        // Asks a crop activity for a square crop of 350 by 350 pixels returned in the result data,
        // under request code CROP_RESULT.
        try {
            // Create an intent to crop an existing image.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            File f = new File(picturePath);
            Uri contentUri = Uri.fromFile(f);

            cropIntent.setDataAndType(contentUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 350);
            cropIntent.putExtra("outputY", 350);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("scale", true);
            startActivityForResult(cropIntent, CROP_RESULT);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "your device doesn't support the crop action!";
            AppLog.writeLog(errorMessage, false);
            // When no activity handles the crop action, the user is told and nothing else changes.
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
