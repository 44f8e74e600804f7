/*
 * Adds the tablet Amazon unit list to the shared section parse; it is read with the same lenient
 * helper, so a missing key gives an empty list.
 */
package com.melteno.strategy.max.parse;

import org.json.JSONObject;

import java.util.List;

/**
 * The Max config's "bannerConfig" section; "amazonPadUnitId" is the Amazon unit used on tablets.
 */
public class MaxBannerParse extends MaxAdParse {
    private final List<String> amazonPadUnitId;

    public MaxBannerParse(JSONObject json) {
        super(json);
        amazonPadUnitId = strings(json.optJSONArray("amazonPadUnitId"));
    }

    public List<String> getAmazonPadUnitId() { return amazonPadUnitId; }
}
