package com.galsario.remote.utils;

/**
 * The settings screens' view helpers, under the name the newer fragments use: the pane mode (which
 * PreferenceMoreActivity records and the fragments it hosts read to pick their layouts) is ViewUtil's.
 */
public class UiUtils extends ViewUtil {
}
