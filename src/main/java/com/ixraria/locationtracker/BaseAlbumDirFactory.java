package com.ixraria.locationtracker;

import android.content.Context;
import android.os.Environment;

import com.ixraria.utility.Utility;

import java.io.File;

/**
 * <h5>class BaseAlbumDirFactory</h5> <h2><b>Album directories for API levels below 8, in the
 * same device-id folder on external storage as FroyoAlbumDirFactory.</b></h2>
 */
final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

    Context context;

    public BaseAlbumDirFactory(Context context) {
        this.context = context;
    }

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory(), Utility.getDeviceId(context) + "/" + albumName);
    }
}
