/*
 * Describes one template entry: its id, name, subject, text and update time, with updated_at bound
 * to updatedAt.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikSOSTempItemJson {
    public int id;

    public String name;

    public String subject;

    public String text;
    @SerializedName("updated_at")
    public String updatedAt;
}
