/*
 * An empty final class that declares no fields, methods or constructors.
 */
package com.galsario.remote.session;

public final class SessionReservedF {
}
