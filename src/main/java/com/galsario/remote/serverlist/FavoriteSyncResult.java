/*
 * Holds the outcome of a favorites sync: the account email, a version, and three sets of computer
 * ids for favorites, successes and failures. One constructor fills the favorites set from a
 * fetched list. Another fills the success and failed sets, plus the action name, from an update
 * response. The add methods merge further lists into those sets. Being sets, they drop duplicate
 * ids. The getters return the live fields, so callers see and share later additions.
 */
package com.galsario.remote.serverlist;

import androidx.annotation.Nullable;

import annotations.FieldAnnotation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteSyncResult {
    private String email;
    private long version;

    @FieldAnnotation
    private final Set<String> favorComputers = new HashSet<>();

    @FieldAnnotation
    private final Set<String> successComputers = new HashSet<>();

    @FieldAnnotation
    private final Set<String> failedComputers = new HashSet<>();

    private String action;

    /**
     * Null or empty lists are ignored. Ids already present are not added twice.
     */
    public void addFailedComputers(@Nullable List<String> computerUuids) {
        if (computerUuids != null && !computerUuids.isEmpty()) {
            this.failedComputers.addAll(computerUuids);
        }
    }

    public void addSuccessComputers(List<String> computerUuids) {
        if (computerUuids != null && !computerUuids.isEmpty()) {
            this.successComputers.addAll(computerUuids);
        }
    }

    public String getAction() {
        return action;
    }

    public String getEmail() {
        return email;
    }

    @FieldAnnotation
    public Set<String> getFailedComputers() {
        return failedComputers;
    }

    @FieldAnnotation
    public Set<String> getFavorComputers() {
        return favorComputers;
    }

    @FieldAnnotation
    public Set<String> getSuccessComputers() {
        return successComputers;
    }

    public long getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * A null list leaves the favorites set empty instead of failing.
     */
    public FavoriteSyncResult(String email, long version, @Nullable List<String> computerUuids) {
        this.email = email;
        this.version = version;
        if (computerUuids != null) {
            this.favorComputers.addAll(computerUuids);
        }
    }

    /**
     * addedComputers go into the success set and removedComputers into the failed set; a null list
     * leaves its set empty.
     */
    public FavoriteSyncResult(String email, long version, @Nullable List<String> addedComputers, @Nullable List<String> removedComputers, String action) {
        this.email = email;
        this.version = version;
        this.action = action;
        if (addedComputers != null) {
            this.successComputers.addAll(addedComputers);
        }
        if (removedComputers != null) {
            this.failedComputers.addAll(removedComputers);
        }
    }

    /**
     * Leaves email and action null, version 0 and all three sets empty.
     */
    public FavoriteSyncResult() {

    }
}
