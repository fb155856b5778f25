package com.ixraria.locationtracker;

import java.io.File;

/**
 * Gives the folder on external storage that holds an album of captured images.
 */
abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
