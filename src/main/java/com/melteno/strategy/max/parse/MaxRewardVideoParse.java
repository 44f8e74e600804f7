/*
 * Adds nothing to the shared section parse; it only gives this section its own type.
 */
package com.melteno.strategy.max.parse;

import org.json.JSONObject;

/** The Max config's "rewardedVideoConfig" section. */
public class MaxRewardVideoParse extends MaxAdParse {
    public MaxRewardVideoParse(JSONObject json) {
        super(json);
    }
}
