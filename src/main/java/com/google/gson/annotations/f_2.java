/*
 * Declares an empty package-private interface carrying Error Prone's CheckReturnValue annotation.
 */
package com.google.gson.annotations;

@com.google.errorprone.annotations.CheckReturnValue
interface f_2 {
}
