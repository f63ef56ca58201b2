/*
 * Turns the messages captured by AppCase into JSON for assertions. events() requires each sent
 * message to be a call to Ads.MessageFromNative and parses its argument; actions() and last() read
 * from that list. Messages handed to received() are parsed into the separate revenue list.
 */
package com.obvero;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The ad events that reached Unity's MessageFromNative and the callback receiver. */
public abstract class AdEvents extends AppCase {
    protected final List<JSONObject> revenue = new ArrayList<>();

    protected void received(String message) {
        revenue.add(json(message));
    }

    protected static JSONObject json(String message) {
        try {
            return new JSONObject(message);
        } catch (Exception e) {
            // A message that isn't valid JSON fails the test with the message text attached.
            throw new AssertionError(message, e);
        }
    }

    protected List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        for (String message : sent()) {
            assertTrue(message, message.startsWith("Ads.MessageFromNative("));
            // Cuts off the prefix and the closing parenthesis, so "Ads.MessageFromNative({...})"
            // leaves "{...}".
            events.add(json(message.substring("Ads.MessageFromNative(".length(), message.length() - 1)));
        }
        return events;
    }

    protected List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (JSONObject event : events()) {
            // optString yields "" for an event with no action, so such an event keeps its place in
            // the list.
            actions.add(event.optString("action"));
        }
        return actions;
    }

    protected JSONObject last() {
        List<JSONObject> events = events();
        // Throws when nothing was sent, which fails the calling test.
        return events.get(events.size() - 1);
    }
}
