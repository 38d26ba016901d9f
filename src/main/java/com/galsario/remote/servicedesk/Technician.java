/*
 * Holds one technician's id, email, group, permission flags and status, built from a
 * BraravikTechnicianJson through the nested builder. Admin rights come from bit 0 of the
 * permission set, restriction is simply not being admin, and being active means a positive status.
 * The fields are final, so the values are fixed once the builder's build runs.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.json.BraravikTechnicianJson;

import java.io.Serializable;

/**
 * Built only through TechnicianBuilder. A null BraravikTechnicianJson gives id 0, status 0, no email
 * or group, and an empty permission set, so isActive and isAdmin are both false.
 */
public class Technician implements Serializable {

    @SuppressWarnings("NullableProblems")
    public static class TechnicianBuilder {
        @Nullable
        private BraravikTechnicianJson technician;

        public Technician build() {
            return new Technician(this);
        }

        public TechnicianBuilder setTechnician(@Nullable BraravikTechnicianJson value) {
            this.technician = value;
            return this;
        }

    }

    public final int id;
    @Nullable
    public final String email;
    @NonNull
    public final PermissionSet2 permission;
    @Nullable
    public final String group;

    /**
     * Kept private and read only through isActive.
     */
    private final int status;


    public boolean isActive() {
        // Any positive status counts as active; for example status 1 is active while 0 or -1 is
        // not.
        return status > 0;
    }

    public boolean isAdmin() {
        return permission.hasBaseAccess();
    }

    public boolean isRestricted() {
        return !isAdmin();
    }

    private Technician(@NonNull TechnicianBuilder builder) {
        if (builder.technician != null) {
            this.id    = builder.technician.getId();
            this.email = builder.technician.getEmail();
            this.group = builder.technician.getGroup();
            // A null user permission becomes an empty set, which keeps permission non-null and
            // makes the technician restricted.
            this.permission = builder.technician.getUserPermission()!=null ? new PermissionSet2(builder.technician.getUserPermission()) : new PermissionSet2();
            this.status     = builder.technician.getStatus();
        } else {
            this.id = 0;
            this.email = null;
            this.group = null;
            this.permission = new PermissionSet2();
            this.status = 0;
        }
    }

}
