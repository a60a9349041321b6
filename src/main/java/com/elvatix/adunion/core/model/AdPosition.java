package com.elvatix.adunion.core.model;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One ad position of the app's ad configuration: the file assets/adunion/&lt;id&gt;.json names its
 * network and that network's ids.
 */
public class AdPosition {

    /** The ad union's own position id. */
    public final String id;
    public final String network;
    /** The network's id of the ad unit. */
    public final String positionId;
    /** The network's placement, where it has one. */
    public final String placementId;
    public final boolean reportClicks;

    private AdPosition(String id, JSONObject json) {
        this.id = id;
        network = json.optString("network");
        positionId = json.optString("positionId");
        placementId = json.optString("placementId");
        reportClicks = json.optBoolean("reportClicks");
    }

    /** The position with this id, or null when the configuration has none. */
    public static AdPosition find(Context context, String id) {
        try (InputStream in = context.getAssets().open("adunion/" + id + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new AdPosition(id, new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
