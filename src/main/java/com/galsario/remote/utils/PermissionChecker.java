package com.galsario.remote.utils;

import com.galsario.braravik.BitFlags;
import com.galsario.remote.IntFlagChecker;

/**
 * Until setPermissionInfo is called, capability and permission are null and every check returns
 * false. macSharedCategory starts at 0, which is not one of the excluded codes.
 */
public class PermissionChecker {

  private BitFlags capability;
  private Integer accessPermission;
  private int macSharedCategory;

  public PermissionChecker(){}

  /**
   * Check if has the bit of access permission
   * @param bit bit of access permission
   * @return {@code true} if has the bit of access permission, otherwise return {@code false}.
   */
  private boolean hasAccessPermission(int bit) {
    // A null permission counts as not granted.
    return accessPermission != null && IntFlagChecker.hasBit(accessPermission, bit);
  }

  //确认能力
  private boolean hasCapability(final int mask) {
    return capability != null && capability.getBit(mask);
  }


  public PermissionChecker setPermissionInfo( BitFlags capability
      , Integer accessPermission, int macSharedCategory) {
    this.capability = capability;
    this.accessPermission = accessPermission;
    this.macSharedCategory = macSharedCategory;
    return this;
  }


  //前提是：设备权限 + Shared权限
  public boolean canShare() {
      // Both the capability and the permission are required. A null value for either gives false.
      return hasCapability(24)
              && hasAccessPermission(2);
  }

  //前提是：设备权限 + sharing权限 + 非MacShared类别
  public boolean canUseMacSharing() {
    // A category of 37, 38, 40 or 43 denies sharing even when both flags are present.
    return hasCapability(23)
            && hasAccessPermission(1)
            && !SessionCodes.isCode37Or38Or40Or43(macSharedCategory);
  }

  //前提是：设备权限 + Full Access
  public boolean hasFullAccess() {
      return hasCapability(28)
              && hasAccessPermission(3);
  }
}
