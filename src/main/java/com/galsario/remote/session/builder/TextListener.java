/*
 * Single-method callback that receives one text string.
 */
package com.galsario.remote.session.builder;

public interface TextListener {
    void onText(String text);
}
