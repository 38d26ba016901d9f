/*
 * Passes an int through unchanged, suppressing the WrongConstant lint check for callers.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

public final class IntConstantsAlt {

  @SuppressLint("WrongConstant")
  public static int identity(int i) {
    return i;
  }
}
