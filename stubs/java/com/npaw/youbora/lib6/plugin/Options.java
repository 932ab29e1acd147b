package com.npaw.youbora.lib6.plugin;

import android.os.Bundle;

/**
 * Stand-in for Youbora's plugin options (the analytics SDK is not available): holds the values the
 * plugin would send with its reports.
 */
public class Options {

    boolean httpSecure;
    boolean parseHls;
    String accountCode;
    String username;
    String extraparam1;
    String contentTitle;
    String contentResource;
    Boolean contentIsLive;
    Double contentDuration;
    Bundle contentMetadata;

    public void setHttpSecure(boolean httpSecure) {
        this.httpSecure = httpSecure;
    }

    public void setParseHls(boolean parseHls) {
        this.parseHls = parseHls;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setExtraparam1(String extraparam1) {
        this.extraparam1 = extraparam1;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentResource(String contentResource) {
        this.contentResource = contentResource;
    }

    public void setContentIsLive(Boolean contentIsLive) {
        this.contentIsLive = contentIsLive;
    }

    public void setContentDuration(Double contentDuration) {
        this.contentDuration = contentDuration;
    }

    public void setContentMetadata(Bundle contentMetadata) {
        this.contentMetadata = contentMetadata;
    }
}
