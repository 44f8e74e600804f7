/*
 * A mutable record of one load request, used when building debug statistics. It holds the start
 * time, whether the load succeeded, the unit id, and the platform and mediation that served it.
 * Fields keep their defaults of 0, false or null until the matching setter runs.
 */
package com.melteno.googlead.common.utils;

import com.melteno.googlead.common.model.DGAdMedian;
import com.melteno.googlead.common.model.DGAdPlatform;

/**
 * One load request for the debug report: when it started, whether it loaded, and what served it.
 */
public class DebugStartData {
    private long time;
    private boolean success;
    private String unitId;
    private DGAdPlatform platform;
    private DGAdMedian mediation;

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    /**
     * getSuccess and isSuccess return the same field, so callers expecting either bean naming
     * style get the same value.
     */
    public boolean getSuccess() { return success; }

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public String getUnitId() { return unitId; }

    public void setUnitId(String unitId) { this.unitId = unitId; }

    public DGAdPlatform getPlatform() { return platform; }

    public void setPlatform(DGAdPlatform platform) { this.platform = platform; }

    public DGAdMedian getMediation() { return mediation; }

    public void setMediation(DGAdMedian mediation) { this.mediation = mediation; }
}
