package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All three template groups share one item type; an absent list or galsarioTemplate arrives as
 * null, not empty.
 */
public class BraravikSOSTempJson {
    @SerializedName("allow_customization")
    public boolean allowCustomization;
    @SerializedName("customized_templates")
    public List<BraravikSOSTempItemJson> customizedTemplates;
    @SerializedName("max_customization_count")
    public int maxCustomizationCount;
    @SerializedName("galsario_template")
    public BraravikSOSTempItemJson galsarioTemplate;
    @SerializedName("team_id")
    public int teamId;
    @SerializedName("team_templates")
    public List<BraravikSOSTempItemJson> teamTemplates;
}
