package com.galsario.remote.xpad.profile.dao;

/**
 * The corner a widget's margins are measured from.
 */
public enum LayoutGravity {
    LEFT_TOP
}
