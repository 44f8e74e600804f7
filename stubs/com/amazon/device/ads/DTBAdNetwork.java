// Stand-in for Amazon APS's DTBAdNetwork: the mediation networks (MAX is the one used here).
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
