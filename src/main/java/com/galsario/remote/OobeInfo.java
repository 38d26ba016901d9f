/*
 * Mutable holder for an instruction text and a link, with value-based equality and a nested
 * factory that builds one from a servers-JSON node.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikServersJson;

public class OobeInfo {
    private String instruction;
    private String link;

    public OobeInfo(String instruction, String link) {
        this.instruction = instruction;
        this.link = link;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getLink() {
        return link;
    }

    public OobeInfo setInstruction(String instruction) {
        this.instruction = instruction;

        return this;
    }

    public OobeInfo setLink(String link) {
        this.link = link;

        return this;
    }

    /**
     * Two instances are equal when each field is equal or null in both; classes are compared
     * exactly, so a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OobeInfo oobeInfo = (OobeInfo) o;

        if (instruction != null ? !instruction.equals(oobeInfo.instruction) : oobeInfo.instruction != null)
            return false;
        return link != null ? link.equals(oobeInfo.link) : oobeInfo.link == null;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0; e.g. a null instruction and the link "a" give 31*0 + 97 = 97.
        int result = instruction != null ? instruction.hashCode() : 0;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }

    public OobeInfo() {
    }

    public static class OobeInfoFactory {
        /**
         * A null node gives null rather than an empty object, so callers must check the result.
         */
        public static OobeInfo from(@Nullable BraravikServersJson.OobeNode in) {
            return (in == null) ? null : new OobeInfo(in.getInstruction(), in.getLink());
        }
    }
}
