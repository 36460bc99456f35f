package net.moraleboost.streamscraper;

import java.io.Serializable;

/** Stand-in for streamscraper's Stream (not served here): what a ShoutCast status page tells of a stream. */
public class Stream implements Serializable {
    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String currentSong;

    public Stream(int currentListeners, int streamStatus, int peakListeners, int maxListeners, int uniqueListeners,
                  int bitrate, String currentSong) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.currentSong = currentSong;
    }

    public String getCurrentSong() {
        return currentSong;
    }

    @Override
    public String toString() {
        return "Stream[song=" + currentSong + ", listeners=" + currentListeners + ", status=" + streamStatus
                + ", peak=" + peakListeners + ", max=" + maxListeners + ", unique=" + uniqueListeners
                + ", bitrate=" + bitrate + "]";
    }
}
