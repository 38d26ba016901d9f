/*
 * Declares no members yet.
 */
package com.galsario.remote.service;

public final class ServiceConstants {
}
