// Stand-in for the Liftoff (Vungle) SDK's AdConfig: no options are used.
package com.vungle.ads;

public class AdConfig {
}
