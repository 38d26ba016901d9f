/*
 * Produces text dumps of EGL framebuffer configurations and checks whether the default display
 * offers the Android recordable extension. describeConfig renders one config as labelled lines and
 * names the set flag bits. describeConfigs packs every config of a display into one compact record
 * string, returned as the message of a Throwable. isRecordableSupported obtains and initializes
 * the default display, then scans its extension list. Every EGL14 call here needs API 17, hence
 * the annotations.
 */
package opengl.debug;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.GLException;
import android.opengl.GLUtils;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EglDebug {

    /**
     * Attribute key passed to eglGetConfigAttrib and printed under the EGL_RECORDABLE_ANDROID
     * label in both dump formats.
     */
    private static final int RECORDABLE_ATTRIB = 0x3142;
    private final static Logger LOGGER = LoggerFactory.getLogger("ST-Media");

    /**
     * eglGetError returns the calling thread's last EGL error and resets it to EGL_SUCCESS. A
     * failure is therefore logged once, and success logs nothing. The code is shown in lowercase
     * hex without leading zeros, followed by GLUtils' name for it.
     */
    @RequiresApi(api = 17)
    private static void checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            String errorMessage =
                    "EGL: " + msg + " failed 0x" + Integer.toHexString(error) + "(" +
                            GLUtils.getEGLErrorString(error) + ")";
            LOGGER.error(errorMessage);
        }
    }

    @RequiresApi(api = 17)
    public static String describeConfig(EGLDisplay display, EGLConfig config) {
        // tmp is a one-slot out-parameter reused by every query. Each value is read only when its
        // own call returns true, so a failed query prints N/A and never repeats an earlier value.
        int[] tmp = new int[1];
        StringBuilder sb = new StringBuilder();
        sb.append("  EGL_RED_SIZE: ").append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RED_SIZE, tmp, 0) ? tmp[0] : "N/A").append("\n");
        sb.append("  EGL_GREEN_SIZE: ").append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_GREEN_SIZE, tmp, 0) ? tmp[0] : "N/A").append("\n");
        sb.append("  EGL_BLUE_SIZE: ").append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_BLUE_SIZE, tmp, 0) ? tmp[0] : "N/A").append("\n");
        sb.append("  EGL_ALPHA_SIZE: ").append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_ALPHA_SIZE, tmp, 0) ? tmp[0] : "N/A").append("\n");
        sb.append("  EGL_DEPTH_SIZE: ").append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_DEPTH_SIZE, tmp, 0) ? tmp[0] : "N/A").append("\n");
        sb.append("  EGL_STENCIL_SIZE: ").append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_STENCIL_SIZE, tmp, 0) ? tmp[0] : "N/A").append("\n");


        sb.append("  EGL_RENDERABLE_TYPE: ");
        // The renderable type is a bitmask. The raw number is printed first, then the names of the
        // set bits among four known flags, in check order and separated by commas. Bits outside
        // those four show only in the raw number. For example, 5 prints "5
        // (EGL_OPENGL_ES_BIT,EGL_OPENGL_ES2_BIT)".
        if (EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RENDERABLE_TYPE, tmp, 0)) {
            // pointer counts the names already written, so a comma goes only between names, never
            // before the first.
            int pointer = 0;
            sb.append(tmp[0]).append(" (");
            if ((tmp[0] & EGL14.EGL_OPENGL_BIT) > 0) {
                sb.append("EGL_OPENGL_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_OPENGL_ES_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_OPENGL_ES_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_OPENGL_ES2_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_OPENGL_ES2_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_OPENVG_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_OPENVG_BIT");
            }
            // The parentheses are closed even when no known bit matched, giving e.g. "0 ()".
            sb.append(")");
        } else sb.append("N/A");

        sb.append("\n");


        // Surface type uses the same name-the-bits scheme, but with no space before the
        // parenthesis. For example, 5 prints "5(EGL_PBUFFER_BIT,EGL_WINDOW_BIT)".
        sb.append("  EGL_SURFACE_TYPE: ");
        if (EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_SURFACE_TYPE, tmp, 0)) {
            sb.append(tmp[0]).append("(");
            int pointer = 0;
            if ((tmp[0] & EGL14.EGL_PBUFFER_BIT) > 0) {
                sb.append("EGL_PBUFFER_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_PIXMAP_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_PIXMAP_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_WINDOW_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_WINDOW_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_VG_COLORSPACE_LINEAR_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_VG_COLORSPACE_LINEAR_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_VG_ALPHA_FORMAT_PRE_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_VG_ALPHA_FORMAT_PRE_BIT");
                pointer++;
            }
            if ((tmp[0] & EGL14.EGL_MULTISAMPLE_RESOLVE_BOX_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_MULTISAMPLE_RESOLVE_BOX_BIT");
                pointer++;
            }
            // The last flag does not increment pointer because no name can follow it.
            if ((tmp[0] & EGL14.EGL_SWAP_BEHAVIOR_PRESERVED_BIT) > 0) {
                if (pointer > 0) sb.append(",");
                sb.append("EGL_SWAP_BEHAVIOR_PRESERVED_BIT");
            }

            sb.append(")");
        } else sb.append("N/A");
        sb.append("\n");

        // The recordable attribute is printed as its raw value, with no bit decoding.
        sb.append("  EGL_RECORDABLE_ANDROID: ").append(EGL14.eglGetConfigAttrib(display, config, RECORDABLE_ATTRIB, tmp, 0) ? tmp[0] : "N/A").append("\n");
        return sb.toString();
    }

    /**
     * The output starts with the config count and a semicolon. Each config then adds nine
     * comma-separated fields in the order red, green, blue, alpha, depth, stencil, renderable
     * type, surface type, recordable, ending with a semicolon. A failed query leaves its field
     * empty, e.g. "1;8,8,8,8,,8,4,5,1;". The string is returned as the message of a new Throwable
     * that is not thrown.
     */
    @RequiresApi(api = 17)
    public static Throwable describeConfigs(EGLDisplay display) {
        int[] arrTmp = new int[1];
        StringBuilder sb = new StringBuilder();

        EGLConfig[] configs = null;
        // Passing a null array asks eglGetConfigs only for the number of configs, which lands in
        // arrTmp[0] and sizes the array for the second call. If this call writes nothing,
        // arrTmp[0] stays 0, the loop runs no times and the result is "0;".
        EGL14.eglGetConfigs(display, null, 0, 0, arrTmp, 0);
        sb.append(arrTmp[0]).append(";");
        configs = new EGLConfig[arrTmp[0]];
        // This second call fills the array, writing at most configs.length entries.
        EGL14.eglGetConfigs(display, configs, 0, configs.length, arrTmp, 0);
        for (EGLConfig config : configs) {
            // Each config gets a fresh tmp; as above, a value is read only after a successful
            // query.
            int[] tmp = new int[1];
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RED_SIZE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_GREEN_SIZE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_BLUE_SIZE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_ALPHA_SIZE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_DEPTH_SIZE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_STENCIL_SIZE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_RENDERABLE_TYPE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, EGL14.EGL_SURFACE_TYPE, tmp, 0) ? tmp[0] : "").append(",");
            sb.append(EGL14.eglGetConfigAttrib(display, config, RECORDABLE_ATTRIB, tmp, 0) ? tmp[0] : "").append(";");
        }
        return new Throwable(sb.toString());
    }


    /**
     * Gets and initializes the default display. Either step failing throws GLException carrying
     * the pending EGL error in hex.
     */
    @RequiresApi(api = 17)
    public static boolean isRecordableSupported() {
        EGLDisplay eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new GLException(0, "eglGetDisplay: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        int[] version = new int[1];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 0)) {
            throw new GLException(0, "eglInitialize: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }

        String extensions = EGL14.eglQueryString(eglDisplay, EGL14.EGL_EXTENSIONS);
        // The extension string is split on single spaces, and each token must equal the name
        // exactly, ignoring case. A longer name that merely starts with it does not match.
        for (String ext : extensions.split(" ")) {
            if ("EGL_ANDROID_recordable".equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }
}
