package com.galsario.remote.session.toolbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ToolbarState {

    /**
     * OptionsToolbarView reads these as 0 = both rows checked, 1 = first only, 2 = second only, 3
     * = neither.
     */
    int STATE_ONE = 0;
    int STATE_TWO = 1;
    int STATE_THREE = 2;
    int STATE_FOUR = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface ToolbarStateDef {}

    /**
     * The state value of a toolbar button, a menu item and an option, by their index.
     */
    int getToolbarValue(int index);

    int getMenuValue(int index);

    int getOptionValue(int index);
}
