package org.galvovo.libadblockplus.adblockpluscore;

import org.galvovo.libadblockplus.Disposable;

/**
 * Base of the emulated native objects: each gets a unique pointer, the key under which its
 * *EmuNative map keeps it. Disposing releases nothing unless a subclass holds something.
 */
abstract class AbstractObjectEmu implements Disposable {

    /**
     * The pointer is fixed at construction and never 0, since PointerGenerator's first value is 1.
     */
    private final long mPtr = PointerGenerator.next();

    long ptr() {
        return mPtr;
    }

    @Override
    public void dispose() {
    }
}
