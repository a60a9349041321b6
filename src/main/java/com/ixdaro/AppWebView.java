/*
 * Concrete activity launched by WebViewActivity.show; @Keep protects it from shrinking and
 * renaming.
 */
package com.ixdaro;

import androidx.annotation.Keep;

@Keep
public class AppWebView extends WebViewActivity {

}
