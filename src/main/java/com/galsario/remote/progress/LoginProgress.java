package com.galsario.remote.progress;

/**
 * The progress of the account's sign-in as the older account page follows it: STLoginState's machine.
 */
public class LoginProgress extends STLoginState {
}
