package com.galsario.braravik.json;

import java.util.List;

/**
 * Reply to a preference update: which computers changed, which failed, and the new version.
 */
public class BraravikUPreferenceJson {
    private String email;
    private int version;
    private String action;
    private List<String> updated_computers;
    private List<String> failed_computers;

    public String getEmail() {
        return email;
    }

    public int getVersion() {
        return version;
    }

    public String getAction() {
        return action;
    }

    public List<String> getUpdated_computers() {
        return updated_computers;
    }

    public List<String> getFailed_computers() {
        return failed_computers;
    }
}
