package cn.m4399.operate.common;

import android.os.Build;

/** The device, as reports name it. */
public class DeviceInfo {

    public static final String model = Build.MODEL;
    public static final String osVersion = Build.VERSION.RELEASE;
    public static final int apiLevel = Build.VERSION.SDK_INT;
}
