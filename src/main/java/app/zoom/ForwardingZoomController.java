/*
 * Presents a ZoomController whose every public method is forwarded to a replaceable delegate
 * controller, so callers can hold one reference while setDelegate swaps the controller behind it.
 * Because this class extends ZoomController, the superclass constructor still runs and builds its
 * own ZoomModel with a fit layout. None of the overridden methods touch that inherited state; all
 * reads and writes reach the delegate and its model.
 */
package app.zoom;

import java.util.Observer;

public class ForwardingZoomController extends ZoomController {
    /**
     * Must be non-null before any forwarded call, or that call throws NullPointerException.
     */
    private ZoomController delegate;

    public ForwardingZoomController(ZoomController delegate) {
        setDelegate(delegate);
    }

    @Override
    public void addObserver(Observer observer) {
        this.delegate.addObserver(observer);
    }

    @Override
    public int getContentWidth() {
        return this.delegate.getContentWidth();
    }

    @Override
    public int getContentHeight() {
        return this.delegate.getContentHeight();
    }

    @Override
    public int getContentY() {
        return this.delegate.getContentY();
    }

    @Override
    public int getContentX() {
        return this.delegate.getContentX();
    }

    /**
     * Returns the delegate's model, so the object seen through this method changes when the
     * delegate is swapped.
     */
    @Override
    public ZoomModel getModel() {
        return this.delegate.getModel();
    }

    @Override
    public void pan(float x_offset, float y_offset) {
        this.delegate.pan(x_offset, y_offset);
    }

    @Override
    public void removeObserver(Observer observer) {
        this.delegate.removeObserver(observer);
    }

    @Override
    public void refresh() {
        this.delegate.refresh();
    }

    /**
     * Like the delegate's version, this replaces all observers on the delegate's model rather than
     * adding one.
     */
    @Override
    public void setObserver(Observer observer) {
        this.delegate.setObserver(observer);
    }

    @Override
    public void setContentWidth(int width) {
        this.delegate.setContentWidth(width);
    }

    @Override
    public void setContentHeight(int height) {
        this.delegate.setContentHeight(height);
    }

    @Override
    public void setContentY(int top) {
        this.delegate.setContentY(top);
    }

    @Override
    public void setContentX(int left) {
        this.delegate.setContentX(left);
    }

    @Override
    public void setPanEnabled(boolean enabled) {
        this.delegate.setPanEnabled(enabled);
    }

    @Override
    public ZoomLayoutStrategy setLayoutStrategy(ZoomLayoutStrategy strategy) {
        return this.delegate.setLayoutStrategy(strategy);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        this.delegate.setSurfaceSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        this.delegate.setVideoSize(width, height);
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        this.delegate.setZoomEnabled(enabled);
    }

    @Override
    public boolean scale(float ratio, float pivotX, float pivotY) {
        return this.delegate.scale(ratio, pivotX, pivotY);
    }

    /**
     * Swapping moves nothing across. Observers, sizes, content settings and enable flags stay with
     * the old delegate and its model, and the new delegate keeps its own state.
     */
    public void setDelegate(ZoomController delegate) {
        this.delegate = delegate;
    }
}
