// Stand-in for Google Mobile Ads' AdValue: what one impression paid.
package com.google.android.gms.ads;

public class AdValue {
    public static final int PRECISION_TYPE_ESTIMATED = 1;

    private final long valueMicros;

    AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return "USD";
    }

    public int getPrecisionType() {
        return PRECISION_TYPE_ESTIMATED;
    }
}
