/*
 * Reads one ad type's section into fixed lists once, at construction, and hands them out through
 * getters. Subclasses call it first and then read their extra keys with the same strings helper.
 * Missing keys never fail: absent arrays become empty lists, and the three delay lists are padded
 * so their first or last entry can be read without a bounds check.
 */
package com.melteno.strategy.max.parse;

import android.util.ArrayMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One ad type's section of the Max config. Keys: "unitId" [ids], "amazonUnitId" [ids],
 * "isParallel", "requestStartDelay" [s per unit], "requestInterval" [[s per failure] per unit],
 * "requestInsideInterval" [s between units of a serial round], "admobPlatformPrices"
 * {network placement: eCPM}.
 */
public class MaxAdParse {
    private final List<String> unitId;
    private final List<String> amazonUnitId;
    private final boolean parallel;
    private final List<Integer> requestStartDelay;
    private final List<List<Integer>> requestInterval = new ArrayList<>();
    private final List<Integer> requestInsideInterval;
    private final ArrayMap<String, Double> admobPlatformPrices = new ArrayMap<>();

    public MaxAdParse(JSONObject json) {
        unitId = strings(json.optJSONArray("unitId"));
        amazonUnitId = strings(json.optJSONArray("amazonUnitId"));
        parallel = json.optBoolean("isParallel", false);
        List<Integer> delays = ints(json.optJSONArray("requestStartDelay"));
        // Both modes read the first start delay, so there always is one.
        if (delays.isEmpty()) delays.add(0);
        requestStartDelay = delays;
        JSONArray intervals = json.optJSONArray("requestInterval");
        // A non-array entry yields null from optJSONArray, which ints turns into an empty list, so
        // [[5,10],"x"] gives [[5,10],[]].
        for (int i = 0; intervals != null && i < intervals.length(); i++) {
            requestInterval.add(ints(intervals.optJSONArray(i)));
        }
        // With no intervals at all, one empty list is added so requestInterval[0] is always
        // readable; the reader then falls back to its own default, which is 10 s for the banner.
        if (requestInterval.isEmpty()) requestInterval.add(new ArrayList<>());
        requestInsideInterval = ints(json.optJSONArray("requestInsideInterval"));
        // A serial round's retry reads the last inside interval, so there always is one.
        if (requestInsideInterval.isEmpty()) requestInsideInterval.add(0);
        JSONObject prices = json.optJSONObject("admobPlatformPrices");
        if (prices != null) {
            for (Iterator<String> it = prices.keys(); it.hasNext(); ) {
                String key = it.next();
                // A price that is not a number is stored as 0.0 rather than skipped.
                admobPlatformPrices.put(key, prices.optDouble(key, 0.0));
            }
        }
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        // Entries are converted with optString, so a number such as 12 becomes "12".
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        // optInt parses numeric strings, so "5" gives 5, and any entry that is not a number gives
        // 0.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optInt(i));
        return list;
    }

    public List<String> getUnitId() { return unitId; }

    public List<String> getAmazonUnitId() { return amazonUnitId; }

    public boolean isParallel() { return parallel; }

    public List<Integer> getRequestStartDelay() { return requestStartDelay; }

    public List<List<Integer>> getRequestInterval() { return requestInterval; }

    public List<Integer> getRequestInsideInterval() { return requestInsideInterval; }

    public ArrayMap<String, Double> getAdmobPlatformPrices() { return admobPlatformPrices; }
}
