package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoomControllerTest {

    private static ZoomController fitted() {
        ZoomController controller = new ZoomController();
        controller.setSurfaceSize(1920, 1080);
        controller.setVideoSize(640, 480);
        return controller;
    }

    @Test
    public void videoIsFittedAndCenteredOnTheSurface() {
        ZoomModel model = fitted().getModel();

        assertEquals(2.25f, model.getRatio(), 0.001f);
        assertEquals(2.25f, model.getMinRatio(), 0.001f);
        assertEquals(240, model.getPanX());
        assertEquals(0, model.getPanY());
        // A surface point maps back to the remote screen through the pan and the ratio.
        ZoomModel.Point p = model.mapToVideo(240 + 2.25f * 100, 2.25f * 50);
        assertEquals(100f, p.x, 0.01f);
        assertEquals(50f, p.y, 0.01f);
    }

    @Test
    public void pinchZoomKeepsThePivotOnTheSameRemotePoint() {
        ZoomController controller = fitted();
        ZoomModel model = controller.getModel();
        ZoomModel.Point before = model.mapToVideo(960, 540);

        controller.scale(4.5f, 960, 540);

        assertEquals(4.5f, model.getRatio(), 0.001f);
        ZoomModel.Point after = model.mapToVideo(960, 540);
        assertEquals(before.x, after.x, 1f);
        assertEquals(before.y, after.y, 1f);
    }

    @Test
    public void zoomStaysBetweenTheFitRatioAndTheMaximum() {
        ZoomController controller = fitted();
        ZoomModel model = controller.getModel();

        controller.scale(50f, 0, 0);
        assertEquals(ZoomModel.DEFAULT_MAX_RATIO, model.getRatio(), 0.001f);

        controller.scale(0.5f, 0, 0);
        assertEquals(2.25f, model.getRatio(), 0.001f);
    }

    @Test
    public void panStopsAtTheEdgesOfTheZoomedVideo() {
        ZoomController controller = fitted();
        controller.scale(4.5f, 0, 0);
        ZoomModel model = controller.getModel();

        controller.pan(10000, 10000);
        assertEquals(0, model.getPanX());
        assertEquals(0, model.getPanY());

        controller.pan(-100000, -100000);
        assertEquals(1920 - 640 * 4.5f, model.getPanX(), 1f);
        assertEquals(1080 - 480 * 4.5f, model.getPanY(), 1f);
    }

    @Test
    public void bottomPaddingExtendsOnlyTheVerticalPan() {
        ZoomController controller = fitted();
        controller.scale(4.5f, 0, 0);
        // a bar over the bottom of the surface, as StZoomPaddingManager sets it
        controller.setContentHeight(300);
        ZoomModel model = controller.getModel();

        controller.pan(10000, 10000);
        assertEquals(0, model.getPanX());

        controller.pan(-100000, -100000);
        assertEquals(1920 - 640 * 4.5f, model.getPanX(), 1f);
        assertEquals(1080 - 480 * 4.5f - 300, model.getPanY(), 1f);
    }

    @Test
    public void disabledZoomAndPanLeaveTheViewAlone() {
        ZoomController controller = fitted();
        controller.setZoomEnabled(false);
        controller.setPanEnabled(false);

        assertFalse(controller.scale(5f, 0, 0));
        controller.pan(-50, 0);

        assertEquals(2.25f, controller.getModel().getRatio(), 0.001f);
        assertEquals(240, controller.getModel().getPanX());
    }
}
