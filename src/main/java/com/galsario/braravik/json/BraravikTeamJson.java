/*
 * Maps one team: capacity, id, name, owner, time left, a gateway groups object and a nested user
 * record. gateway_groups and time_left use the JSON keys as field names, so they map only while
 * Gson keeps its default naming; the getters expose them in camel case.
 */
package com.galsario.braravik.json;

public class BraravikTeamJson {

    private Integer capacity;
    private BraravikMdsesJson gateway_groups;
    private Integer id;
    private String name;
    private String owner;
    private Integer time_left;
    private BraravikUserJson user;

    public Integer getCapacity() {
        return capacity;
    }

    public BraravikMdsesJson getGatewayGroups() {
        return gateway_groups;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public Integer getTimeLeft() {
        return time_left;
    }

    public BraravikUserJson getUser() {
        return user;
    }

    public static class BraravikUserJson {
        private String role;
        private String spid;
        /**
         * status is a Boolean, so a missing key gives null, and callers must handle that before
         * unboxing it.
         */
        private Boolean status;

        public String getRole() {
            return role;
        }

        public String getSpid() {
            return spid;
        }

        public Boolean getStatus() {
            return status;
        }

        /**
         * getRole on BraravikUserJson returns the raw JSON string, so compare it with these
         * lowercase values, not with the constant names.
         */
        public enum ROLE_ENUM {
            OWNER("owner"),
            ADMIN("admin"),
            MEMBER("member");
            private final String role;

            ROLE_ENUM(String role) {
                this.role = role;
            }

            public String getRole() {
                return this.role;
            }
        }
    }
}
