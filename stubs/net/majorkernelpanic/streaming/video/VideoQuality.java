package net.majorkernelpanic.streaming.video;

/**
 * Stand-in for the streaming library's video settings.
 */
public class VideoQuality {
    public final int resX;
    public final int resY;
    public final int framerate;
    public final int bitrate;

    public VideoQuality(int resX, int resY, int framerate, int bitrate) {
        this.resX = resX;
        this.resY = resY;
        this.framerate = framerate;
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        // Bitrate in bps; libstreaming's toString shows bitrate/1000 kbps.
        return resX + "x" + resY + " px, " + framerate + " fps, " + bitrate + " bps";
    }
}
