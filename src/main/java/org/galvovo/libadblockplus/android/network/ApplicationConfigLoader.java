/*
 * Keeps a locally cached copy of a remote JSON configuration and hands it to listeners as an
 * InputStream. fetch registers the listener weakly and feeds it the cached file at once if one is
 * readable. It then starts at most one download through RemoteFileDownloader; when that settles,
 * postAsync drains the listeners and feeds each live one the new file on a background thread.
 * mDownloadedFile, guarded by mSyncLock, is the state: INITIAL_STATE means no result yet,
 * NOT_RESTORABLE_STATE means an HTTP-level outcome with nothing to deliver, and any other value is
 * the downloaded file. A listener can therefore be called twice, first with the cached copy, then
 * with the fresh one.
 */
package org.galvovo.libadblockplus.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velsatro.webbrowser.R;
import com.roxiemobile.androidcommons.diagnostics.Guard;
import com.roxiemobile.androidcommons.logging.Logger;
import com.roxiemobile.androidcommons.util.CollectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.galvovo.libadblockplus.android.network.abstractions.AbstractFileLoader;
import org.galvovo.libadblockplus.android.webviewapp.Application;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.chromium.base.FileUtils;
import org.zeroturnaround.zip.commons.FileUtilsV2_2;

import retrofit2.HttpException;

public final class ApplicationConfigLoader extends AbstractFileLoader {

    // Types

    private interface Dirs {
        String DOWNLOADED_FILES = "downloaded_files";
    }


    // Constants

    private static final String TAG = ApplicationConfigLoader.class.getSimpleName();

    /**
     * Both links are format strings filled with bucket, flavor and environment resources. This
     * runs during class initialisation, so Application.instance() must already exist when the
     * class is first touched.
     */
    private static final Uri WEBSITE_LINK = Uri.parse(getString(R.string.dreamland_config_link,
            getString(R.string.build__storage_bucket__dreamland), getString(R.string.build__flavor_name), getString(R.string.build__environment_name)));

    private static final Uri STORAGE_LINK = Uri.parse(getString(R.string.firebase_config_link,
            getString(R.string.build__storage_bucket__google), getString(R.string.build__flavor_name), getString(R.string.build__environment_name)));

    /**
     * Must stay below both links: newNameOfLocalFile reads them during static initialisation and
     * would see null if this were declared earlier.
     */
    private static final String NAME_OF_LOCAL_FILE = newNameOfLocalFile();

    private static final SharedPreferences PREFERENCES = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);

    /**
     * These sentinel File objects are only compared by path with equals and never opened.
     */
    private static final File NOT_RESTORABLE_STATE = new File("NOT_RESTORABLE_STATE");

    private static final File INITIAL_STATE = new File("INITIAL_STATE");


    // Singleton

    private static class SingletonHolder {
        private static final ApplicationConfigLoader SHARED_INSTANCE = new ApplicationConfigLoader();
    }

    public static ApplicationConfigLoader shared() {
        return SingletonHolder.SHARED_INSTANCE;
    }


    // Fields

    private final ArrayList<WeakReference<OnSuccessListener<InputStream>>> mListeners = new ArrayList<>();
    private final Object mSyncLock = new Object();

    private RemoteFileDownloader mRemoteFileDownloader = new RemoteFileDownloader();
    private AtomicBoolean mRequestInProgress = new AtomicBoolean(false);

    private final File mLocalFile;
    private File mDownloadedFile = INITIAL_STATE;


    // Constructor

    private ApplicationConfigLoader() {
        mLocalFile = new File(getBaseDir(), nameOfLocalFile());

        // Conditional reset
        if (isNotReadableFile(mLocalFile)) {
            // Without a readable local copy, a stored ETag or MD5 could make the website or the
            // storage check answer "not modified", and nothing would ever be saved, so the stored
            // values are dropped.
            PREFERENCES.edit().clear().apply();
        }
    }


    // Interface Methods

    @Override
    public void fetch(OnSuccessListener<InputStream> onSuccess) {
        synchronized (mSyncLock) {
            // Listeners are held weakly and matched by equals against live referents, so adding
            // the same listener twice before delivery keeps one entry. Collected ones are skipped
            // in postAsync.
            boolean isWeaklyAttached = Stream.of(mListeners).noneMatch(listener -> onSuccess.equals(listener.get()));
            if (isWeaklyAttached) {
                mListeners.add(new WeakReference<>(onSuccess));
            }
        }

        if (isReadableFile(mLocalFile)) {
            // This runs synchronously on the calling thread, before any download result.
            postQuietly(onSuccess, mLocalFile);
        }

        fetchFile();
        // Calling postAsync here delivers at once when a result already exists; a second fetch
        // after a finished download gets that result without a new request.
        postAsync();
    }

    @Override
    protected String nameOfLocalFile() {
        return NAME_OF_LOCAL_FILE;
    }


    // Protected Methods

    @Override
    protected Uri websiteLink() {
        return WEBSITE_LINK;
    }

    @Override
    protected Uri storageLink() {
        return STORAGE_LINK;
    }


    // Private Methods

    private void fetchFile() {
        // Check and update the state atomically
        synchronized (mSyncLock) {
            // Only continues while no result is recorded and compareAndSet wins. A caller during
            // an active request, or after success or an HTTP failure, returns here. A non-HTTP
            // failure leaves INITIAL_STATE, so a later fetch tries again.
            if (mDownloadedFile.equals(INITIAL_STATE)) {
                boolean requestAllowed = mRequestInProgress.compareAndSet(false, true);
                if (!requestAllowed) {
                    return;
                }
            } else {
                return;
            }
        }

        // Execute request
        mRemoteFileDownloader.fetchFile(PREFERENCES, websiteLink(), storageLink(), downloadedFile -> {

            // Copy downloaded file to the local storage
            try {
                // The old copy is removed first. If copying fails the error is only logged and the
                // download is still published below; listeners read downloadedFile, not
                // mLocalFile.
                FileUtilsV2_2.deleteQuietly(mLocalFile);
                FileUtilsV2_2.copyFile(downloadedFile, mLocalFile);

            } catch (IOException e) {
                Logger.e(TAG, e);

            } finally {
                FileUtils.forceDeleteOnExitQuietly(downloadedFile);
            }

            synchronized (mSyncLock) {
                // Set before the flag is cleared, so a fetchFile that wins the flag afterwards
                // already sees a non-initial state and returns.
                mDownloadedFile = downloadedFile;
            }

            mRequestInProgress.set(false);
            postAsync();

        }, ex -> {

            // Any HttpException, including the 304 for an unchanged file, marks the state so
            // pending listeners are dropped without a call and no further request starts.
            if (ex instanceof HttpException) {
                synchronized (mSyncLock) {
                    mDownloadedFile = NOT_RESTORABLE_STATE;
                }
            }

            // A 304 is the normal unchanged outcome, so it is not logged.
            if ( ! isHttp304NotModified(ex)) {
                Logger.w(TAG, ex);
            }

            mRequestInProgress.set(false);
            postAsync();
        });
    }

    private void postAsync() {
        List<OnSuccessListener<InputStream>> snapshot = null;
        File downloadedFile = null;

        // Acquire listeners
        synchronized (mSyncLock) {
            // Nothing is delivered until a result exists. Clearing the list means each
            // registration is served at most once.
            if ( ! CollectionUtils.isEmpty(mListeners) && ! mDownloadedFile.equals(INITIAL_STATE)) {
                downloadedFile = mDownloadedFile;

                snapshot = Stream.of(mListeners)
                        .map(Reference::get).filter(Objects::nonNull)
                        .collect(Collectors.toUnmodifiableList());
                mListeners.clear();
            }
        }

        // With NOT_RESTORABLE_STATE the snapshot is discarded, so those listeners get at most the
        // cached copy that fetch handed out.
        if (CollectionUtils.isNotEmpty(snapshot) && ! downloadedFile.equals(NOT_RESTORABLE_STATE)) {

            // All listeners run one after another inside a single task on AsyncTask's default
            // executor, each with its own stream over the same file.
            final List<OnSuccessListener<InputStream>> finalSnapshot = snapshot;
            final File finalDownloadedFile = downloadedFile;

            // Notify listeners
            AsyncTask.execute(() -> Stream.of(finalSnapshot).forEach(listener ->
                    postQuietly(listener, finalDownloadedFile)
            ));
        }
    }

    /**
     * The stream closes as soon as onSuccess returns, so a listener must read it inside the
     * callback. Open failures such as a missing file are logged, not thrown.
     */
    private void postQuietly(OnSuccessListener<InputStream> onSuccess, File inputFile) {
        Guard.notNull(onSuccess, "listener is null");
        Guard.notNull(inputFile, "file is null");

        try (InputStream stream = new FileInputStream(inputFile)) {
            onSuccess.onSuccess(stream);

        } catch (IOException ex) {
            Logger.w(TAG, ex);
        }
    }


    // Helpers

    private static String newNameOfLocalFile() {
        // The MD5 of both links yields a name like
        // downloaded_files/application_config-1a2b3c4d.json from its first eight hex digits, so
        // changing bucket, flavor or environment switches to a separate cached file.
        byte[] buffer = DigestUtils.md5(WEBSITE_LINK.toString() + ":" + STORAGE_LINK.toString());
        String hex = new String(Hex.encodeHex(buffer));

        return TextUtils.join("/", Arrays.asList(Dirs.DOWNLOADED_FILES, String.format("application_config-%s.json", hex.substring(0, 8))));
    }

    private boolean isReadableFile(File file) {
        return (file != null && file.exists() && file.isFile() && file.canRead());
    }

    private boolean isNotReadableFile(File file) {
        return ! isReadableFile(file);
    }

    private static Context getContext() {
        return Application.instance();
    }

    private static Resources getResources() {
        return getContext().getResources();
    }

    private static String getString(int id) {
        return getResources().getString(id);
    }

    private static String getString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    private File getBaseDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This method is not affecting by "<full-backup-rules>" exclusions
            return getContext().getNoBackupFilesDir();
        } else {
            return getContext().getFilesDir();
        }
    }

    private static boolean isHttp304NotModified(Exception exception) {
        if (exception instanceof HttpException) {
            HttpException ex = (HttpException) exception;
            return ex.code() == 304;
        }
        return false;
    }
}
