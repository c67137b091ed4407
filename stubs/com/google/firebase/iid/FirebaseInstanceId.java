// Plain stand-in for Firebase Instance ID (no registry serves it): a random id made once per
// process, with the time it was made.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Made anew in each process, unlike Firebase, which keeps the id across restarts.
     */
    private final String mId = UUID.randomUUID().toString();
    private final long mCreationTime = System.currentTimeMillis();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return mId;
    }

    public long getCreationTime() {
        return mCreationTime;
    }
}
