/*
 * Extends the shared section parse with the video flag and a second Amazon unit list. isVideo
 * defaults to false, and both are read after the base constructor has filled the common fields.
 */
package com.melteno.strategy.max.parse;

import org.json.JSONObject;

import java.util.List;

/**
 * The Max config's "interstitialConfig" section; "isVideo" picks "amazonVideoUnitId" over
 * "amazonUnitId" for the Amazon bid.
 */
public class MaxInterstitialParse extends MaxAdParse {
    private final boolean video;
    private final List<String> amazonVideoUnitId;

    public MaxInterstitialParse(JSONObject json) {
        super(json);
        video = json.optBoolean("isVideo", false);
        amazonVideoUnitId = strings(json.optJSONArray("amazonVideoUnitId"));
    }

    public boolean isVideo() { return video; }

    public List<String> getAmazonVideoUnitId() { return amazonVideoUnitId; }
}
