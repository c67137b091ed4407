package org.galvovo.libadblockplus.adblockpluscore;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out the pointers of the emulated native objects: unique in the process and never 0, which
 * stands for no object.
 */
final class PointerGenerator {

    private static final AtomicLong LAST = new AtomicLong();

    private PointerGenerator() {}

    static long next() {
        // This is an atomic increment from 0: the first pointer is 1, and no two threads get the
        // same one.
        return LAST.incrementAndGet();
    }
}
