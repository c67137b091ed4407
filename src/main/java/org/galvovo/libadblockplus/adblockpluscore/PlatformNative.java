/*
 * Declares the native platform calls: ctor returns the pointer that every other call takes, and
 * dtor releases it. Platform calls ctor, setUpJsEngine, setUpFilterEngine, ensureFilterEngine and
 * dtor.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.AppInfo;
import org.galvovo.libadblockplus.FileSystem;
import org.galvovo.libadblockplus.HttpClient;
import org.galvovo.libadblockplus.IsAllowedConnectionCallback;
import org.galvovo.libadblockplus.LogSystem;

/**
 * The native layer behind the Platform class; PlatformEmuNative emulates it.
 */
public interface PlatformNative {

    long ctor(LogSystem logSystemNative, FileSystem fileSystemNative, HttpClient webRequestNative, String userJsDirectory);

    long getJsEnginePtr(long ptr);

    void dtor(long ptr);

    void ensureFilterEngine(long ptr);

    void setUpFilterEngine(long ptr, IsAllowedConnectionCallback isSubscriptionDownloadAllowedNative);

    /**
     * Platform passes 0L for the isolate provider pointer.
     */
    void setUpJsEngine(long ptr, AppInfo appInfo, long v8IsolateProviderPtr);
}
