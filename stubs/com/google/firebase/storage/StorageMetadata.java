// Small working replacement for Firebase Storage (no registry serves it).
package com.google.firebase.storage;

public final class StorageMetadata {

    private final String mMd5Hash;

    StorageMetadata(String md5Hash) {
        mMd5Hash = md5Hash;
    }

    public String getMd5Hash() {
        return mMd5Hash;
    }
}
