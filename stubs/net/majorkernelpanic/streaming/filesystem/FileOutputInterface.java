package net.majorkernelpanic.streaming.filesystem;

/**
 * Stand-in for the streaming library's output hook: the streams hand what they capture to it.
 */
public interface FileOutputInterface {

    void writeAudioFileFromBytes(byte[] data, int offset, int length, boolean hasADTSHeader);

    void writeVideoFileFromBytes(boolean isIFrame, byte[] data, int offset, int length);

    void decodeIFrameFromBytes(byte[] data, int offset, int length);
}
