// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or tunnel here).
package com.anchorfree.hydrasdk.api.data;

public final class Country {

    private final String mCountry;

    public Country(String country) {
        mCountry = country;
    }

    public String getCountry() {
        return mCountry;
    }
}
