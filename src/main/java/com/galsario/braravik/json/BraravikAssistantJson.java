/*
 * Holds two assistant ids and their modes as boxed integers, each null until set or parsed.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikAssistantJson {
    @SerializedName("assistant_1_id")
    public Integer id1;
    @SerializedName("assistant_2_id")
    public Integer id2;
    @SerializedName("assistant_1_mode")
    public Integer mode1;
    @SerializedName("assistant_2_mode")
    public Integer mode2;
}
