/*
 * Downloads a remote file into a new temporary file in the app cache, trying a plain HTTP link
 * first and Firebase Storage second. The website request carries the stored ETag. A 304 ends the
 * attempt with an HttpException of code 304 and skips storage, while any other website failure
 * triggers the storage path. The storage path first compares the object's MD5 metadata with the
 * stored hash and reports a synthetic 304 when they match. On success the hash, and for the
 * website also the ETag, go into the caller's SharedPreferences, and the file is passed to
 * onSuccess, which then owns it.
 */
package org.galvovo.libadblockplus.android.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.roxiemobile.androidcommons.concurrent.ParallelWorkerThreadExecutor;
import com.roxiemobile.androidcommons.diagnostics.Guard;
import com.roxiemobile.androidcommons.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.apache.commons.codec.digest.DigestUtils;
import org.chromium.base.ContextUtils;
import org.zeroturnaround.zip.commons.FileUtilsV2_2;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

final class RemoteFileDownloader {

    // Types

    private interface Prefs {
        /**
         * These are keys in the caller's SharedPreferences. The MD5 is stored as Base64, the form
         * Firebase Storage metadata uses, so both sources can be compared.
         */
        String VALUE_MD5HASH = "urn:roxiemobile:shared:prefs.MD5HASH";
        String VALUE_ETAG = "urn:roxiemobile:shared:prefs.ETAG";
    }


    // Constants

    private static final String HTTP_HEADER_ETAG = "ETag";


    // Constructors

    RemoteFileDownloader() {
    }


    // Methods

    void fetchFile(SharedPreferences preferences, Uri websiteLink, Uri remoteStorageLink,
                   OnSuccessListener<File> onSuccess, OnFailureListener onFailure) {

        Guard.notNull(preferences, "preferences is null");
        Guard.notNull(websiteLink, "websiteLink is null");
        Guard.notNull(remoteStorageLink, "storageLink is null");
        // onFailure is not checked, since postOnFailureQuietly ignores a null listener.
        Guard.notNull(onSuccess, "onSuccess is null");

        // A 304 from the website means the cached copy is current, so the storage fallback is
        // skipped.
        fetchFileFromWebsite(preferences, websiteLink, onSuccess, ex -> {
            if (isHttp304NotModified(ex)) {
                postOnFailureQuietly(onFailure, ex);

            } else{
                fetchFileFromStorage(preferences, remoteStorageLink, onSuccess, ex2 -> {
                    postOnFailureQuietly(onFailure, ex);
                });
            }
        });
    }


    // Private Methods

    private void fetchFileFromWebsite(SharedPreferences preferences, Uri websiteLink, OnSuccessListener<File> onSuccess, OnFailureListener onFailure) {
        Guard.notNull(preferences, "preferences is null");
        Guard.notNull(websiteLink, "websiteLink is null");
        Guard.notNull(onSuccess, "successListener is null");

        // A fresh client for each fetch, with a 15 second limit on the whole call, matching the 15
        // second retry limit set for storage.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS).build();

        // Retrofit requires a base URL, but the request itself is given the full link as a string.
        // Callbacks run on the worker executor, so the body is written to disk there.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(httpClient)
                .callbackExecutor(ParallelWorkerThreadExecutor.shared())
                .build();

        DreamlandApiService service = retrofit.create(DreamlandApiService.class);

        // This is null when nothing has been stored yet.
        final String etag = preferences.getString(Prefs.VALUE_ETAG, null);

        Call<ResponseBody> call = service.getFile(websiteLink.toString(), etag);
        call.enqueue(new ExponentialBackoffCallback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (null != responseBody) {
                        try {
                            // Get a temporary file for writing
                            File outputFile = newTemporaryFile();

                            // Write stream to this temporary file
                            writeInputStreamToFile(responseBody.byteStream(), outputFile);

                            // The MD5 is taken over the file as written and encoded Base64 without
                            // line breaks, so a later storage metadata check can compare it
                            // directly.
                            byte[] md5Hash = DigestUtils.digest(DigestUtils.getMd5Digest(), outputFile);
                            final String base64 = Base64.encodeToString(md5Hash, Base64.NO_WRAP);
                            // This may be null when the server sends no ETag; putString with null
                            // removes the older stored value.
                            final String etag = response.headers().get(HTTP_HEADER_ETAG);

                            preferences.edit()
                                    .putString(Prefs.VALUE_MD5HASH, base64)
                                    .putString(Prefs.VALUE_ETAG, etag).apply();

                            onSuccess.onSuccess(outputFile);

                        } catch (IOException e) {
                            postOnFailureQuietly(onFailure, e);
                        }

                    } else {
                        IOException error = new IOException("Could not download file from project's website (responseBody is null).", new HttpException(response));
                        postOnFailureQuietly(onFailure, error);
                    }

                } else {
                    // A 304 is reported as an HttpException of code 304 built from a synthetic
                    // response, which fetchFile and its callers treat as unchanged.
                    if (isHttp304NotModified(response)) {
                        // Response 304 Not Modified
                        HttpException error = new HttpException(newResponse304NotModified());
                        postOnFailureQuietly(onFailure, error);

                    } else {
                        // Codes such as 404 fail at once. 5xx, 408 and 429 go through the back-off
                        // in onFailure.
                        if ( ! isRetryableError(response.code())) {
                            HttpException error = new HttpException(response);
                            postOnFailureQuietly(onFailure, error);

                        } else {
                            onFailure(call, new HttpException(response));
                        }
                    }
                }
            }

            @Override
            public void onFailedAfterRetry(Throwable throwable) {
                // This is reached after three retried network failures or retryable statuses.
                IOException error = new IOException("Could not download file from project's website.", throwable);
                postOnFailureQuietly(onFailure, error);
            }
        });
    }

    private void fetchFileFromStorage(SharedPreferences preferences, Uri storageLink, OnSuccessListener<File> onSuccess, OnFailureListener onFailure) {
        Guard.notNull(preferences, "preferences is null");
        Guard.notNull(storageLink, "storageLink is null");
        Guard.notNull(onSuccess, "successListener is null");

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            // Gives the storage download the same 15 second budget as the website call.
            storage.setMaxDownloadRetryTimeMillis(15000);

            // A malformed link makes this throw IllegalArgumentException, which the catch below
            // reports as an IOException.
            StorageReference storageRef = storage.getReferenceFromUrl(storageLink.toString());

            // The download starts only after the metadata shows a hash different from the stored
            // one.
            fetchFileMetadata(storageRef, preferences, metadata -> {
                // Runnable::run runs the listener on the thread that delivers the result, so the
                // stream is read there.
                storageRef.getStream().addOnSuccessListener(Runnable::run, snapshot -> {
                    try {
                        // Get a temporary file for writing
                        File outputFile = newTemporaryFile();

                        // Write stream to this temporary file
                        writeInputStreamToFile(snapshot.getStream(), outputFile);

                        // Storage has no ETag, so the stored one is cleared; otherwise a later
                        // website request could get a 304 for a copy that came from storage.
                        preferences.edit()
                                .putString(Prefs.VALUE_MD5HASH, metadata.getMd5Hash())
                                .putString(Prefs.VALUE_ETAG, null)
                                .apply();

                        onSuccess.onSuccess(outputFile);

                    } catch (IOException e) {
                        postOnFailureQuietly(onFailure, e);
                    }

                }).addOnFailureListener(e -> {
                    IOException error = new IOException("Could not download file from Firebase.", e);
                    postOnFailureQuietly(onFailure, error);
                });

            }, onFailure);

        } catch (IllegalArgumentException e) {
            IOException error = new IOException("Could not get storage reference.", e);
            postOnFailureQuietly(onFailure, error);
        }
    }

    private void fetchFileMetadata(StorageReference storageReference, SharedPreferences preferences,
                                   OnSuccessListener<StorageMetadata> onSuccess, OnFailureListener onFailure) {

        Guard.notNull(storageReference, "storageRef is null");
        Guard.notNull(preferences, "preferences is null");
        Guard.notNull(onSuccess, "successListener is null");

        storageReference.getMetadata()
                .addOnSuccessListener(metadata -> {
                    String md5hash = metadata.getMd5Hash();
                    // A null hash cannot be compared, so it is reported as a failure rather than
                    // forcing a download.
                    if (null != md5hash) {
                        String storedMd5hash = preferences.getString(Prefs.VALUE_MD5HASH, null);
                        // Any difference, including no stored hash at all, counts as changed.
                        if (!md5hash.equals(storedMd5hash)) {
                            onSuccess.onSuccess(metadata);

                        } else {
                            // Stored hash matches, treat as 304 Not Modified
                            HttpException error = new HttpException(newResponse304NotModified());
                            postOnFailureQuietly(onFailure, error);
                        }

                    } else {
                        IOException error = new IOException("Could not request metadata from Firebase (md5Hash is null).");
                        postOnFailureQuietly(onFailure, error);
                    }
                })
                .addOnFailureListener(e -> {
                    IOException error = new IOException("Could not request metadata from Firebase.", e);
                    postOnFailureQuietly(onFailure, error);
                });
    }


    // Helpers

    private static Context getContext() {
        return ContextUtils.getApplicationContext();
    }

    private File newTemporaryFile() throws IOException {
        // Each call creates a new uniquely named bstream-*.raw file in the cache directory;
        // nothing in this class deletes it.
        return File.createTempFile("bstream-", ".raw", getContext().getCacheDir());
    }

    private void writeInputStreamToFile(InputStream input, File outputFile) throws IOException {
        Guard.notNull(input, "input is null");
        Guard.notNull(outputFile, "outputFile is null");

        // The input is closed too, ending the website's response or the storage download.
        try (input; FileOutputStream output = FileUtilsV2_2.openOutputStream(outputFile)) {
            IOUtils.copy(input, output);
            output.flush();
        }
    }

    private static <T> Response<T> newResponse304NotModified() {
        // Response.error needs a non-2xx raw response with a request attached. The localhost
        // request only satisfies that and is never sent.
        return Response.error(Util.EMPTY_RESPONSE,
                new okhttp3.Response.Builder()
                        .code(304).message("Not Modified").protocol(Protocol.HTTP_1_1)
                        .request(new Request.Builder().url("http://localhost/").build())
                        .build());
    }

    private static boolean isHttp304NotModified(Response<ResponseBody> response) {
        return null != response && response.code() == 304;
    }

    private static boolean isHttp304NotModified(Exception exception) {
        if (exception instanceof HttpException) {
            HttpException ex = (HttpException) exception;
            return ex.code() == 304;
        }
        return false;
    }

    private static void postOnFailureQuietly(OnFailureListener onFailure, Exception exception) {
        // Null listeners and null exceptions are ignored, so callers can pass an optional
        // onFailure.
        if (onFailure != null && exception != null) {
            onFailure.onFailure(exception);
        }
    }
}
