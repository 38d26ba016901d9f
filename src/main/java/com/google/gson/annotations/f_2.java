package com.google.gson.annotations;

/**
 * Declares no members; it only carries the marker annotation above.
 */
@meta.TypeMarker
interface f_2 {
}
