/*
 * Callback that TrackingAgent invokes with the stored HTTP status code after each response.
 */
package com.galsario.remote.tracking;

public interface TrackingAgent$TrackingResultListener
{
  void onResult(int paramInt);
}
