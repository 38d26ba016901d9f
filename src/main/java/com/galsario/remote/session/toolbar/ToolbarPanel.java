/*
 * Inflates a panel of seven icon buttons into a parent RelativeLayout and turns each icon click
 * into a Handler message, most of them empty messages with a fixed what code. Two icons keep a
 * local on/off flag that is toggled on click and sent as the message's obj. icon4's flag can also
 * be set from a permission status. icon5's flag can be overwritten through the Observer callback
 * from a SessionFlags object. The other public setters only change icon images, tooltips and
 * visibility.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.Observable;
import java.util.Observer;

import com.galsario.remote.bean.SessionFlags;
import com.galsario.remote.permission.PermissionResource;

import app.ui.binding2.ConstraintImagesBinding;
import resources.AppResourceIds;

/*
 * Panel of toolbar icons; clicks are forwarded to the handler as messages.
 */
public class ToolbarPanel implements View.OnClickListener, Observer
{

    private final Context context;
    private ConstraintImagesBinding binding;
    private final Handler handler;

    private boolean showFirstButton;
    private boolean showSecondButton;

    /**
     * Both flags start false, so the first click on icon4 or icon5 sends true.
     */
    private boolean permissionGranted = false;
    private boolean featureEnabled = false;

    public ToolbarPanel(Context context, RelativeLayout parent,
                        Handler handler, boolean showFirstButton, boolean showSecondButton) {
        this.context = context;
        this.handler = handler;
        this.showFirstButton = showFirstButton;
        this.showSecondButton = showSecondButton;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root and then added with explicit MATCH_PARENT params, so the panel
        // fills the parent whatever params the layout's own root declares.
        View contentView = layoutInflater.inflate(AppResourceIds.Menu2.toolbar_panel, null);

        parent.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                    RelativeLayout.LayoutParams.MATCH_PARENT));

        // The binding is made over the view already added to the parent, so setupViews can reach
        // every icon through it.
        binding = ConstraintImagesBinding.bind(contentView);
        setupViews();
    }

    private void setupViews() {

        binding.icon7.setOnClickListener(this);
        binding.icon2.setOnClickListener(this);
        binding.icon4.setOnClickListener(this);
        binding.icon6.setOnClickListener(this);
        binding.icon1.setOnClickListener(this);
        binding.icon3.setOnClickListener(this);
        binding.icon5.setOnClickListener(this);

        // icon3 and icon7 are hidden with GONE rather than INVISIBLE, so they take no space in the
        // layout; their click listeners stay registered.
        if (showFirstButton) {
            binding.icon3.setVisibility(View.VISIBLE);
        } else {
            binding.icon3.setVisibility(View.GONE);
        }

        if (showSecondButton) {
            binding.icon7.setVisibility(View.VISIBLE);
        } else {
            binding.icon7.setVisibility(View.GONE);
        }

    }

    public void onPermissionStatus(@Nullable PermissionResource.PermissionStatus status) {
        if (status == null) {
            return;
        }
        // GRANT only sets the flag and leaves icon4's image as it is, while both deny cases also
        // reset the image to ic_toggle_off.
        switch (status) {
            case GRANT:     // receive granted.
                permissionGranted = true;
                break;
            case DENY:      // receive deny.
                permissionGranted = false;
                binding.icon4.setImageResource(AppResourceIds.Drawable2.ic_toggle_off);
                break;
            case DENY_NEVER_ASK:
                permissionGranted = false;
                binding.icon4.setImageResource(AppResourceIds.Drawable2.ic_toggle_off);
                break;
        }
    }


    public void setExtraVisible(boolean visible) {
        binding.label.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFirstIcon(boolean enabled) {

        binding.icon3.setImageResource(enabled ? AppResourceIds.Drawable2.ic_first_enabled : AppResourceIds.Drawable2.ic_first_disabled);
    }

    public void setPlayPauseState(boolean isPlaying) {

        binding.icon7.setImageResource(isPlaying ? AppResourceIds.Drawable2.ic_playing :
                                               AppResourceIds.Drawable2.ic_paused );
        // setTooltipText exists only from API 26, so older devices get the image change without a
        // tooltip.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            binding.icon7.setTooltipText(context.getText(isPlaying ? AppResourceIds.Style.tooltip_playing :
                                                                     AppResourceIds.Style.tooltip_paused));
        }
        // leftBar is shown only while paused.
        binding.leftBar.setVisibility(isPlaying? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Each branch returns after sending, so one click sends one message; the icon5 branch is
        // last and runs to the end of the method.
        if (v.getId() == AppResourceIds.Mipmap.icon7) {
            handler.sendEmptyMessage(706);
            return;
        }
        if (v.getId() == AppResourceIds.Mipmap.icon2) {
            handler.sendEmptyMessage(105);
            return;
        }
        if (v.getId() == AppResourceIds.Mipmap.icon4) {
            // The image and tooltip follow the new flag value; e.g. after a DENY status the flag
            // is false, so the next click shows ic_toggle_on and sends 704 with Boolean true as
            // obj.
            permissionGranted = !permissionGranted;
            ((ImageView)v).setImageResource(permissionGranted ? AppResourceIds.Drawable2.ic_toggle_on :
                                                                AppResourceIds.Drawable2.ic_toggle_off);
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                binding.icon4.setTooltipText(context.getText(permissionGranted ? AppResourceIds.Style.tooltip_toggle_on :AppResourceIds.Style.tooltip_toggle_off));
            }

            if ( handler!= null ) {
                // The message is sent only when handler is non-null; the flag and image change
                // either way.
                handler.obtainMessage(704, permissionGranted).sendToTarget();
            }
            return;
        }
        if (v.getId() == AppResourceIds.Mipmap.icon6) {
            handler.sendEmptyMessage(703);
            return;
        }

        if (v.getId() == AppResourceIds.Mipmap.icon1) {
            handler.sendEmptyMessage(702);
            return;
        }
        if (v.getId() == AppResourceIds.Mipmap.icon3) {
            handler.sendEmptyMessage(705);
            return;
        }
        if (v.getId() == AppResourceIds.Mipmap.icon5) {
            // The flag is negated before sending, so after update has set it from isRecording()
            // true, the next click sends 116 with false.
            featureEnabled = !featureEnabled;
            handler.obtainMessage(116, featureEnabled).sendToTarget();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only SessionFlags sources are read; any other Observable and the arg value are ignored.
        if ( o instanceof SessionFlags) {
            featureEnabled = ((SessionFlags)o).isRecording();
        }
    }

}
