/*
 * Returns its int argument unchanged, with the WrongConstant lint check suppressed.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

public final class IntConstants {

  @SuppressLint("WrongConstant")
  public static int identity(int i) {
    return i;
  }

}
