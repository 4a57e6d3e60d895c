/*
 * Tries a list of image header parsers in order against one image and returns the first definite
 * answer: an orientation, with -1 for none, or an image type, with UNKNOWN for none. Each query
 * has two forms. The stream form marks one buffered stream and resets it after every parser, so
 * each parser reads the image from its first byte. The file-descriptor form opens a fresh buffered
 * stream for each parser and rewinds the descriptor around it. A parser's exception reaches the
 * caller only after the stream or descriptor has been restored.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImageHeaderParserChain {

    /**
     * Returns -1 for a null stream, for an empty list, or when every parser returns -1; otherwise
     * it returns the first value other than -1, so list order sets priority.
     */
    public static int getOrientation(@NonNull ArrayPool arrayPool, @Nullable final InputStream inputStream, @NonNull List<ImageHeaderParser> list) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // A stream without mark support is wrapped in a RecyclableBufferedInputStream that takes
        // buffers from arrayPool, so the reset() calls below work; a stream that already supports
        // marking is used as is.
        InputStream markableInputStream = inputStream.markSupported() ? inputStream : new RecyclableBufferedInputStream(inputStream, arrayPool);
        // 5 MB mark limit so the stream can be reset after each parser
        markableInputStream.mark(5242880);
        int size = list.size();
        int i2 = -1;
        for (int i3 = 0; i3 < size; i3++) {
            ImageHeaderParser imageHeaderParser = list.get(i3);
            try {
                i2 = imageHeaderParser.getOrientation(markableInputStream, arrayPool);
            } finally {
                // Reset runs even when the parser throws; if reset() itself throws an IOException,
                // that exception replaces whatever the parser threw.
                markableInputStream.reset();
            }
            // Checked after the reset, so on an early exit the stream is already back at the mark
            // for the next reader.
            if (i2 != -1) {
                break;
            }
        }
        return i2;
    }

    /**
     * Each parser reads its own new FileInputStream over the descriptor from rewindAndGet(),
     * instead of sharing one reset stream. rewindAndGet() is called again after every attempt,
     * whether the parser returned or threw.
     */
    @RequiresApi(21)
    public static int getOrientation(@NonNull List<ImageHeaderParser> list, @NonNull ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull ArrayPool arrayPool) throws IOException {
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser imageHeaderParser = list.get(i2);
            RecyclableBufferedInputStream markableInputStream = null;
            int iB;
            try {
                // If rewindAndGet() or a stream constructor throws, markableInputStream is still
                // null, so the catch skips close() but still rewinds.
                markableInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                iB = imageHeaderParser.getOrientation(markableInputStream, arrayPool);
            } catch (Throwable th) {
                if (markableInputStream != null) {
                    try {
                        // Close errors are swallowed so that the parser's own exception is the one
                        // rethrown.
                        markableInputStream.close();
                    } catch (IOException unused2) {
                    }
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                throw th;
            }
            try {
                // markableInputStream cannot be null here, because reaching this line means the
                // try block completed.
                markableInputStream.close();
            } catch (IOException unused) {
            }
            parcelFileDescriptorRewinder.rewindAndGet();
            if (iB != -1) {
                return iB;
            }
        }
        return -1;
    }

    /**
     * Same contract as getOrientation, with UNKNOWN in place of -1. A null stream or an empty list gives
     * UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull ArrayPool arrayPool, @Nullable final InputStream inputStream, @NonNull List<ImageHeaderParser> list) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Uses the same mark-and-reset scheme as the stream form of getOrientation; the return
        // inside the try still runs the finally reset before the type leaves the method.
        InputStream markableInputStream = inputStream.markSupported() ? inputStream : new RecyclableBufferedInputStream(inputStream, arrayPool);
        // 5 MB mark limit so the stream can be reset after each parser
        markableInputStream.mark(5242880);
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser imageHeaderParser = list.get(i2);
            try {
                ImageHeaderParser.ImageType imageTypeC = imageHeaderParser.getType(markableInputStream);
                if (imageTypeC != ImageHeaderParser.ImageType.UNKNOWN) {
                    return imageTypeC;
                }
            } finally {
                markableInputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * File-descriptor form of getType. As in getOrientation's, each parser gets its own stream.
     */
    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> list, @NonNull ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull ArrayPool arrayPool) throws IOException {
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser imageHeaderParser = list.get(i2);
            RecyclableBufferedInputStream markableInputStream = null;
            ImageHeaderParser.ImageType imageTypeC;
            try {
                // As in the orientation form, a failure before assignment leaves the stream null,
                // and the descriptor is rewound whether the parser returns or throws.
                markableInputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                imageTypeC = imageHeaderParser.getType(markableInputStream);
            } catch (Throwable th) {
                if (markableInputStream != null) {
                    try {
                        markableInputStream.close();
                    } catch (IOException unused2) {
                    }
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                throw th;
            }
            try {
                markableInputStream.close();
            } catch (IOException unused) {
            }
            parcelFileDescriptorRewinder.rewindAndGet();
            if (imageTypeC != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageTypeC;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
