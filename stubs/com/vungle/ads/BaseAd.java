// Stand-in for the Liftoff (Vungle) SDK's BaseAd.
package com.vungle.ads;

public abstract class BaseAd {
    protected String creativeId;

    public String getCreativeId() {
        return creativeId;
    }
}
