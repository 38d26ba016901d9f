package com.galsario.braravik.json;

import java.util.List;

/**
 * The account's preference: its favourite computers and the version of that list.
 */
public class BraravikPreferenceJson {
    private String email;
    private int version;
    private List<String> favor_computers;

    public String getEmail() {
        return email;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getFavorComputers() {
        return favor_computers;
    }
}
