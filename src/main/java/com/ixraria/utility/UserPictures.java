/*
 * Loads an image from a content Uri as a Bitmap that fits within the activity's screen size and is
 * turned to match the image's stored orientation. The constructor records the display size.
 * getBitmap then sets the file path and orientation matrix, taking them from the media database or
 * else from EXIF data. Next it reads the stored pixel size with a bounds-only decode, picks a
 * power-of-two sample size, decodes, and applies the matrix. The path, matrix and stored size
 * fields are only set once getBitmap runs, and each call reads them again.
 */
package com.ixraria.utility;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;

import com.ixraria.locationtracker.CaptureImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;

public class UserPictures {
	
	/**
	 * Screen size in pixels; the oriented, sampled image must fit within both limits.
	 */
	int MAX_WIDTH ;
	int MAX_HEIGHT ;
	Uri uri;
	ContentResolver resolver;
	String path;
	/**
	 * Rotation or mirror to apply after decoding; it stays null until getInformation succeeds.
	 */
	Matrix orientation;
	int storedWidth;
	int storedHeight;
	private CaptureImage activity;
	
	/**
	 * Uses Display.getSize on API 13 and above, and the older getWidth/getHeight calls below that.
	 */
	public UserPictures(Uri uri, ContentResolver resolver , CaptureImage activity){
		this.uri = uri;
		this.resolver = resolver;
		this.activity = activity;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		MAX_WIDTH = point.x;
		MAX_HEIGHT = point.y;
		}
		else
		{
			Display display = activity.getWindowManager().getDefaultDisplay(); 
			MAX_WIDTH = display.getWidth(); 	
			MAX_HEIGHT = display.getHeight();
		}
	}

	private boolean getInformation() throws  IOException{
		// The EXIF fallback runs only when the media store lookup returns false; an IOException
		// from ExifInterface propagates to getBitmap.
		return getInformationFromMediaDatabase() || getInformationFromFileSystem();
	}

	/**
	 * Reads the DATA path and ORIENTATION degrees from the first result row; a null cursor or an
	 * empty result gives false, and the cursor is closed on both of the other paths.
	 */
	private boolean getInformationFromMediaDatabase() {
		String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
		Cursor cursor = resolver.query(uri ,filePathColumn, null, null,null);
		if (cursor == null) {
			return false;
		}

		if (!cursor.moveToFirst()) {
			cursor.close();
			return false;
		}

		final int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		path = cursor.getString(pathIndex);

		final int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
		final int orientation = cursor.getInt(orientationIndex);
		
		// Orientation column holds the rotation in degrees

		this.orientation = new Matrix();
		this.orientation.setRotate(orientation);

		cursor.close();
		return true;
	}

	private boolean getInformationFromFileSystem() throws IOException {
		// Treats the Uri path as a file path for ExifInterface; a missing orientation tag defaults
		// to normal, which leaves the matrix as identity.
		path = uri.getPath();
		if (path == null) {
			return false;
		}

		final ExifInterface exif = new ExifInterface(path);

		final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		this.orientation = new Matrix();
		switch(orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			this.orientation.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			this.orientation.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			this.orientation.setScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			this.orientation.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			// Transpose is a quarter turn followed by a horizontal mirror.
			this.orientation.setRotate(90);
			this.orientation.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			this.orientation.setRotate(-90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			this.orientation.setRotate(-90);
			this.orientation.postScale(-1, 1);
			break;
		}

		return true;
	}
	private boolean getStoredDimensions() throws IOException {

		final InputStream stream = resolver.openInputStream(uri);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options); 
		stream.close();

		if(options.outHeight <= 0 || options.outWidth <= 0){
			return false;
		}
		
		storedHeight = options.outHeight;
		storedWidth = options.outWidth;

		return true;
	}

	public Bitmap getBitmap() throws IOException {
		if(!getInformation())
			throw new FileNotFoundException();
		
		if(!getStoredDimensions())
			throw new InvalidObjectException(null);

		
		RectF rectangle = new RectF(0, 0, storedWidth, storedHeight);
		// Mapping the bounds gives the size after orientation, for example 4000x3000 rotated 90
		// degrees becomes 3000x4000.
		orientation.mapRect(rectangle);

		int width = (int)rectangle.width();
		int height = (int)rectangle.height();

		int scale = 1;

		// Halves until it fits, for example 3000x4000 on a 1080x1920 screen gives 1500x2000 (scale
		// 2), then 750x1000 (scale 4).
		while(width > MAX_WIDTH || height > MAX_HEIGHT){
			width /= 2;
			height /= 2;			
			scale *= 2;
		}

		// Integer halving can reach zero for a very thin image.
		if(width == 0 || height == 0)
			throw new InvalidObjectException(null);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;

		final InputStream thumbnailStream = resolver.openInputStream(uri);
		Bitmap thumbnail = BitmapFactory.decodeStream(thumbnailStream, null, options);
		thumbnailStream.close();

		Bitmap bitmap;
		if( !orientation.isIdentity()){
			// options.outWidth and outHeight now hold the sampled size; the unrotated copy is
			// recycled because only the transformed bitmap is returned.
			bitmap = Bitmap.createBitmap(thumbnail, 0, 0, options.outWidth, options.outHeight, orientation, false);
			thumbnail.recycle();
		}
		else
			bitmap = thumbnail;

		return bitmap;
	}
}
