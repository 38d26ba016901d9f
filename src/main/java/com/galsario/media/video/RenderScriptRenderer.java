/*
 * Converts decoded YV12 frames to RGBA with RenderScript's YUV-to-RGB intrinsic and sends them to
 * an attached Surface. onFormatChanged builds input and output allocations sized to the video.
 * onSurfaceAttached stores the surface and marks it unbound. onFrameDecoded binds the output
 * allocation to the surface on first use, copies the frame bytes into the input allocation, runs
 * the conversion and sends the output. A format change must arrive before any frame reaches an
 * attached surface, because the allocations are only created there.
 */
package com.galsario.media.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(19)
public class RenderScriptRenderer extends RendererBase {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    /**
     * Bound to the current input allocation in onFormatChanged, and writes into whatever output
     * allocation forEach is given.
     */
    private final ScriptIntrinsicYuvToRGB yuvToRgb;
    private final RenderScript renderScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private byte[] frameBytes;
    private Surface surface;
    /**
     * True once outputAllocation.setSurface has run for the current surface and current output
     * allocation; cleared when either is replaced.
     */
    private boolean surfaceBound;

    private int videoWidth;
    private int videoHeight;
    /**
     * Starts at -1 so that the first format's rotation is recorded and logged, as long as that
     * rotation is not -1.
     */
    private int rotation = -1;

    public RenderScriptRenderer(VideoRendererBase renderer, Context context) {
        super(renderer);
        logger.trace("");
        // Single RenderScript context that owns the intrinsic and every allocation this renderer
        // creates.
        renderScript = RenderScript.create(context);
        // U8_4 gives four-byte output pixels, matching the RGBA_8888 output allocation.
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Formats up to length bytes from offset as uppercase hex pairs, with a newline after every 16
     * bytes. num clamps the count to the bytes remaining: for example, a length of 20 with 10
     * bytes left prints 10 bytes, and an offset past the end prints nothing.
     */
    private String dump(byte[] data, int offset, int length) {
        StringBuffer hexStr = new StringBuffer();
        int num = Math.min(length, data.length - offset);

        for (int i = 0; i < num; i++) {
            hexStr.append(String.format(Locale.US, "%02X ", data[offset + i]));
            if ((i + 1) % 16 == 0) {
                hexStr.append("\n");
            }
        }

        return hexStr.toString().trim();
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        super.onSurfaceAttached(surface);
        logger.trace("");

        this.surface = surface;
        // The bind itself is deferred to the next frame, which calls setSurface before it sends
        // output.
        surfaceBound = false;
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        super.onSurfaceDetached(surface);
        logger.trace("");
        // With no surface, incoming frames are dropped; the bound flag is reset when the next
        // surface attaches.
        this.surface = null;
    }

    @Override
    public void onFrameDecoded(Decoder decoder, Decoder.VideoBufferInfo info, ByteBuffer buf) {
        super.onFrameDecoded(decoder, info, buf);

        // Returns before touching any allocation, so frames that arrive with no surface are
        // discarded.
        if (surface == null) {
            return;
        }

        if (!surfaceBound) {
            surfaceBound = true;
            outputAllocation.setSurface(surface);
        }

        // The array only grows: it is reallocated when a frame is larger than any earlier one, and
        // smaller frames reuse it and copy only info.size bytes.
        if (frameBytes == null || frameBytes.length < info.size) {
            frameBytes = new byte[info.size];
        }
        ((Buffer) buf).position(info.offset);
        // Reads info.size bytes starting at info.offset; a buffer holding fewer bytes makes get
        // throw.
        buf.get(frameBytes, 0, info.size);
        // The order matters: fill the input, convert into the output, then ioSend pushes the
        // output to the bound surface.
        inputAllocation.copyFrom(frameBytes);
        yuvToRgb.forEach(outputAllocation);
        outputAllocation.ioSend();
    }

    @Override
    public void onFormatChanged(Decoder decoder, Decoder.VideoFormat videoFormat) {
        super.onFormatChanged(decoder, videoFormat);

        // Allocations are rebuilt only when the dimensions change; a change of rotation alone
        // leaves them in place.
        if (videoWidth != videoFormat.width || videoHeight != videoFormat.height) {
            videoWidth = videoFormat.width;
            videoHeight = videoFormat.height;
            logger.info("Video size changed {}x{}", videoWidth, videoHeight);
            Type.Builder yuvType = new Type.Builder(renderScript, Element.YUV(renderScript));
            yuvType.setX(videoWidth);
            yuvType.setY(videoHeight);
            // YV12 tells the intrinsic how the Y, V and U planes are laid out in the input bytes.
            yuvType.setYuvFormat(ImageFormat.YV12);
            // The old allocation is destroyed before being replaced so that its native memory is
            // released.
            if (inputAllocation != null) {
                inputAllocation.destroy();
            }
            inputAllocation = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

            // Re-points the intrinsic at the new input; otherwise it would still refer to the
            // destroyed allocation.
            yuvToRgb.setInput(inputAllocation);

            Type.Builder rgbType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
            rgbType.setX(videoWidth);
            rgbType.setY(videoHeight);
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
            // USAGE_IO_OUTPUT is what allows setSurface and ioSend on this allocation.
            outputAllocation = Allocation.createTyped(renderScript, rgbType.create(), Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
            // The new output allocation must be bound to the surface on the next frame.
            surfaceBound = false;
        }

        // Rotation is only stored and logged here; the base class forwards it to the view.
        if (rotation != videoFormat.rotate) {
            rotation =videoFormat. rotate;
            logger.info("Video rotation changed {}", rotation);
        }
    }

    /**
     * Logs bytes as lowercase hex, one debug line per 16 bytes, then logs the remainder. For
     * example, 20 bytes give one full line and one line of 4 bytes with a trailing space; an exact
     * multiple of 16 ends with an empty line.
     */
    public void logBytes(byte[] bytes, int offset, int length) {
        StringBuffer buffer = new StringBuffer();
        int num = Math.min(length, bytes.length - offset);
        for (int i = 0; i < num; i++) {
            buffer.append(String.format(Locale.US, "%02x", bytes[offset + i]));
            if ((i + 1) % 16 == 0) {
                logger.debug(buffer.toString());
                buffer = new StringBuffer();
            } else {
                buffer.append(" ");
            }
        }
        logger.debug(buffer.toString());
    }
}
