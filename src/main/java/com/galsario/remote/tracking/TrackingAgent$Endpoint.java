/*
 * Declares five endpoint constants, with NONE as the first ordinal.
 */
package com.galsario.remote.tracking;

public enum TrackingAgent$Endpoint
{
  NONE, STP, STB, STE, STA;
}
