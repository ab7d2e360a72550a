/*
 * The single callback the dialogs run when their button is pressed.
 */
package com.obvifen.x3dgame.lib;

public interface X3DListener {
    void x3dCallback();
}
