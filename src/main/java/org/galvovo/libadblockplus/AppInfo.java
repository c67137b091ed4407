package org.galvovo.libadblockplus;

/**
 * Information about the application that hosts the engine; the emulated engine reads none.
 */
public final class AppInfo {

    private AppInfo() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {}

        /**
         * Every build returns an empty AppInfo, because the builder takes no settings.
         */
        public AppInfo build() {
            return new AppInfo();
        }
    }
}
