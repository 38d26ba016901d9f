/*
 * Builds the set of SOS templates for a team from its JSON form. Team templates are listed first
 * and customized ones after them. The number of customizations still allowed is derived from the
 * configured maximum.
 */
package com.galsario.remote.bean;

import com.galsario.braravik.json.BraravikSOSTempItemJson;
import com.galsario.braravik.json.BraravikSOSTempJson;

import java.util.ArrayList;
import java.util.List;

public class SosTemplateSet {

    public int teamId;
    public List<SosTemplate> templates = new ArrayList<>();
    public boolean allowCustomization;
    public int remainingCustomizations;
    public int maxCustomizationCount;

    public SosTemplateSet() {

    }

    /**
     * Returns null for null JSON instead of an empty set.
     */
    public static SosTemplateSet fromJson(BraravikSOSTempJson json) {
        if (json == null ) {
            return null;
        }
        SosTemplateSet set = new SosTemplateSet();
        set.teamId = json.teamId;
        set.allowCustomization = json.allowCustomization;
        // Stays 0 unless customization is allowed and quota remains, as checked below.
        set.remainingCustomizations = 0;
        set.maxCustomizationCount = json.maxCustomizationCount;
        // If teamTemplates is null, templates keeps the empty list created by the field
        // initializer.
        if (json.teamTemplates != null) {
            set.templates = new ArrayList<>();
            for (BraravikSOSTempItemJson temp : json.teamTemplates) {
               SosTemplate item = new SosTemplate(
                       temp.id, temp.name, temp.subject, temp.text, temp.updatedAt, false);
               set.templates.add(item);
            }
        }

        // Customized templates are appended after the team ones, which fixes the list order.
        if (json.customizedTemplates != null) {
            for (BraravikSOSTempItemJson temp : json.customizedTemplates) {
               SosTemplate item = new SosTemplate(
                       temp.id, temp.name, temp.subject, temp.text, temp.updatedAt, true);
                set.templates.add(item);
            }
        }

        // With max 5 and 2 customized, 3 remain. With customizedTemplates null, all 5 remain. With
        // 5 or more customized, the condition fails and the value stays 0, so it never goes
        // negative.
        if (json.allowCustomization &&
           (json.customizedTemplates == null || json.maxCustomizationCount > json.customizedTemplates.size())) {
            set.remainingCustomizations = json.customizedTemplates == null
                    ? json.maxCustomizationCount : (json.maxCustomizationCount - json.customizedTemplates.size());
        }

        return set;
    }
}
