// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.vpnsdk.userprocess;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.anchorfree.hydrasdk.vpnservice.credentials.AppPolicy;

/** The actions of the broadcasts the SDK sends when a session starts, changes or stops. */
public final class VpnBroadcast {

    private VpnBroadcast() {}

    public static String actionStarting(Context context) {
        return context.getPackageName() + ".vpn.STARTING";
    }

    public static String actionUpdating(Context context) {
        return context.getPackageName() + ".vpn.UPDATING";
    }

    public static String actionStop(Context context) {
        return context.getPackageName() + ".vpn.STOP";
    }

    /** The session a broadcast tells of, sent as the extra "extra:extra". */
    public static final class SessionInfo implements Parcelable {

        private final String mLocation;
        private final AppPolicy mPolicy;
        private final String mReason;
        private final Bundle mExtra;

        public SessionInfo(String location, AppPolicy policy, String reason, Bundle extra) {
            mLocation = location;
            mPolicy = policy;
            mReason = reason;
            mExtra = extra;
        }

        public String getLocation() { return mLocation; }
        public AppPolicy getPolicy() { return mPolicy; }
        public String getReason() { return mReason; }
        public Bundle getExtra() { return mExtra; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mLocation);
            dest.writeParcelable(mPolicy, flags);
            dest.writeString(mReason);
            dest.writeBundle(mExtra);
        }

        public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
            @Override
            public SessionInfo createFromParcel(Parcel in) {
                return new SessionInfo(in.readString(), in.readParcelable(AppPolicy.class.getClassLoader()),
                        in.readString(), in.readBundle(SessionInfo.class.getClassLoader()));
            }

            @Override
            public SessionInfo[] newArray(int size) {
                return new SessionInfo[size];
            }
        };
    }
}
