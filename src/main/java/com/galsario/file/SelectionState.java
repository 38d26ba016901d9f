/*
 * Reports whether an item can be selected and whether it is.
 */
package com.galsario.file;

public interface SelectionState {
    boolean isSelectable();

    boolean isSelected();
}
