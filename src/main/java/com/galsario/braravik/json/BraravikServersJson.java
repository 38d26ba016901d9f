/*
 * Top-level server-list response with servers, shared servers, schedules, tags and an OobeNode
 * that has instruction and link strings. Each getter returns its field exactly as deserialized, so
 * an absent list is null rather than empty. Nothing here sets the fields.
 */
package com.galsario.braravik.json;

import java.util.List;

public class BraravikServersJson {
    private OobeNode oobe;
    private List<BraravikScheduleServerJson> schedules;
    private List<BraravikServerJson> servers;
    private List<BraravikServerJson> shared_servers;
    private List<BraravikTagsJson.BraravikTagJson> tags;

    public BraravikServersJson() {}

    public OobeNode getOobe() {return oobe;}
    public List<BraravikScheduleServerJson> getSchedules() {return schedules;}
    public List<BraravikServerJson> getServers() {return servers;}
    public List<BraravikServerJson> getSharedServers() {return shared_servers;}
    public List<BraravikTagsJson.BraravikTagJson> getTags() {return tags;}

    public static class OobeNode {
        private String instruction;
        private String link;

        public OobeNode() {}

        public String getInstruction() {return instruction;}
        public String getLink() {return link;}
    }

}
