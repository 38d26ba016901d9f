/*
 * Set of int ids with membership test, add, remove and snapshot.
 */
package com.galsario.remote.video;

public interface VideoIdSet {
    boolean contains(int dispId);

    void add(int dispId);

    Integer[] get();

    void remove(int dispId);
}
