// Stand-in for Amazon APS's DTBAdResponse: a bid for the requested slots.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> adSizes;

    DTBAdResponse(List<DTBAdSize> adSizes) {
        this.adSizes = adSizes;
    }

    public List<DTBAdSize> getDTBAds() {
        return adSizes;
    }
}
