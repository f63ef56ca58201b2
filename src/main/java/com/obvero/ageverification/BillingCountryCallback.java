/*
 * Receives a country code together with a billing response code.
 */
package com.obvero.ageverification;

public interface BillingCountryCallback
{
    void onResult(String countryCode, int responseCode);
}
