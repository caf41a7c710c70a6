// Stand-in for the native call engine's media data plane (vulture.module.call.nativemedia,
// implemented in the engine's native library). Audio capture and playback exchange 20 ms PCM
// frames with it; the camera hands it video frames. The stand-in engine has no media transport:
// it routes what a call receives from what the same call sends (a loopback far end).
package vulture.module.call.nativemedia;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

public final class NativeDataSourceManager {
    /** One audio frame is 20 ms; both directions are paced to it, as a sound device would be. */
    private static final long FRAME_NANOS = 20000000L;
    /** About half a second of audio is kept per source; older frames are dropped. */
    private static final int MAX_FRAMES = 25;

    private static final Map<String, ArrayBlockingQueue<byte[]>> audio = new ConcurrentHashMap<>();
    private static final Map<String, VideoFrame> video = new ConcurrentHashMap<>();
    /** received source id -> the sent source id it is fed from */
    private static final Map<String, String> routes = new ConcurrentHashMap<>();
    private static final Map<String, Long> due = new ConcurrentHashMap<>();

    /** The last video frame of a source: NV21 data with its size and rotation in degrees. */
    public static final class VideoFrame {
        public final byte[] data;
        public final int width, height, rotation;

        VideoFrame(byte[] data, int width, int height, int rotation) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }
    }

    private NativeDataSourceManager() {
    }

    /** Feeds the received source from the sent one (called by the engine when streams start). */
    public static void route(String receivedId, String sentId) {
        routes.put(receivedId, sentId);
    }

    /** Forgets the sources of a finished stream. */
    public static void release(String... sourceIds) {
        for (String id : sourceIds) {
            audio.remove(id);
            video.remove(id);
            routes.remove(id);
            due.remove(">" + id);
            due.remove("<" + id);
        }
    }

    /** Takes one captured PCM frame; returns the number of bytes taken. */
    public static int putAudioData(String sourceId, byte[] data, int len, long timestamp100ns, int flags) {
        pace(">" + sourceId);
        ArrayBlockingQueue<byte[]> queue = audio.get(sourceId);
        if (queue == null) {
            audio.put(sourceId, queue = new ArrayBlockingQueue<byte[]>(MAX_FRAMES));
        }
        byte[] frame = Arrays.copyOf(data, len);
        while (!queue.offer(frame)) {
            queue.poll();
        }
        return len;
    }

    /** Fills buf with the next frame to play, or silence when none has arrived. */
    public static boolean getAudioData(String sourceId, byte[] buf, int len, long playTime100ns) {
        pace("<" + sourceId);
        String from = routes.get(sourceId);
        ArrayBlockingQueue<byte[]> queue = from == null ? null : audio.get(from);
        byte[] frame = queue == null ? null : queue.poll();
        int n = frame == null ? 0 : Math.min(len, frame.length);
        if (n > 0) {
            System.arraycopy(frame, 0, buf, 0, n);
        }
        Arrays.fill(buf, n, len, (byte) 0);
        return true;
    }

    /** Takes one camera frame (NV21) for a requested local video source. */
    public static void putVideoData(String sourceId, byte[] data, int width, int height, int rotation) {
        video.put(sourceId, new VideoFrame(data.clone(), width, height, rotation));
    }

    /** The last frame of a source (following its route for a received source), or null. */
    public static VideoFrame getVideoData(String sourceId) {
        String from = routes.get(sourceId);
        return video.get(from != null ? from : sourceId);
    }

    /** Blocks the caller until its next 20 ms slot; a caller more than 100 ms late starts over. */
    private static void pace(String key) {
        long now = System.nanoTime();
        Long next = due.get(key);
        long slot = next == null || next < now - 5 * FRAME_NANOS ? now : next;
        due.put(key, slot + FRAME_NANOS);
        if (slot > now) {
            LockSupport.parkNanos(slot - now);
        }
    }
}
