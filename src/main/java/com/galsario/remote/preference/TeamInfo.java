/*
 * Copies a BraravikTeamJson into a Serializable three-level model: TeamInfo holds a display name
 * and alias, TeamDetail the team's capacity, id, name, owner and time left, and TeamUser a user's
 * role, spid and status. All copying happens once in the constructor; TeamInfo then offers only
 * getters, while the nested classes have public setters that the constructor uses to fill them. A
 * null JSON gives a TeamInfo with no detail, and a JSON without a user gives a detail with no
 * user, which TeamAdapter shows as blank fields.
 */
package com.galsario.remote.preference;

import com.galsario.braravik.json.BraravikTeamJson;

import java.io.Serializable;

public class TeamInfo implements Serializable {
    private String    name;
    private TeamDetail detail;
    private String    alias;

    /**
     * Name and alias come from the caller rather than from teamJson, so they are set even when
     * teamJson is null.
     */
    public TeamInfo(String name, String alias, BraravikTeamJson teamJson) {
        this.name = name;
        this.alias = alias;
        if (teamJson != null) {
            detail = new TeamDetail();
            detail.setCapacity(teamJson.getCapacity());
            detail.setId(teamJson.getId());
            detail.setName(teamJson.getName());
            detail.setOwner(teamJson.getOwner());
            detail.setTimeLeft(teamJson.getTimeLeft());
            BraravikTeamJson.BraravikUserJson userJson = teamJson.getUser();
            // The user is optional; without one, detail.getUser() stays null.
            if (userJson != null) {
                TeamUser user = new TeamUser();
                user.setRole(userJson.getRole());
                user.setSpid(userJson.getSpid());
                user.setStatus(userJson.getStatus());
                detail.setUser(user);
            }
        }
    }

    public String getName() {
        return name;
    }

    public TeamDetail getDetail() {
        return detail;
    }

    public String getAlias() {
        return alias;
    }

    public static class TeamDetail implements Serializable {
        /**
         * Boxed types, so each field can hold null; values are copied straight from the JSON
         * getters without checks.
         */
        private Integer capacity;
        private Integer id;
        private String  teamName;
        private String  owner;
        private Integer timeLeft;
        private TeamUser user;

        public Integer getCapacity() {
            return capacity;
        }

        public Integer getId() {
            return id;
        }

        public String getOwner() {
            return owner;
        }

        public Integer getTimeLeft() {
            return timeLeft;
        }

        public TeamUser getUser() {
            return user;
        }

        public void setCapacity(Integer capacity) {
            this.capacity = capacity;
        }

        /**
         * Name is stored in teamName, so TeamDetail's name is the team's name, separate from
         * TeamInfo's own name.
         */
        public String getName() {
            return teamName;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setName(String name) {
            this.teamName = name;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public void setTimeLeft(Integer timeLeft) {
            this.timeLeft = timeLeft;
        }

        public void setUser(TeamUser user) {
            this.user = user;
        }
    }

    /**
     * Within this package only role is read, by TeamAdapter; spid and status are carried along.
     */
    public static class TeamUser implements Serializable {
        private String  role;
        private String  spid;
        /**
         * Boolean rather than boolean, so null is a third state next to true and false.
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

        public void setRole(String role) {
            this.role = role;
        }

        public void setSpid(String spid) {
            this.spid = spid;
        }

        public void setStatus(Boolean status) {
            this.status = status;
        }
    }
}
