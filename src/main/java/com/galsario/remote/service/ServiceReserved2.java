/*
 * Empty final class that declares no fields or methods.
 */
package com.galsario.remote.service;

public final class ServiceReserved2 {
}
