package com.ixraria.locationtracker;

import android.content.Context;
import android.os.Environment;

import com.ixraria.utility.Utility;

import java.io.File;

/**
 * <h5>class FroyoAlbumDirFactory</h5> <h1>FroyoAlbumDirFactory Class</h1>
 * <h2><b>Builds album directories on external storage under a folder named
 * after the device id.</b></h2>
 * <p>
 *
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    Context context;

    public FroyoAlbumDirFactory(Context context) {
        this.context = context;
    }

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Album "42" gives "<external>/<deviceId>/42". An empty album name gives the device folder
        // itself.
        return new File(Environment.getExternalStorageDirectory().toString() + "/"
                + Utility.getDeviceId(context) + "/" + albumName);
    }

}
