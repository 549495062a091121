package net.majorkernelpanic.streaming.audio;

/**
 * Stand-in for the streaming library's audio settings.
 */
public class AudioQuality {
    public final int samplingRate;
    public final int bitRate;

    public AudioQuality(int samplingRate, int bitRate) {
        this.samplingRate = samplingRate;
        this.bitRate = bitRate;
    }
}
