/*
 * Pairs a country name with its dial code; both are read only through getters and are null until
 * filled.
 */
package com.renvotec.raven.model;

/**
 * One entry of assets/countrycodes.json.
 */
public class CountryCodes {

    private String name;
    private String dial_code;

    public String getName() {
        return name;
    }

    public String getDial_code() {
        return dial_code;
    }
}
