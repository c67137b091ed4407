package org.galvovo.libadblockplus.android.network.abstractions;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.InputStream;

/**
 * Loads one remote file, from the website first and from storage second, and keeps a local copy
 * of it.
 */
public abstract class AbstractFileLoader {

    /**
     * Hands the file's content to the listener once it is there.
     */
    public abstract void fetch(OnSuccessListener<InputStream> listener);

    /**
     * The local copy's path, relative to the loader's folder.
     */
    protected abstract String nameOfLocalFile();

    /**
     * The first source to try; storageLink is tried second.
     */
    protected abstract Uri websiteLink();

    protected abstract Uri storageLink();
}
