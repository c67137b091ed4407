/*
 * Serves vendor asset files from in-memory caches: plain text, trimmed line lists and raw bytes by
 * filename, plus fixed adblock URL filter lists, CSS selector lists and JavaScript snippets by
 * resource id. Each lookup first tries a copy unpacked into the app's internal storage and falls
 * back to the asset bundled in the APK. The single shared instance starts a background task that
 * warms the adblock caches and then asks a loader for a zip archive. When the archive arrives, it
 * replaces the unpacked directory, empties every cache under the same lock the getters use, warms
 * the caches again and notifies weakly held listeners.
 */
package org.galvovo.libadblockplus.adblockpluscore.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.google.android.gms.tasks.OnSuccessListener;
import com.roxiemobile.androidcommons.diagnostics.Guard;
import com.roxiemobile.androidcommons.logging.Logger;
import com.roxiemobile.androidcommons.util.IOUtils;
import com.roxiemobile.androidcommons.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.annotation.Nonnull;

import okio.ByteString;

import org.galvovo.libadblockplus.adblockpluscore.R;
import org.galvovo.libadblockplus.android.network.VendorAssetsLoader;
import org.chromium.base.ContextUtils;
import org.chromium.base.FileUtils;
import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;
import org.zeroturnaround.zip.commons.FileUtilsV2_2;

import static com.annimon.stream.Collectors.toUnmodifiableList;

/**
 * A final class with a private constructor, so shared() is the only way to reach an instance.
 */
public final class VendorAssetsProvider {

    // Properties

    private static final String TAG = VendorAssetsProvider.class.getSimpleName();

    // Declarations

    private interface Dirs {
        /**
         * These names are joined with "/" into paths that are relative both to the base directory
         * and to the APK asset root, e.g. "vendor_assets/adblock/url/blacklisted_hosts.txt".
         */
        String VENDOR_ASSETS = "vendor_assets";
        String ADBLOCK = "adblock";
        String URL = "url";
        String CSS = "css";
        String JS = "js";
    }

    /**
     * Caches for the public filename-based getters. An entry stays until unpackVendorAssets clears
     * every cache.
     */
    private final HashMap<String, String> mStringAssets = new HashMap<>();
    private final HashMap<String, List<String>> mStringListAssets = new HashMap<>();
    private final HashMap<String, ByteString> mBinaryAssets = new HashMap<>();

    /**
     * Guards all six caches. unpackVendorAssets also holds it while deleting and rewriting the
     * unpacked directory, so no getter reads files during that step.
     */
    private final Object mAssetsLock = new Object();

    /**
     * Adblock caches are keyed by resource id, not by filename. Each id maps to one fixed file
     * name in the public getters below.
     */
    private final SparseArray<List<String>> mUrlFilters = new SparseArray<>();
    private final SparseArray<List<String>> mCssSelectors = new SparseArray<>();
    private final SparseArray<String> mJsSnippets = new SparseArray<>();

    /**
     * Listeners are held weakly, so registering does not keep them alive. Cleared references are
     * pruned only by removeListener and are skipped when notifying.
     */
    private final ArrayList<WeakReference<VendorAssetsListener>> mListeners = new ArrayList<>();
    private final Object mListenersLock = new Object();

    /**
     * Callback handed to the loader. A delivered archive stream goes straight to
     * unpackVendorAssets.
     */
    private final OnSuccessListener<InputStream> mVendorAssetsListener =
            inputStream -> unpackVendorAssets(inputStream);

    // Interface

    public interface VendorAssetsListener {
        /**
         * Notifies listener about changes in the vendor assets.
         */
        void onVendorAssetsChanged();
    }

    // Construction

    public static VendorAssetsProvider shared() {
        // Holder idiom: the instance is built when SingletonHolder is first initialized. JVM class
        // initialization makes that happen only once.
        return SingletonHolder.SHARED_INSTANCE;
    }

    // Life cycle

    private VendorAssetsProvider() {
        // Runs off the calling thread. Preloading comes first, so the bundled or previously
        // unpacked assets are cached before a newly fetched archive can replace them.
        AsyncTask.execute(() -> {
            preloadAssets();
            fetchVendorAssets();
        });
    }

    // Operations

    @NonNull
    public String getAssetAsString(@NonNull String filename) {
        // Defaults to UTF-8 decoding.
        return getAssetAsString(filename, StandardCharsets.UTF_8);
    }

    @NonNull
    public String getAssetAsString(@NonNull String filename, @NonNull Charset charset) {
        // The cache is keyed only by filename, so the charset of the first call that loads a file
        // decides the cached text until the caches are cleared.
        synchronized (mAssetsLock) {
            String result = mStringAssets.get(filename);

            // A missing entry means not yet loaded. The unpacked copy wins over the bundled asset
            // with the same relative path.
            if (result == null) {
                // File path relative to the assets directory root
                String filepath = TextUtils.join("/", Arrays.asList(
                        Dirs.VENDOR_ASSETS,
                        filename
                ));

                // Load file from the internal storage
                File assetFile = new File(getBaseDir(), filepath);
                if (isReadableFile(assetFile)) {
                    result = loadAssetFileAsString(assetFile, charset);
                }

                // Load asset file
                if (result == null) {
                    // Falls back to the bundled asset when no readable unpacked file exists or
                    // reading it failed and returned null.
                    result = IOUtils.loadAssetAsString(getContext(), filepath, charset);
                }

                // Remember result
                mStringAssets.put(filename, result);
            }

            return result;
        }
    }

    @NonNull
    public List<String> getAssetAsStringList(@NonNull String filename) {
        return getAssetAsStringList(filename, StandardCharsets.UTF_8);
    }

    @NonNull
    public List<String> getAssetAsStringList(@NonNull String filename, @NonNull Charset charset) {
        synchronized (mAssetsLock) {
            List<String> result = mStringListAssets.get(filename);

            if (result == null) {
                // File path relative to the assets directory root
                String filepath = TextUtils.join("/", Arrays.asList(
                        Dirs.VENDOR_ASSETS,
                        filename
                ));

                // Load file from the internal storage
                File assetFile = new File(getBaseDir(), filepath);
                if (isReadableFile(assetFile)) {
                    result = loadAssetFileAsStringList(assetFile, charset);
                }

                // Load asset file
                if (result == null) {
                    result = loadAssetAsStringList(getContext(), filepath, charset);
                }

                // Make immutable list
                result = Collections.unmodifiableList(result);

                // Remember result
                mStringListAssets.put(filename, result);
            }

            return result;
        }
    }

    @NonNull
    public ByteString getAssetAsByteString(@NonNull String filename) {
        synchronized (mAssetsLock) {
            ByteString result = mBinaryAssets.get(filename);

            if (result == null) {
                // File path relative to the assets directory root
                String filepath = TextUtils.join("/", Arrays.asList(
                        Dirs.VENDOR_ASSETS,
                        filename
                ));

                // Load file from the internal storage
                File assetFile = new File(getBaseDir(), filepath);
                if (isReadableFile(assetFile)) {
                    byte[] bytes = loadAssetFileAsByteArray(assetFile);
                    // A failed read yields null bytes, so the next step loads the bundled asset
                    // instead.
                    result = (bytes != null) ? ByteString.of(bytes) : null;
                }

                // Load asset file
                if (result == null) {
                    result = ByteString.of(IOUtils.loadAsset(getContext(), filepath));
                }

                // Remember result
                mBinaryAssets.put(filename, result);
            }

            return result;
        }
    }

    @NonNull
    public List<String> getUrlFilters(@Nonnull @IdRes int id) {
        List<String> result;

        // Each id maps to one fixed file under vendor_assets/adblock/url. Any other id throws the
        // unchecked InvalidParameterException.
        if (id == R.id.adblock__blacklisted_hosts) {
            result = getUrlFilters(id, "blacklisted_hosts.txt");
        } else if (id == R.id.adblock__blacklisted_paths) {
            result = getUrlFilters(id, "blacklisted_paths.txt");
        } else if (id == R.id.adblock__whitelisted_hosts) {
            result = getUrlFilters(id, "whitelisted_hosts.txt");
        } else if (id == R.id.adblock__whitelisted_paths) {
            result = getUrlFilters(id, "whitelisted_paths.txt");
        } else {
            throw new InvalidParameterException();
        }

        return result;
    }

    @NonNull
    public List<String> getCssSelectors(@Nonnull @IdRes int id) {
        List<String> result;

        // Each id maps to one file under vendor_assets/adblock/css. Other ids throw
        // InvalidParameterException.
        if (id == R.id.adblock__elemhide) {
            result = getCssSelectors(id, "elemhide.txt");
        } else if (id == R.id.adblock__elemhide_emulation) {
            result = getCssSelectors(id, "elemhide_emulation.txt");
        } else {
            throw new InvalidParameterException();
        }

        return result;
    }

    @NonNull
    public String getJsSnippet(@Nonnull @IdRes int id) {
        String result;

        // Each id maps to one file under vendor_assets/adblock/js. Other ids throw
        // InvalidParameterException.
        if (id == R.id.adblock__snippets_js) {
            result = getJsSnippet(id, "snippets.js");
        } else if (id == R.id.adblock__vendor_core_js) {
            result = getJsSnippet(id, "vendor_core.js");
        } else if (id == R.id.adblock__vendor_js) {
            result = getJsSnippet(id, "vendor.js");
        } else {
            throw new InvalidParameterException();
        }

        return result;
    }

    public void addListener(@NonNull VendorAssetsListener listener) {
        Guard.notNull(listener, "listener is null");
        synchronized (mListenersLock) {
            // The duplicate check compares by equals against live referents only, so a listener
            // whose old reference was cleared can be added again.
            boolean isRegistered = Stream.of(mListeners)
                    .anyMatch(e -> listener.equals(e.get()));
            if (!isRegistered) {
                mListeners.add(new WeakReference<>(listener));
            }
        }
    }

    public void removeListener(@NonNull VendorAssetsListener listener) {
        Guard.notNull(listener, "listener is null");
        synchronized (mListenersLock) {
            Iterator<WeakReference<VendorAssetsListener>> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                VendorAssetsListener item = iterator.next().get();
                // The same pass also drops references whose listener has been garbage collected.
                if (item == null || item.equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }

    // Implementation

    @NonNull
    private static Context getContext() {
        return ContextUtils.getApplicationContext();
    }

    @NonNull
    private File getBaseDir() {
        // From API 21 the no-backup directory keeps the unpacked archive out of automatic backups.
        // Older devices use the regular files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getContext().getNoBackupFilesDir();
        } else {
            return getContext().getFilesDir();
        }
    }

    /**
     * Calls each of the nine adblock getters once, only to fill the id-keyed caches. The results
     * are discarded.
     */
    private void preloadAssets() {
        // Load adblock assets in advance
        getUrlFilters(R.id.adblock__blacklisted_hosts);
        getUrlFilters(R.id.adblock__blacklisted_paths);
        getUrlFilters(R.id.adblock__whitelisted_hosts);
        getUrlFilters(R.id.adblock__whitelisted_paths);
        getCssSelectors(R.id.adblock__elemhide);
        getCssSelectors(R.id.adblock__elemhide_emulation);
        getJsSnippet(R.id.adblock__snippets_js);
        getJsSnippet(R.id.adblock__vendor_core_js);
        getJsSnippet(R.id.adblock__vendor_js);
    }

    @NonNull
    private List<String> getUrlFilters(@Nonnull @IdRes int id, @Nonnull @Size(min = 1) String filename) {
        synchronized (mAssetsLock) {
            List<String> result = mUrlFilters.get(id);

            if (result == null) {
                // File path relative to the assets directory root
                String filepath = TextUtils.join("/", Arrays.asList(
                        Dirs.VENDOR_ASSETS,
                        Dirs.ADBLOCK,
                        Dirs.URL,
                        filename
                ));

                // Load file from the internal storage
                File assetFile = new File(getBaseDir(), filepath);
                if (isReadableFile(assetFile)) {
                    result = loadAssetFileAsStringList(assetFile);
                }

                // Load asset file
                if (result == null) {
                    result = loadAssetAsStringList(getContext(), filepath);
                }

                // Remove duplicate elements
                LinkedHashSet<String> set = new LinkedHashSet<>(result);
                result = Stream.of(set).collect(toUnmodifiableList());

                // Remember result
                mUrlFilters.put(id, result);
            }

            return result;
        }
    }

    @NonNull
    private List<String> getCssSelectors(@Nonnull @IdRes int id, @Nonnull @Size(min = 1) String filename) {
        synchronized (mAssetsLock) {
            List<String> result = mCssSelectors.get(id);

            if (result == null) {
                // File path relative to the assets directory root
                String filepath = TextUtils.join("/", Arrays.asList(
                        Dirs.VENDOR_ASSETS,
                        Dirs.ADBLOCK,
                        Dirs.CSS,
                        filename
                ));

                // Load file from the internal storage
                File assetFile = new File(getBaseDir(), filepath);
                if (isReadableFile(assetFile)) {
                    result = loadAssetFileAsStringList(assetFile);
                }

                // Load asset file
                if (result == null) {
                    result = loadAssetAsStringList(getContext(), filepath);
                }

                // Remove duplicate elements
                LinkedHashSet<String> set = new LinkedHashSet<>(result);
                // Same de-duplication as URL filters: first occurrences are kept in file order,
                // and the result is unmodifiable.
                result = Stream.of(set).collect(toUnmodifiableList());

                // Remember result
                mCssSelectors.put(id, result);
            }

            return result;
        }
    }

    @NonNull
    private String getJsSnippet(@Nonnull @IdRes int id, @Nonnull @Size(min = 1) String filename) {
        synchronized (mAssetsLock) {
            String result = mJsSnippets.get(id);

            if (result == null) {
                // File path relative to the assets directory root
                String filepath = TextUtils.join("/", Arrays.asList(
                        Dirs.VENDOR_ASSETS,
                        Dirs.ADBLOCK,
                        Dirs.JS,
                        filename
                ));

                // Load file from the internal storage
                File assetFile = new File(getBaseDir(), filepath);
                if (isReadableFile(assetFile)) {
                    result = loadAssetFileAsString(assetFile);
                }

                // Load asset file
                if (result == null) {
                    // Bundled JavaScript is always decoded as UTF-8, matching the unpacked-file
                    // path.
                    result = IOUtils.loadAssetAsString(getContext(), filepath, StandardCharsets.UTF_8);
                }

                // Remember result
                mJsSnippets.put(id, result);
            }

            return result;
        }
    }

    private void fetchVendorAssets() {
        // The loader receives the callback field, and unpacking happens whenever it reports
        // success.
        VendorAssetsLoader.shared().fetch(mVendorAssetsListener);
    }

    private void unpackVendorAssets(@NonNull InputStream inputStream) {
        // The whole unpack runs under mAssetsLock, so getters block until the directory and caches
        // are consistent again.
        Guard.notNull(inputStream, "stream is null");

        boolean isSucceeded = true;
        synchronized (mAssetsLock) {
            // The archive is unpacked into the base directory itself, so only entries under
            // vendor_assets/ land where the getters look.
            File outDir = new File(getBaseDir(), Dirs.VENDOR_ASSETS);
            try {
                if (outDir.exists()) {
                    // The old copy is deleted first so files absent from the new archive do not
                    // survive.
                    FileUtils.recursivelyDeleteFile(outDir);
                }
                ZipUtil.unpack(inputStream, getBaseDir());
            } catch (ZipException exception) {
                Logger.e(TAG, exception);
                if (outDir.exists()) {
                    FileUtils.recursivelyDeleteFile(outDir);
                } else {
                    isSucceeded = false;
                }
            }

            // Invalidate loaded assets
            if (isSucceeded) {
                // Clearing makes the next getter call reload from the new files or the bundled
                // assets.
                mStringAssets.clear();
                mStringListAssets.clear();
                mBinaryAssets.clear();

                mUrlFilters.clear();
                mCssSelectors.clear();
                mJsSnippets.clear();
            }
        }

        // Notify listeners about changes
        if (isSucceeded) {

            // Runs outside mAssetsLock because each getter takes the lock itself. Getters from
            // other threads may load between the clear and this call.
            preloadAssets();

            List<VendorAssetsListener> listeners;
            // A strong-reference snapshot taken under the listener lock. Notifying from the copy
            // lets a listener call addListener or removeListener in its callback without altering
            // the list being iterated.
            synchronized (mListenersLock) {
                // Get strong references to listeners
                listeners = Stream.of(mListeners).map(Reference::get).filter(Objects::nonNull)
                        .collect(toUnmodifiableList());
            }

            // Notify listeners about environment change
            Stream.of(listeners).forEach(VendorAssetsListener::onVendorAssetsChanged);
        }
    }

    @Nullable
    private List<String> loadAssetFileAsStringList(@Nonnull File assetFile) {
        return loadAssetFileAsStringList(assetFile, StandardCharsets.UTF_8);
    }

    @Nullable
    private List<String> loadAssetFileAsStringList(@Nonnull File assetFile, @Nonnull Charset charset) {
        Guard.notNull(assetFile, "assetFile is null");
        Guard.notNull(charset, "charset is null");

        // Each line is trimmed, and empty lines or lines starting with '!' are dropped, e.g. "  !
        // note" is skipped and " ads.example " becomes "ads.example".
        List<String> result = new ArrayList<>();

        // Open asset file
        try (InputStream inputStream = new FileInputStream(assetFile)) {
            // Open reader
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset)) {
                try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Filter out empty or commented lines
                        String trimmedLine = line.trim();
                        if (StringUtils.isNotEmpty(trimmedLine) && (trimmedLine.charAt(0) != '!')) {
                            result.add(trimmedLine);
                        }
                    }
                }
            }
        } catch (IOException exception) {
            Logger.w(TAG, exception);
            // A failed read returns null, so callers fall back to the bundled asset.
            result = null;
        }

        return result;
    }

    private boolean isReadableFile(@Nonnull File file) {
        Guard.notNull(file, "file is null");
        // A path that is a directory or lacks read permission counts as absent, sending the caller
        // to the bundled asset.
        return file.exists() && file.isFile() && file.canRead();
    }

    @Nullable
    private String loadAssetFileAsString(@Nonnull File assetFile) {
        return loadAssetFileAsString(assetFile, StandardCharsets.UTF_8);
    }

    @Nullable
    private String loadAssetFileAsString(@Nonnull File assetFile, @Nonnull Charset charset) {
        Guard.notNull(assetFile, "assetFile is null");
        Guard.notNull(charset, "charset is null");

        // Load content
        String result = null;
        try {
            // Reads the whole file at once. On IOException it logs and returns null, so the caller
            // falls back to the bundled asset.
            result = FileUtilsV2_2.readFileToString(assetFile, charset.name());
        } catch (IOException exception) {
            Logger.e(TAG, exception);
        }

        return result;
    }

    @Nullable
    private byte[] loadAssetFileAsByteArray(@Nonnull File assetFile) {
        Guard.notNull(assetFile, "assetFile is null");

        // Load content
        byte[] result = null;
        try (InputStream inputStream = FileUtilsV2_2.openInputStream(assetFile)) {
            // Reads all bytes into memory. On IOException it returns null, which
            // getAssetAsByteString treats as a signal to use the bundled asset.
            result = IOUtils.toByteArray(inputStream);
        } catch (IOException exception) {
            Logger.e(TAG, exception);
        }

        return result;
    }

    @NonNull
    private List<String> loadAssetAsStringList(@Nonnull Context context, @Nonnull @Size(min = 1) String path) {
        return loadAssetAsStringList(context, path, StandardCharsets.UTF_8);
    }

    @NonNull
    private List<String> loadAssetAsStringList(@Nonnull Context context, @Nonnull @Size(min = 1) String path, @Nonnull Charset charset) {
        Guard.notNull(context, "context is null");
        Guard.notBlank(path, "path is blank");
        Guard.notNull(charset, "charset is null");

        // Unlike the file-based loader, this one never returns null. A missing asset or read error
        // yields an empty or partial list, so the getters always get a list to de-duplicate.
        List<String> result = new ArrayList<>();

        // Open asset file
        InputStream inputStream = null;
        try {
            // Opened outside the try-with-resources chain, so the finally block below is
            // responsible for closing it.
            inputStream = context.getAssets().open(path);

            // Open reader
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset)) {
                try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Filter out empty or commented lines
                        String trimmedLine = line.trim();
                        // Applies the same filtering as loadAssetFileAsStringList: trimmed, no
                        // empty lines, no lines starting with '!'.
                        if (StringUtils.isNotEmpty(trimmedLine) && (trimmedLine.charAt(0) != '!')) {
                            result.add(trimmedLine);
                        }
                    }
                }
            }
        } catch (IOException exception) {
            // Errors are logged as warnings, and the lines read before the failure are still
            // returned.
            Logger.w(TAG, exception);
        } finally {
            // Close asset file
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    Logger.w(TAG, exception);
                }
            }
        }

        return result;
    }

    // Inner classes

    private static class SingletonHolder {
        // Singleton instance
        private static final VendorAssetsProvider SHARED_INSTANCE = new VendorAssetsProvider();
    }
}
