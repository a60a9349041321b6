package cn.m4399.operate.account.verify.carrier;

import cn.m4399.operate.provider.SdkProvider;

/** The carrier quick auth's settings. */
public class CarrierConfig {

    private static final CarrierConfig INSTANCE = new CarrierConfig();

    public static CarrierConfig instance() {
        return INSTANCE;
    }

    /** The app's client id at the quick-auth service: the game's key. */
    public String clientId() {
        return SdkProvider.get().getConfig() == null ? "" : SdkProvider.get().getConfig().getKey();
    }
}
