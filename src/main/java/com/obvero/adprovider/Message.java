/*
 * Immutable ad-event record. Its constructors copy the AdUnit's fields at creation, so later
 * changes to the unit don't affect it. toJson builds the JSON sent to Unity or the callback
 * receiver.
 */
package com.obvero.adprovider;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    public final String action;
    public final String adUnitId;
    public final String networkName;
    public final String creativeId;
    public final float revenue;
    public final String errorMessage;

    /**
     * Non-error events use this constructor and carry a null error message.
     */
    public Message(String action, AdUnit adUnit)
    {
        this.action = action;
        this.adUnitId = adUnit.adUnitId;
        this.networkName = adUnit.networkName;
        this.creativeId = adUnit.creativeId;
        this.revenue = adUnit.revenue;
        this.errorMessage = null;
    }

    public Message(String action, AdUnit adUnit, String errorMessage)
    {
        this.action = action;
        this.adUnitId = adUnit.adUnitId;
        this.networkName = adUnit.networkName;
        this.creativeId = adUnit.creativeId;
        this.revenue = adUnit.revenue;
        this.errorMessage = errorMessage;
    }
    
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("adunit_id", adUnitId);
        json.put("creative_id", creativeId);
        json.put("network_name", networkName);
        // The float widens to double, so 0.1f serializes as 0.10000000149011612. A NaN or infinite
        // revenue makes put throw JSONException.
        json.put("revenue", revenue);
        // org.json's put with a null value removes the key, so "error_message" is absent for
        // non-error events.
        json.put("error_message", errorMessage);
        return json.toString();
    }
}
