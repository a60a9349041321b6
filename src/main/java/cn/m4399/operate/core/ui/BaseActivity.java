package cn.m4399.operate.core.ui;

import android.app.Activity;

/** The base of the SDK's plain activities. */
public class BaseActivity extends Activity {
}
