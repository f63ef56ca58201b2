// Stand-in for the Meta Audience Network SDK's Ad.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();

    void destroy();
}
