package org.galvovo.libadblockplus;

/**
 * A filter of the engine: the JS value holding its text. Made by the native layer from a pointer.
 */
public final class Filter extends JsValue {

    /**
     * Whoever receives a filter disposes it, as AdblockEngine.matches does.
     */
    private Filter(long ptr) {
        super(ptr);
    }
}
