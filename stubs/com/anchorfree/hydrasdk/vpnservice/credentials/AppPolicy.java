// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.vpnservice.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Which apps the tunnel carries: all, or the listed packages. */
public final class AppPolicy implements Parcelable {

    private final List<String> mApps;

    private AppPolicy(List<String> apps) {
        mApps = apps;
    }

    public static AppPolicy forAll() {
        return new AppPolicy(new ArrayList<>());
    }

    public static AppPolicy forApps(List<String> apps) {
        return new AppPolicy(new ArrayList<>(apps));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mApps);
    }

    public static final Creator<AppPolicy> CREATOR = new Creator<AppPolicy>() {
        @Override public AppPolicy createFromParcel(Parcel in) { return new AppPolicy(in.createStringArrayList()); }
        @Override public AppPolicy[] newArray(int size) { return new AppPolicy[size]; }
    };
}
