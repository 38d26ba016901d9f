/*
 * Forwards each change of an observed ZoomModel to a PlayerView by passing the pan offsets as x
 * and y with the ratio to zoomTo. Registering it with any other Observable makes the cast throw
 * ClassCastException.
 */
package com.galsario.remote.player;

import app.zoom.ZoomModel;

import java.util.Observable;
import java.util.Observer;

public class PlayerViewObserver implements Observer {

    private final PlayerView view;

    public PlayerViewObserver(PlayerView view) {
        this.view = view;
    }

    @Override
    public void update(Observable o, Object arg) {
        ZoomModel model = (ZoomModel) o;
        float ratio = model.getRatio();
        int panX = model.getPanX();
        int panY = model.getPanY();
        view.zoomTo(panX, panY, ratio);
    }
}
