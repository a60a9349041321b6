/* Stand-in for the analytics service's genders (the one the plug-in uses). */
package com.tendcloud.tenddata;

public enum TalkingDataGender {
    MALE
}
