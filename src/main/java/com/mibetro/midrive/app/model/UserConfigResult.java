/*
 * Lists beta device modules, each pairing a deviceModule and a deviceType Integer under
 * JsonFieldName keys matching the field names.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

import json.JsonFieldName;

public class UserConfigResult {

    @JsonFieldName("betaDeviceModuleList")
    public List<BetaDeviceModule> betaDeviceModuleList;

    public static class BetaDeviceModule {
        @JsonFieldName("deviceModule")
        public Integer deviceModule;

        @JsonFieldName("deviceType")
        public Integer deviceType;
    }
}
