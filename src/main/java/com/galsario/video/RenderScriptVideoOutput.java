package com.galsario.video;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link VideoListener} implementation to drive {@link RenderScript} to render the decoded stream
 * <p>
 *     The implementation converts the decoded YUV frames to RGBA through RenderScript and sends
 *     them to the output surface
 * </p>
 */
public class RenderScriptVideoOutput extends BaseVideoOutput {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private Surface surface;

    private int width;
    private int height;
    /**
     * Starting at -1 means the first format always logs its rotation.
     */
    private int rotation = -1;

    private boolean surfaceBound;

    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private byte[] yuvBytes;

    /**
     * Construct the instance of {@link RenderScriptVideoOutput}
     *
     * @param source  source view
     * @param context context to instantiate the needed component
     */
    public RenderScriptVideoOutput(VideoViewBase source,
                                   Context context
    ) {
        super(source);
        logger.trace("");

        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * Hex dump with 16 bytes per line, starting after headerSize bytes and clamped to the bytes
     * available. Example: 40 bytes, headerSize 4 and length 100 give 36 bytes on lines of 16, 16
     * and 4.
     */
    private String formatHex(byte[] bytes, int headerSize, int length) {
        final StringBuffer stringBuffer = new StringBuffer();
        final int min = Math.min(length, bytes.length - headerSize);
        for (int i = 0; i < min; i++) {
            stringBuffer.append(String.format(Locale.US, "%02X ", bytes[headerSize + i]));
            if ((i + 1) % 16 == 0) {
                stringBuffer.append("\n");
            }
        }
        return stringBuffer.toString().trim();
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        logger.trace("");

        // Bind the surface to the output allocation on the next frame
        this.surface = surface;
        // A new surface must be attached to the output allocation again; that happens on the next
        // frame.
        this.surfaceBound = false;
    }

    @Override
    public void onSurfaceReleased(Surface surface) {
        super.onSurfaceReleased(surface);
        logger.trace("");
        this.surface = null;
    }

    /**
     * The render of the {@link RenderScriptVideoOutput} is render frames to the surface through
     * the {@link RenderScript}
     *
     * @param buffer the buffer to render
     */
    @Override
    public void onFrame(Decoder decoder, Decoder.VideoBufferInfo bufferInfo, ByteBuffer buffer) {
        super.onFrame(decoder, bufferInfo, buffer);

        if (surface == null) {
            return;
        }

        // Relies on onFormat having already created outputAllocation.
        if (!surfaceBound) {
            // Do bind surface to output allocation
            surfaceBound = true;
            outputAllocation.setSurface(surface);
        }

        // realloc
        if (yuvBytes == null || yuvBytes.length < bufferInfo.size) {
            yuvBytes = new byte[bufferInfo.size];
        }

        ((Buffer) buffer).position(bufferInfo.offset);
        // A YV12 frame is width*height*3/2 bytes. For example, 1280x720 gives 1,382,400 bytes.
        buffer.get(yuvBytes, 0, bufferInfo.size);

        inputAllocation.copyFrom(yuvBytes);

        yuvToRgb.forEach(outputAllocation);
        // Sends the converted RGBA frame to the bound surface.
        outputAllocation.ioSend();
    }

    @Override
    public void onFormat(Decoder decoder, Decoder.VideoFormat videoFormat) {
        super.onFormat(decoder, videoFormat);

        // Only a size change rebuilds the allocations; rotation does not affect them.
        if (width != videoFormat.width
                || height != videoFormat.height) {
            // Size changed
            width = videoFormat.width;
            height = videoFormat.height;
            logger.info("Video size changed {}x{}", width, height);

            Type.Builder yuvTypeBuilder = new Type.Builder(renderScript, Element.YUV(renderScript));
            yuvTypeBuilder.setX(width);
            yuvTypeBuilder.setY(height);
            yuvTypeBuilder.setYuvFormat(ImageFormat.YV12);
            if (inputAllocation != null) {
                inputAllocation.destroy();
            }
            inputAllocation = Allocation.createTyped(renderScript, yuvTypeBuilder.create(), Allocation.USAGE_SCRIPT);

            yuvToRgb.setInput(inputAllocation);


            Type.Builder rgbTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
            rgbTypeBuilder.setX(width)
                    .setY(height);

            // RGB output
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
            outputAllocation = Allocation.createTyped(renderScript, rgbTypeBuilder.create(),
                    Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT
            );
            // The new output allocation must be attached to the surface on the next frame.
            surfaceBound = false;
        }
        if (rotation != videoFormat.rotate) {
            rotation = videoFormat.rotate;
            logger.info("Video rotation changed {}", rotation);
        }
    }

    /**
     * Logs 16 lowercase hex bytes per debug line, clamped to the bytes available after offset.
     */
    public void logHex(byte[] bytes, int offset, int length) {
        final int min = Math.min(length, bytes.length - offset);
        StringBuffer hexBuffer = new StringBuffer();
        for (int i = 0; i < min; i++) {
            hexBuffer.append(String.format(Locale.US, "%02x", bytes[offset + i]));
            if ((i + 1) % 16 == 0) {
                logger.debug(hexBuffer.toString());
                hexBuffer = new StringBuffer();
            } else {
                hexBuffer.append(" ");
            }
        }
        logger.debug(hexBuffer.toString());
    }
}
