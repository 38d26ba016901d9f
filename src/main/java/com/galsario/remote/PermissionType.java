/*
 * Enum of the two permission kinds the code refers to by type.
 */
package com.galsario.remote;

public enum PermissionType {
    AV_RECORD_PERMISSION,
    FILE_TRANSFER_PERMISSION
}
