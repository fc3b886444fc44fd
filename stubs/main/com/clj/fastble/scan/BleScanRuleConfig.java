/*
 * Matches a name against the configured list, exactly or by substring; with no list every name
 * matches, null included.
 */
package com.clj.fastble.scan;

// Stands in for FastBle (com.clj.fastble, not served by any registry): which names a scan reports, and how long
// it runs.

public class BleScanRuleConfig {

    private String[] mDeviceNames;
    private boolean mFuzzy;
    private long mScanTimeOut = 10000;

    public boolean matches(String name) {
        if (mDeviceNames == null || mDeviceNames.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String deviceName : mDeviceNames) {
            if (mFuzzy ? name.contains(deviceName) : name.equals(deviceName)) {
                return true;
            }
        }
        return false;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {
        private BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.mFuzzy = fuzzy;
            config.mDeviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
