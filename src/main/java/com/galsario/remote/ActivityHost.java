package com.galsario.remote;

/**
 * Marks an activity that hosts a session screen (chat, service desk); no member is called on it.
 */
public interface ActivityHost {
}
