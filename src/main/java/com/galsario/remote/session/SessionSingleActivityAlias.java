package com.galsario.remote.session;

/**
 * Subclass with no own code; separate-task launches target it.
 */
public class SessionSingleActivityAlias extends SessionSingleActivity {
    //alias of SessionSingleActivity
}
