/*
 * Lists the launch modes and the one method that picks among them.
 */
package com.galsario.remote.applink;

public interface LaunchModeProvider {
    public static enum LaunchMode {
        TASK_DEFAULT,
        TASK_NEW,
        TASK_SINGLE,
        TASK_NEW_SKIP_LOGIN
    }

    LaunchMode getLaunchMode();
}
