/* Stand-in for the analytics service's profile types (the one the plug-in uses). */
package com.tendcloud.tenddata;

public enum TalkingDataProfileType {
    ANONYMOUS
}
