/*
 * Base ad-provider adapter that reports ad lifecycle events to the Unity side. configure stores
 * the target game object name, a callback receiver and parsed settings; every send method then
 * wraps an AdUnit's fields in a Message or TokenMessage and serializes it to JSON. Most events go
 * through UnitySendMessage to the game object's "MessageFromNative" method, but revenue-paid
 * events go to the CallbackReceiver instead. configure must run before any send method, because
 * both delivery targets are set only there.
 */
package com.obvero.adprovider;

import com.obvero.logging.TDSLog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProvider
{
    public interface CallbackReceiver {
        void Notify(String message);
    }
    
    protected String unityGameObjectName;
    private CallbackReceiver callbackReceiver;
    protected JSONObject settings = new JSONObject();
    private static final String TAG = "Unity";

    public AdProvider() {
    }

    /**
     * The base class returns null for every id, so callers must handle a null ad unit.
     */
    public AdUnit getInterstitialAdUnit(String adUnitId)
    {
        return null;
    }

    public AdUnit getRewardedVideoAdUnit(String adUnitId)
    {
        return null;
    }

    /**
     * The base class always reports itself as initialized.
     */
    public boolean isInitialized()
    {
        return true;
    }

    public void configure(String unityGameObjectName, CallbackReceiver callbackReceiver, String settingsJson)
    {
        this.unityGameObjectName = unityGameObjectName;
        this.callbackReceiver = callbackReceiver;
        // A null or empty string leaves settings unchanged, initially an empty object. For
        // example, configure("Ads", cb, "") keeps settings as {}. Invalid JSON is logged, and the
        // previous settings object stays in place.
        if (settingsJson != null && !settingsJson.isEmpty()) {
            try {
                this.settings = new JSONObject(settingsJson);
            } catch (JSONException e) {
                TDSLog.error("[TDSSDK][Ads] Error parsing settings JSON", e);
            }
        }
    }
    
    public void sendInterstitialLoaded(AdUnit adUnit) { sendMessage(new Message("OnInterstitialLoadedEvent", adUnit)); }

    public void sendInterstitialFailedToLoad(AdUnit adUnit, String errorMessage) { sendMessage(new Message("OnInterstitialLoadFailedEvent", adUnit, errorMessage)); }

    public void sendInterstitialFailedToDisplay(AdUnit adUnit, String errorMessage) { sendMessage(new Message("OnInterstitialAdFailedToDisplayEvent", adUnit, errorMessage)); }

    /**
     * Revenue events bypass Unity messaging and are passed as JSON to the CallbackReceiver given
     * to configure.
     */
    public void sendInterstitialRevenuePaid(AdUnit adUnit) { notifyCallbackReceiver(new Message("OnInterstitialAdRevenuePaidEvent", adUnit)); }

    public void sendInterstitialClicked(AdUnit adUnit) { sendMessage(new Message("OnInterstitialClickedEvent", adUnit)); }

    public void sendInterstitialClosed(AdUnit adUnit) { sendMessage(new Message("OnInterstitialHiddenEvent", adUnit)); }

    public void sendRewardedVideoLoaded(AdUnit adUnit) { sendMessage(new Message("OnRewardedAdLoadedEvent", adUnit)); }

    public void sendRewardedVideoFailedToLoad(AdUnit adUnit, String errorMessage) { sendMessage(new Message("OnRewardedAdLoadFailedEvent", adUnit, errorMessage)); }

    public void sendRewardedVideoFailedToDisplay(AdUnit adUnit, String errorMessage) { sendMessage(new Message("OnRewardedAdFailedToDisplayEvent", adUnit, errorMessage)); }

    public void sendRewardedVideoRevenuePaid(AdUnit adUnit) { notifyCallbackReceiver(new Message("OnRewardedAdRevenuePaidEvent", adUnit)); }
    
    public void sendRewardedVideoClicked(AdUnit adUnit) { sendMessage(new Message("OnRewardedAdClickedEvent", adUnit)); }

    public void sendRewardedVideoClosed(AdUnit adUnit) { sendMessage(new Message("OnRewardedAdHiddenEvent", adUnit)); }

    public void sendRewardedVideoRewardReceived(AdUnit adUnit) { sendMessage(new Message("OnRewardedAdReceivedRewardEvent", adUnit)); }

    public void sendTokenCollected(AdUnit adUnit, String token)
    {
        TokenMessage message = new TokenMessage("OnTokenCollected");
        // Only the id is read from the ad unit, but the ad unit itself must be non-null.
        message.adUnitId = adUnit.adUnitId;
        message.token = token;
        sendMessage(message);
    }
    
    public void sendTokenFailedToCollect(AdUnit adUnit, String errorMessage)
    {
        TokenMessage message = new TokenMessage("OnTokenFailedToCollect");
        message.adUnitId = adUnit.adUnitId;
        message.errorMessage = errorMessage;
        sendMessage(message);
    }
    
    /**
     * Any exception from building the JSON or from UnitySendMessage is logged and not rethrown, so
     * that message is dropped.
     */
    private void sendMessage(Message message)
    {
        try {
            UnityPlayer.UnitySendMessage(unityGameObjectName, "MessageFromNative", message.toJson());
        } catch (Exception e) {
            TDSLog.error("[TDSSDK][Ads] Error converting to JSON", e);
        }
    }
    
    private void notifyCallbackReceiver(Message message)
    {
        try {
            callbackReceiver.Notify(message.toJson());
        } catch (Exception e) {
            TDSLog.error("[TDSSDK][Ads] Error converting to JSON", e);
        }
    }
    
    /**
     * Java picks this overload over the Message version from the argument's static type at compile
     * time.
     */
    private void sendMessage(TokenMessage message)
    {
        try {
            UnityPlayer.UnitySendMessage(unityGameObjectName, "MessageFromNative", message.toJson());
        } catch (Exception e) {
            TDSLog.error("[TDSSDK][Ads] Error converting to JSON", e);
        }
    }
}
