// Stand-in for the MoPub ads SDK's configuration: it only carries the ad unit id.
package com.mopub.common;

public class SdkConfiguration {
    private SdkConfiguration() {}

    public static class Builder {
        public Builder(String adUnitId) {}

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
