/*
 * Bundles server info and session configuration with a short type tag. Because the constructor is
 * private and create is the only caller shown, every instance has type TYPE_SECOND.
 */
package app.session;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;

public class SessionEnvelope {
    public static final short TYPE_FIRST  = 1;
    public static final short TYPE_SECOND = 2;

    public final short type;
    public final ServerInfo info;
    public final SessionConfig details;

    private SessionEnvelope(short type, ServerInfo info, SessionConfig details) {
        this.type = type;
        this.info = info;
        this.details = details;
    }

    /**
     * Always tags the envelope TYPE_SECOND; TYPE_FIRST is never assigned through this path.
     */
    public static SessionEnvelope create(@NonNull ServerInfo info, @NonNull SessionConfig details) {
        return new SessionEnvelope(TYPE_SECOND, info, details);
    }
}
