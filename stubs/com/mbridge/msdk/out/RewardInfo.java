/* Stand-in for the ad network's reward info (interstitials give none). */
package com.mbridge.msdk.out;

public class RewardInfo {
}
