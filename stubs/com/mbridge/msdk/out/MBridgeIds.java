/* Stand-in for the ad network's ids of an ad. */
package com.mbridge.msdk.out;

public class MBridgeIds {

    public final String placementId;
    public final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
