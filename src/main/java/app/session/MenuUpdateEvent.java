package app.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Posted on the EventBus to switch the file transfer toolbar to another set of controls.
 */
public class MenuUpdateEvent {
    @IntDef({1, 2, 3, 4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToolbarStatus {
    }

    @ToolbarStatus
    public final int status;

    public MenuUpdateEvent(@ToolbarStatus int status) {
        this.status = status;
    }
}
