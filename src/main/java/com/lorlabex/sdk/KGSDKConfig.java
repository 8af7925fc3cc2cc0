/*
 * Plain holder for the Google client id and the VK app id; both stay null until their setters are
 * called, and nothing here checks them.
 */
package com.lorlabex.sdk;

public class KGSDKConfig {
    private String googleClientId;
    private String vkAppId;

    public KGSDKConfig() {

    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public void setVkAppId(String vkAppId) {
        this.vkAppId = vkAppId;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public String getVkAppId() {
        return vkAppId;
    }
}
