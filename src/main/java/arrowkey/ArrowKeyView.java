package arrowkey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galsario.remote.pad.v2.R;

/**
 * The on-screen arrow keys: up, down, left and right around a centre.
 */
public class ArrowKeyView extends RelativeLayout {
    private static final int[] KEY_IDS = {R.id.arrow_key_up, R.id.arrow_key_down, R.id.arrow_key_left, R.id.arrow_key_right};

    public ArrowKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.arrow_key, this, true);
    }

    /**
     * The keys stop taking clicks, as on the layout editor's copy that is only dragged.
     */
    public void disableClick() {
        for (int id : KEY_IDS) {
            findViewById(id).setClickable(false);
        }
    }
}
