package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.AWTUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FFmpegMediaMetadataRetriever (served, but its native FFmpeg code cannot load in
 * the JVM): reads the metadata and the frames of a video file through JCodec (H.264 in MP4).
 */
public class FFmpegMediaMetadataRetriever {

    public static final String METADATA_KEY_DURATION = "duration";
    /** getFrameAtTime option: the frame shown at the given time rather than the key frame before it. */
    public static final int OPTION_CLOSEST = 3;

    private FileChannelWrapper channel;
    private FrameGrab grab;
    private final Map<String, String> metadata = new HashMap<>();

    public void setDataSource(String path) throws IllegalArgumentException {
        release();
        try {
            channel = NIOUtils.readableChannel(new File(path));
            grab = FrameGrab.createFrameGrab(channel);
        } catch (Exception e) {
            release();
            throw new IllegalArgumentException("setDataSource failed: " + path, e);
        }
        DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
        metadata.put(METADATA_KEY_DURATION, String.valueOf(Math.round(meta.getTotalDuration() * 1000)));
        Size size = meta.getVideoCodecMeta().getSize();
        metadata.put("video_width", String.valueOf(size.getWidth()));
        metadata.put("video_height", String.valueOf(size.getHeight()));
        if (meta.getOrientation() != null) {
            metadata.put("rotate", meta.getOrientation().name().substring(2));
        }
    }

    /** The value of a key, or null when the video has none. */
    public String extractMetadata(String key) {
        return metadata.get(key);
    }

    /** The frame at timeUs (microseconds), not rotated, or null when none can be decoded. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (grab == null) {
            return null;
        }
        try {
            double second = timeUs / 1000000.0;
            Picture picture = (option == OPTION_CLOSEST ? grab.seekToSecondPrecise(second)
                    : grab.seekToSecondSloppy(second)).getNativeFrame();
            if (picture == null) {
                return null;
            }
            BufferedImage image = AWTUtil.toBufferedImage(picture);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    public void release() {
        NIOUtils.closeQuietly(channel);
        channel = null;
        grab = null;
        metadata.clear();
    }
}
