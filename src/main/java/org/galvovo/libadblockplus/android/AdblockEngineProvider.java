/*
 * Creates one AdblockEngine for a base path on first use and drops it on release, telling the
 * registered listeners after each step. The instance lock guards the engine field, but the
 * listeners run outside the lock, so they may call back into the provider. A getEngine call after
 * release builds a fresh engine.
 */
package org.galvovo.libadblockplus.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the engine once, on first use, and releases it; tells its listeners of both.
 */
public final class AdblockEngineProvider {

    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    public interface EngineDisposedListener {
        void onAdblockEngineDisposed();
    }

    private final String mBasePath;
    private final List<EngineCreatedListener> mCreatedListeners = new CopyOnWriteArrayList<>();
    private final List<EngineDisposedListener> mDisposedListeners = new CopyOnWriteArrayList<>();
    private AdblockEngine mEngine;

    public AdblockEngineProvider(String basePath) {
        mBasePath = basePath;
    }

    public AdblockEngine getEngine() {
        final AdblockEngine engine;
        // The engine is built while the lock is held, so two concurrent first calls cannot both
        // create one.
        synchronized (this) {
            if (mEngine != null) {
                return mEngine;
            }
            engine = mEngine = new AdblockEngine(mBasePath);
        }
        // Only the caller that built the engine notifies the listeners; CopyOnWriteArrayList lets
        // listeners be added while this loop runs.
        for (EngineCreatedListener listener : mCreatedListeners) {
            listener.onAdblockEngineCreated(engine);
        }
        return engine;
    }

    public void release() {
        final AdblockEngine engine;
        synchronized (this) {
            // The field is read and cleared under the lock, so a second release sees null and does
            // nothing; each engine is disposed and reported only once.
            engine = mEngine;
            mEngine = null;
        }
        if (engine != null) {
            engine.dispose();
            for (EngineDisposedListener listener : mDisposedListeners) {
                listener.onAdblockEngineDisposed();
            }
        }
    }

    public void addEngineCreatedListener(EngineCreatedListener listener) {
        mCreatedListeners.add(listener);
    }

    public void addEngineDisposedListener(EngineDisposedListener listener) {
        mDisposedListeners.add(listener);
    }
}
