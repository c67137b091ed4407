package org.galvovo.libadblockplus.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.google.android.gms.tasks.OnSuccessListener;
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

import org.galvovo.libadblockplus.adblockpluscore.R;
import org.galvovo.libadblockplus.android.network.abstractions.AbstractFileLoader;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.chromium.base.ContextUtils;
import org.chromium.base.FileUtils;
import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;
import org.zeroturnaround.zip.commons.FileUtilsV2_2;

import retrofit2.HttpException;

import static java.net.HttpURLConnection.HTTP_NOT_MODIFIED;

/*
    Downloads the vendor assets archive, using the website link and the storage link
    built from the string resources.

    A copy of the downloaded file is kept in NO_BACKUP_FILES_DIR from SDK 21,
    and in FILES_DIR on lower versions.

    The downloaded file is a .zip archive; it is accepted only if it contains
    the [[vendor_assets]] entry.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class VendorAssetsLoader extends AbstractFileLoader {

    // Static Fields
    private static final String TAG = VendorAssetsLoader.class.getSimpleName();

    private static final Uri WEBSITE_LINK;
    private static final Uri STORAGE_LINK;
    private static final String NAME_OF_LOCAL_FILE;
    private static final SharedPreferences PREFERENCES;

    // Sentinel meaning the result is final and no file will come; a new request is never started
    // after this.
    private static final File NOT_RESTORABLE_STATE = new File("NOT_RESTORABLE_STATE");
    // Sentinel meaning no result yet; only in this state can fetchFile start a request.
    private static final File INITIAL_STATE = new File("INITIAL_STATE");

    static {
        WEBSITE_LINK = Uri.parse(getString(R.string.dreamland_assets_link,
                getString(R.string.build__storage_bucket__dreamland),
                getString(R.string.build__flavor_name)));

        STORAGE_LINK = Uri.parse(getString(R.string.firebase_assets_link,
                getString(R.string.build__storage_bucket__google),
                getString(R.string.build__flavor_name)));

        // Must run after both links are assigned, because the name is a hash of them.
        NAME_OF_LOCAL_FILE = newNameOfLocalFile();

        PREFERENCES = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    // Singleton

    @NonNull
    public static VendorAssetsLoader shared() {
        return SingletonHolder.SHARED_INSTANCE;
    }

    // Field initializers run before this body, so mLocalFile is already set here even though it is
    // declared below.
    private VendorAssetsLoader() {
        // Чисти преференсы если определенно их хранился старый бандл, а файла нет
        // в локальном хранилище ты последним успешно скачанным
        if (isNotReadableFile(mLocalFile)) {
            PREFERENCES.edit().clear().apply();
        }
    }

    // Instance Fields

    @NonNull
    private final ArrayList<WeakReference<OnSuccessListener<InputStream>>> mListeners = new ArrayList<>();
    @NonNull
    private final Object mSyncLock = new Object();

    @NonNull
    private RemoteFileDownloader mRemoteFileDownloader = new RemoteFileDownloader();
    @NonNull
    private AtomicBoolean mRequestInProgress = new AtomicBoolean(false);

    @NonNull
    private final File mLocalFile = new File(getBaseDir(), nameOfLocalFile());
    @NonNull
    private File mDownloadedFile = INITIAL_STATE;

    // Public Methods

    /**
     * В колл бэк возвращает FileInputStream для файла. Автоматически закрывается после выполнения
     * метода onSuccess.
     * Listener -> WeakRef - нужно хранить минимум одну сильную ссылку на лисенер для обновления значений
     * мы не контролируем время жизни лисенера по этому ты используем WeakReference чтоб не мешать GC
     * собирать мусор
     */
    @Override
    public void fetch(@NonNull OnSuccessListener<InputStream> listener) {
        synchronized (mSyncLock) {
            // Listeners are matched by equals against the live referent, so registering the same
            // listener twice adds it once.
            if (Stream.of(mListeners).noneMatch(reference -> listener.equals(reference.get()))) {
                mListeners.add(new WeakReference<>(listener));
            }
        }

        // postAsync runs right after, so a listener added once a result exists is served at once
        // without a new request.
        fetchFile();
        postAsync();
    }

    @Nullable
    @Override
    protected String nameOfLocalFile() {
        return NAME_OF_LOCAL_FILE;
    }

    @Nullable
    @Override
    protected Uri websiteLink() {
        return WEBSITE_LINK;
    }

    @Nullable
    @Override
    protected Uri storageLink() {
        return STORAGE_LINK;
    }

    // Private Methods

    @WorkerThread
    private void fetchFile() {
        // We can't create new request if we already get NOT_RESTORABLE_STATE
        //
        // То есть если предыдущего запроса мы получили файл (или определенно там ошибка и буфер
        // INITIAL_STATE) то мы более не можем создать запрос
        synchronized (mSyncLock) {
            // Перепроверь не был ли уже файл предыдущим запросом
            if (!mDownloadedFile.equals(INITIAL_STATE)) {
                return;
            }

            // Теперь нужно атомарно определиться, та мы запрос уже делаем?
            if (!mRequestInProgress.compareAndSet(false, true)) {
                return;
            }
        }

        mRemoteFileDownloader.fetchFile(PREFERENCES, websiteLink(), storageLink(), downloadedFile -> {

            try {
                // mLocalFile could not exist, but also can be a directory or
                // unreadable .zip file.
                // So we should copy file with deleting original file
                FileUtilsV2_2.deleteQuietly(mLocalFile);

                FileUtilsV2_2.copyFile(downloadedFile, mLocalFile);

            } catch (IOException e) {
                Logger.e(TAG, e);
            } finally {
                // The file is only scheduled for deletion at process exit, so it stays readable
                // for the zip check below and for the listeners.
                FileUtils.forceDeleteOnExitQuietly(downloadedFile);
            }

            // If the entry is missing and no ZipException is thrown, the state stays
            // INITIAL_STATE, so a later fetch can request again.
            try {
                // Тут мы проверяем как раз что внутри архива есть нужная нам
                // папка, дабы определить, что архив более менее цел
                if (ZipUtil.containsEntry(downloadedFile, Dirs.VENDOR_ASSETS)) {
                    // Тут мы в критической секции блокируем синхр. mDownloadedFile и пинаем в него
                    // новое значение
                    synchronized (mSyncLock) {
                        mDownloadedFile = downloadedFile;
                    }
                }

            } catch (ZipException ex) {
                Logger.e(TAG, ex);

                synchronized (mSyncLock) {
                    mDownloadedFile = NOT_RESTORABLE_STATE;
                }
            }

            // Cleared before postAsync so a fetch arriving during delivery isn't blocked by a
            // stale flag.
            mRequestInProgress.set(false);

            postAsync();
        }, error -> {

            // Only HTTP errors are final, and a 304 serves the local copy of the unchanged archive;
            // other errors leave INITIAL_STATE so a later fetch retries.
            if (error instanceof HttpException) {
                synchronized (mSyncLock) {
                    mDownloadedFile = isHttp304NotModified(error) ? mLocalFile : NOT_RESTORABLE_STATE;
                }
            }

            // A 304 is an expected answer, not logged as a warning.
            if (!isHttp304NotModified(error)) {
                Logger.w(TAG, error);
            }

            mRequestInProgress.set(false);

            postAsync();
        });
    }

    // Отсылаем файл подписчикам и очищаем список подписчиков
    @WorkerThread
    private void postAsync() {
        // Тут нам нужно опять атомарно определить, что подписчики ёсть и найти запрос на что-то не
        // INITIAL_STATE состояние. То есть мы нашли коллбек всё гуд
        List<OnSuccessListener<InputStream>> invokers;
        File downloadedFile;
        synchronized (mSyncLock) {
            // Nothing to deliver yet, and listeners stay registered for the later result.
            if (CollectionUtils.isEmpty(mListeners) || mDownloadedFile.equals(INITIAL_STATE)) {
                return;
            }

            downloadedFile = mDownloadedFile;
            // The snapshot is taken under the lock and then cleared, so each listener is served at
            // most once; collected listeners are dropped.
            invokers = Stream.of(mListeners).map(Reference::get).filter(Objects::nonNull).collect(Collectors.toUnmodifiableList());
            mListeners.clear();
        }

        if (CollectionUtils.isEmpty(invokers)) {
            return;
        }
        // On a final failure the listeners were already removed above and are never called back.
        if (downloadedFile.equals(NOT_RESTORABLE_STATE)) {
            return;
        }

        // Listeners run off the lock on the AsyncTask executor, so a slow listener doesn't hold
        // mSyncLock.
        AsyncTask.execute(() -> Stream.of(invokers).forEach(invoker -> postQuietly(invoker, downloadedFile)));
    }

    @WorkerThread
    private void postQuietly(@NonNull OnSuccessListener<InputStream> listener, @NonNull File downloadedFile) {
        Guard.notNull(listener, "listener is null");
        Guard.notNull(downloadedFile, "file is null");

        // Each listener gets its own stream, closed once onSuccess returns; the listener must not
        // keep it.
        try (InputStream inputStream = new FileInputStream(downloadedFile)) {
            listener.onSuccess(inputStream);
        } catch (IOException error) {
            // Read errors are only logged; other listeners are still called.
            Logger.w(TAG, error);
        }
    }

    @NonNull
    private static String newNameOfLocalFile() {
        // The local file name contains a hash of both links, so builds with different links
        // don't share the same file
        final byte[] servers = DigestUtils.md5(WEBSITE_LINK.toString() + ":" + STORAGE_LINK.toString());
        // The first 8 hex characters of the 32-character MD5 are kept, so the name has the form
        // downloaded_files/vendor_assets-<8 hex chars>.zip.
        final String serversHash = new String(Hex.encodeHex(servers)).substring(0, 8);

        return TextUtils.join("/", Arrays.asList(
                Dirs.DOWNLOADED_FILES,
                String.format(Dirs.VENDOR_ASSETS + "-%s.zip", serversHash)
        ));
    }

    // File Methods

    private boolean isReadableFile(@Nullable File file) {
        return ((file != null) && file.exists() && file.isFile() && file.canRead());
    }
    private boolean isNotReadableFile(@Nullable File file) {
        return !isReadableFile(file);
    }

    // Context Methods

    private static Context getContext() {
        return ContextUtils.getApplicationContext();
    }

    // Resources / Strings

    private static Resources getResources() {
        return getContext().getResources();
    }

    private static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    private static String getString(@StringRes int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    // Utilities

    private File getBaseDir() {
        // getNoBackupFilesDir exists only from API 21 (LOLLIPOP), so older versions fall back to
        // the files dir.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? getContext().getNoBackupFilesDir()
                : getContext().getFilesDir());
    }

    private static boolean isHttp304NotModified(@NonNull Exception error) {
        return error instanceof HttpException &&
                ((HttpException) error).code() == HTTP_NOT_MODIFIED;
    }

    // Classes

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is built lazily on the first call to shared(), and class
         * loading makes that thread-safe.
         */
        @NonNull
        private static final VendorAssetsLoader SHARED_INSTANCE = new VendorAssetsLoader();
    }

    private interface Dirs {
        String DOWNLOADED_FILES = "downloaded_files";
        String VENDOR_ASSETS = "vendor_assets";
    }
}
