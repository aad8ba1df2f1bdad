/*
 * Gson maps the JSON key sdk_config onto sdkConfig; the getter returns the string exactly as
 * received, with no decoding here.
 */
package com.velnovio.data_module.enitiy;

import com.google.gson.annotations.SerializedName;

/**
 * The RTC engine's connect settings for this device, Base64-encoded JSON.
 */
public class DeviceConfig {
    @SerializedName("sdk_config")
    private String sdkConfig;

    public String getSdkConfig() {
        return sdkConfig;
    }
}
