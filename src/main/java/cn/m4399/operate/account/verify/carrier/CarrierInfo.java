/*
 * Reads the SIM operator code from the telephony service of the SDK's context and maps it to a
 * carrier label; name() does both steps.
 */
package cn.m4399.operate.account.verify.carrier;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.provider.SdkProvider;

/** The SIM's carrier: its code (MCC and MNC, "" without a SIM) and its name. */
public class CarrierInfo {

    public static String code() {
        TelephonyManager telephony = (TelephonyManager) SdkProvider.get().context().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null operator both end as an empty code.
        String code = telephony == null ? null : telephony.getSimOperator();
        return code == null ? "" : code;
    }

    public static String name() {
        return nameOf(code());
    }

    public static String nameOf(String code) {
        switch (code) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CMCC";
            case "46001":
            case "46006":
            case "46009":
                return "CUCC";
            case "46003":
            case "46005":
            case "46011":
                return "CTCC";
            default:
                // Codes outside the list give OTHER, while the empty code of a device without a
                // SIM gives an empty name; for example 46001 gives CUCC and 31026 gives OTHER.
                return code.isEmpty() ? "" : "OTHER";
        }
    }
}
