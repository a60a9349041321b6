/*
 * Formats the adapters' error strings: the ad type in brackets, then the message, with a code put
 * before it when given, so ("banner", 3, "timeout") gives "[banner] 3: timeout".
 */
package com.elvatix.adunion.common;

/** The messages the adapters hand to their listeners. */
public class AdErrors {

    public static String buildMessage(String adType, String message) {
        return "[" + adType + "] " + message;
    }

    public static String buildMessage(String adType, int code, String message) {
        return buildMessage(adType, code + ": " + message);
    }

    public static String getNofoundClazzMsg(String className) {
        return "class not found: " + className + ", is the ad network's SDK missing?";
    }
}
