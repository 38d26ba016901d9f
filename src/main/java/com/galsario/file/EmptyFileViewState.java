/*
 * A FileViewState that always reports itself inactive and ignores every reset, attach, detach,
 * update and apply call.
 */
package com.galsario.file;

import android.view.View;

public class EmptyFileViewState implements FileViewState {
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void attach(View list) {

    }

    @Override
    public void detach() {

    }

    @Override
    public void update(View list, int pos) {

    }

    @Override
    public void apply() {

    }
}
