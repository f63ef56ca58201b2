package com.obvero;

/**
 * Implemented on the Unity side. referrerJson is null unless the response code is OK.
 */
public interface InstallReferrerCallback
{
    void onCompleted( String referrerJson, int responseCode, boolean playStoreUnavailable );
}
