/*
 * Supplies candidate lookup hosts; ServerAddressFactory implements it.
 */
package com.galsario.remote.lookup;

import java.util.List;

public interface ServerProvider {
    List<String> getServers();
}
