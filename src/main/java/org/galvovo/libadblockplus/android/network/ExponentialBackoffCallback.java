/*
 * Base Retrofit callback that retries a failed call up to three times, with exponentially growing
 * and jittered delays scheduled on the main looper. After that it hands the last error to
 * onFailedAfterRetry. Subclasses implement onResponse and can route HTTP codes into onFailure
 * themselves.
 */
package org.galvovo.libadblockplus.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class ExponentialBackoffCallback<T> implements Callback<T> {

    // Constants

    private static final int RETRY_DELAY = 300;
    private static final int RETRY_COUNT = 3;
    private static final int RND_MAX = 150;

    private static final Random RANDOM = new Random();
    private static final Handler SHARED_HANDLER = new Handler(Looper.getMainLooper());


    // Fields

    private int mRetryCount = 0;


    // Interface Methods

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // The counter belongs to this instance, and retry re-enqueues with this, so it counts
        // across attempts. Delays are 300, 600 and 1200 ms plus 0 to 149 ms of jitter, and the
        // fourth failure ends retrying.
        if (++mRetryCount <= RETRY_COUNT) {
            // Exponential back-off
            double delay = RETRY_DELAY * Math.pow(2, Math.max(0, mRetryCount - 1));
            delay += RANDOM.nextInt(RND_MAX);

            SHARED_HANDLER.postDelayed(() -> {
                retry(call);
            }, (long) delay);

        } else {
            onFailedAfterRetry(throwable);
        }
    }

    private void retry(Call<T> call) {
        // A Retrofit Call can be executed only once, so a fresh clone is enqueued.
        call.clone().enqueue(this);
    }


    // Protected Methods

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected boolean isRetryableError(int code) {
        // Server errors 500 to 599, 429 and 408 count as retryable.
        return  (code >= 500 && code < 600)
                || code == 429 /* Too Many Requests */
                || code == 408; /* Request Timeout */
    }


    // Abstract Methods

    public abstract void onFailedAfterRetry(Throwable throwable);
}
