// Plain stand-in for the Pangle (bytedance openadsdk) ad SDK: loads no ad, reports no-ad through the listener.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
