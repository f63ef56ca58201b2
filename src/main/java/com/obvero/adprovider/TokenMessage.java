package com.obvero.adprovider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bidding-token event. The sender fills in the unit id and either the token or the error.
 */
public class TokenMessage {

    public final String action;
    public String adUnitId;
    public String token;
    public String errorMessage;

    public TokenMessage(String action)
    {
        this.action = action;
    }

    /**
     * As in Message, org.json leaves out a key whose value is null.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("adunit_id", adUnitId);
        json.put("token", token);
        json.put("error_message", errorMessage);
        return json.toString();
    }
}
