/*
 * One callback receiving a context and the command's JSON object from the page.
 */
package com.velnovio.proxy.web;

import android.content.Context;

import org.json.JSONObject;

/**
 * Handles a command a web page sends through the JS bridge.
 */
public interface WebCommandService {
    void handleCommand(Context context, JSONObject object);
}
