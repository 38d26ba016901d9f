package com.galsario.braravik.json;

/**
 * The tag (group) that a create or update request returns.
 */
public class BraravikTagInfoJson {
    private int tag_id;
    private String tag_name;

    public int getId() {
        return tag_id;
    }

    public String getName() {
        return tag_name;
    }
}
