/*
 * Rebuilds one APNG frame as a standalone PNG in a DataWriter buffer, then decodes it and draws
 * it. The constructor copies the frame control values and converts the delay to milliseconds.
 * render calls writeAnimation to emit the signature, an IHDR with the frame's size, the prefix and
 * image chunks, and the end chunk. It then decodes those bytes and draws the result at the frame
 * offset.
 */
package app.apng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import stream.DataReader;
import stream.DataWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class ApngFrameDrawer extends FrameRenderer<DataReader, DataWriter> {
    private static final byte[] PNG_SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] IEND_CHUNK_BYTES = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * One CRC32 per thread, handed out by getCrc; each use resets it first.
     */
    private static final ThreadLocal<CRC32> CRC_CACHE = new ThreadLocal<>();

    public final byte blendOp;
    public final byte disposeOp;
    byte[] ihdrFields;

    List<ApngChunk> frameChunks = new ArrayList<>();
    List<ApngChunk> prefixChunks = new ArrayList<>();

    public ApngFrameDrawer(DataReader reader, FctlChunk chunk) {
        super(reader);
        this.disposeOp = chunk.disposeOp;
        this.blendOp = chunk.blendOp;
        // Delay in ms is delayNum * 1000 / delayDen, with a zero denominator treated as 100: num
        // 1, den 30 gives 33 ms, and num 5, den 0 gives 50 ms.
        int pct = (chunk.delayNum * 1000) / (chunk.delayDen == 0 ? 100 : chunk.delayDen);
        if (pct < 10) pct = 100; // delays under 10 ms fall back to 100 ms
        this.frameDelay = pct;
        this.frameWidth = chunk.frameWidth;
        this.frameHeight = chunk.frameHeight;
        this.xOffset = chunk.xOffset;
        this.yOffset = chunk.yOffset;
    }

    private CRC32 getCrc() {
        CRC32 crc = CRC_CACHE.get();
        if (crc == null) {
            crc = new CRC32();
            CRC_CACHE.set(crc);
        }
        return crc;
    }


    private int writeAnimation(DataWriter animationWriter) throws IOException {
        // Signature plus an IHDR made of 4 length, 4 type, 13 payload and 4 CRC bytes, 33 bytes in
        // all; each prefix chunk adds its payload plus 12.
        int sizeEstimate = PNG_SIGNATURE.length + 4 + 4 + 13 + 4; // signature + IHDR chunk (12 + 13)
        for (ApngChunk chunk : prefixChunks) sizeEstimate += chunk.length + 12;
        // An fdAT becomes an IDAT without its 4-byte sequence number, so it adds length + 8 rather
        // than + 12: a 1004-byte fdAT adds 1012.
        for (ApngChunk chunk : frameChunks) {
            if (chunk instanceof ImageDataChunk) sizeEstimate += chunk.length + 12;
            else if (chunk instanceof FrameDataChunk) sizeEstimate += chunk.length + 8;
        }
        sizeEstimate += IEND_CHUNK_BYTES.length;

        animationWriter.allocate(sizeEstimate);

        animationWriter.writeBytes(PNG_SIGNATURE);

        int IHDR_PAYLOAD_LENGTH = 13;
        int IHDR_TYPE_WITH_PAYLOAD_LEN = IHDR_PAYLOAD_LENGTH + 4;

        // The length field counts only the 13 payload bytes; the CRC below covers the 17 type and
        // payload bytes from ihdrTypeStart.
        animationWriter.writeInt(IHDR_PAYLOAD_LENGTH);
        int ihdrTypeStart = animationWriter.position();
        animationWriter.writeType(IhdrChunk.IHDR_TYPE);
        // The frame's own width and height stand in for the image size, followed by the remaining
        // IHDR bytes held in ihdrFields.
        animationWriter.writeInt(frameWidth);
        animationWriter.writeInt(frameHeight);
        animationWriter.writeBytes(ihdrFields);

        CRC32 crc = getCrc();
        crc.reset();
        crc.update(animationWriter.buffer(), ihdrTypeStart, IHDR_TYPE_WITH_PAYLOAD_LEN);
        animationWriter.writeInt((int) crc.getValue());

        for (ApngChunk chunk : prefixChunks) {
            if (chunk instanceof SkippableChunk) continue;
            chunkBuffer.reset();
            chunkBuffer.writeInt(chunk.type);
            chunkBuffer.write(animationWriter.buffer(), animationWriter.position(), chunk.length + 12);
            animationWriter.advance(chunk.length + 12);
        }

        for (ApngChunk chunk : frameChunks) {
            if (chunk instanceof ImageDataChunk) {
                chunkBuffer.reset();
                chunkBuffer.writeInt(chunk.type);
                chunkBuffer.write(animationWriter.buffer(), animationWriter.position(), chunk.length + 12);
                animationWriter.advance(chunk.length + 12);
            } else if (chunk instanceof FrameDataChunk) {
                // The IDAT payload is the fdAT payload minus its sequence number, length - 4, so
                // the CRC over type plus payload spans chunk.length bytes.
                animationWriter.writeInt(chunk.length - 4);
                int idatTypeStart = animationWriter.position();
                animationWriter.writeType(ImageDataChunk.IDAT_TYPE);
                chunkBuffer.reset();
                chunkBuffer.writeInt(4 + chunk.type + 4 + 4);
                chunkBuffer.write(animationWriter.buffer(), animationWriter.position(), chunk.length - 4);
                animationWriter.advance(chunk.length - 4);
                crc.reset();
                crc.update(animationWriter.buffer(), idatTypeStart, chunk.length);
                animationWriter.writeInt((int) crc.getValue());
            }
        }
        animationWriter.writeBytes(IEND_CHUNK_BYTES);

        // render decodes exactly this many bytes, so the estimate must equal the bytes written.
        return sizeEstimate;
    }

    /**
     * Reuses the passed bitmap as inBitmap; if decoding throws IllegalArgumentException, it
     * retries without inBitmap. Offsets divide by inSampleSize, so xOffset 100 at sample size 2
     * draws at x 50. Returns the decoded bitmap, or null on IOException.
     */
    @Override
    public Bitmap render(Canvas canvas, Paint paint, int inSampleSize, Bitmap bitmap, DataWriter animationWriter) {
        try {
            int animationSize = writeAnimation(animationWriter);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = inSampleSize;
            opts.inMutable = true;
            opts.inBitmap = bitmap;

            // Cleared so the result comes only from a decode below.
            bitmap = null;
            byte[] array = animationWriter.buffer();
            try {
                bitmap = BitmapFactory.decodeByteArray(array, 0, animationSize, opts);
            } catch (IllegalArgumentException e) {
                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = inSampleSize;
                opts.inMutable = true;
                bitmap = BitmapFactory.decodeByteArray(array, 0, animationSize, opts);
            }
            assert bitmap != null;
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();


            dstRect.left = (int) (xOffset / (float) inSampleSize);
            dstRect.top = (int) (yOffset / (float) inSampleSize);
            dstRect.right = (int) (xOffset / (float) inSampleSize + bitmap.getWidth());
            dstRect.bottom = (int) (yOffset / (float) inSampleSize + bitmap.getHeight());

            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
