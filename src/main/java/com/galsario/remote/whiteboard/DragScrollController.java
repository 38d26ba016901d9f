/*
 * Lets the user drag the whiteboard toolbar sideways and remembers where it was left. A long press
 * on the toolbar or one of its direct children starts a drag. The root view's drag listener then
 * moves the toolbar by its left margin on each location event, and shows a highlight band as wide
 * as the root and as tall as the toolbar. When the drag ends, the margin is saved as a fraction of
 * the free horizontal travel. applyOffset later turns that fraction back into a margin for a new
 * width, as onConfigurationChanged does after a resize.
 */
package com.galsario.remote.whiteboard;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.ViewUtil;

import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DragScrollController {
    /**
     * Taken from the root view and used only by onConfigurationChanged for the width conversion.
     */
    private  Context context;
    private WhiteboardController host;
    /**
     * The toolbar that gets moved; every margin read or write casts its layout params to
     * FrameLayout.LayoutParams, so its parent must supply that type.
     */
    private ViewGroup contentView;
    /**
     * Root view that receives all drag events; its width bounds how far the toolbar can travel.
     */
    private ViewGroup container;
    private IndicatorView indicator;
    /**
     * Paint preferences from the host; the saved position lives here under POSITION_PREF_KEY.
     */
    private SharedPreferences prefs;
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-WB");

    /**
     * Band that stays in the layout at all times but paints only while highlighted, inside the
     * bounds given by setSize.
     */
    static class IndicatorView extends View{
        private Paint paint = new Paint();
        private boolean visible = false;
        private Rect bounds = new Rect();

        public IndicatorView(Context context) {
            super(context);
            paint.setColor(-1996526592);
        }

        public void setSize(int width,int height){
            bounds.set(0,0,width, height);
        }

        public void setHighlighted(boolean visible) {
            this.visible = visible;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // This flag alone decides whether anything is painted, so callers must call invalidate
            // after changing it.
            if(visible)
                canvas.drawRect(bounds,paint);
        }
    };

    public DragScrollController(WhiteboardController wb) {
        this.host=wb;

        // The toolbar is looked up first because the listeners below attach to it and its
        // children.
        contentView = (ViewGroup) wb.findView(R.id.toolbar_container);
        DragStarter starter=new DragStarter();
        int cnt=contentView.getChildCount();
        // Only the direct children and the toolbar itself get the listener, so deeper descendants
        // do not start a drag on their own.
        for(int i=0;i<cnt;i++){
            contentView.getChildAt(i).setOnLongClickListener(starter);
        }
        contentView.setOnLongClickListener(starter);

        container = (ViewGroup) host.getRootView();
        // Drag events go to the root rather than the toolbar, so location updates keep arriving
        // wherever the finger moves inside the root.
        container.setOnDragListener(new DragHandler());
        context=container.getContext();
        indicator=new IndicatorView(container.getContext().getApplicationContext());
        // Added after the existing children, so it is drawn above them.
        container.addView(indicator,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        prefs = host.getPaintPrefs();

    }
    /**
     * Moves the toolbar horizontally by rewriting its left margin; setLayoutParams triggers the
     * relayout that shows the move.
     */
    private void setLeftMargin(int margin){

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.leftMargin = margin;
        contentView.setLayoutParams(params);
    }

    /**
     * The saved value is a fraction: 0 at the left edge, 1 at the rightmost position computeDragX
     * allows.
     */
    private static final String POSITION_PREF_KEY = "last_position";

    /**
     * Starts a global drag whose shadow is the whole toolbar, whichever child was pressed; the
     * clip data is an empty text/plain item because the handler reads only coordinates.
     */
    class DragStarter implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            ClipData.Item item=new ClipData.Item("");
            ClipData data=new ClipData("", new String[]{"text/plain"},item);
            // startDragAndDrop exists from API 24 (N); older versions take startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentView.startDragAndDrop(data,new View.DragShadowBuilder(contentView),null,View.DRAG_FLAG_GLOBAL);
            }
            else {
                contentView.startDrag(data,new View.DragShadowBuilder(contentView), null, View.DRAG_FLAG_GLOBAL);
            }
            return true;
        }
    }

    class DragHandler implements View.OnDragListener{
        /**
         * Centres the toolbar under the finger and clamps it to the root: finger x 300 with
         * toolbar width 200 gives 300 - 100 = 200. In a 1000-wide root the result is capped at
         * 800, and a negative value from a finger near the left edge becomes 0.
         */
        private int computeDragX(DragEvent event){
            int var =(int) event.getX()-contentView.getWidth()/2;
            if(var >container.getWidth()-contentView.getWidth())return container.getWidth()-contentView.getWidth();
            if(var<0)var=0;
            return var;
        }
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()){
                // Returning true for this event is what keeps the root receiving location and end
                // events; the band is sized to root width by toolbar height before it is redrawn.
                case DragEvent.ACTION_DRAG_STARTED:
                    host.isActiveToolBusy();
                    indicator.setHighlighted(true);
                    indicator.setSize(container.getWidth(),contentView.getHeight());
                    indicator.invalidate();
                    setLeftMargin(computeDragX(event));
                    break;
                // Each move only re-lays out the toolbar; nothing is stored until the drag ends.
                case DragEvent.ACTION_DRAG_LOCATION:
                    setLeftMargin(computeDragX(event));
                    break;
                // ENDED arrives however the drag finishes, so the margin set by the last location
                // event is what gets saved.
                case DragEvent.ACTION_DRAG_ENDED:
                    indicator.setHighlighted(false);
                    savePosition();
                    indicator.invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Reapplies the saved fraction, using the new screen width converted by ViewUtil.dpToPxRounded
     * as the root width.
     */
    public void onConfigurationChanged(Configuration config){
        applyOffset(ViewUtil.dpToPxRounded(context,config.screenWidthDp));
    }


    /**
     * Saves the margin relative to the free travel: margin 400 with root 1000 and toolbar 200
     * saves 400 / 800 = 0.5, which still means the middle after a width change.
     */
    private void savePosition(){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        float actual_width=container.getWidth()-contentView.getWidth();
        float offset_width=(float)params.leftMargin / actual_width;

        prefs.edit().putFloat(POSITION_PREF_KEY,offset_width).apply();
    }
    /**
     * Turns the saved fraction back into pixels for the given width and caps it at the rightmost
     * position: 0.5 with width 1600 and toolbar 200 gives 700. With nothing saved, the default 0
     * puts the toolbar at the left edge.
     */
    private int clampedOffset(int new_container_width){
        float offset_width=prefs.getFloat(POSITION_PREF_KEY,0);
        // The cast truncates toward zero. A toolbar that has not been laid out yet reads width 0,
        // so the whole width then counts as travel.
        int var = (int) (offset_width *(new_container_width-contentView.getWidth()));
        if(var>new_container_width-contentView.getWidth())var=new_container_width-contentView.getWidth();
        return var;
    }

    protected void applyOffset(int new_container_width){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        int var = clampedOffset(new_container_width);
        params.leftMargin = var;
        contentView.setLayoutParams(params);
    }

}
