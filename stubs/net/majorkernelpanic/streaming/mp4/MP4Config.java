package net.majorkernelpanic.streaming.mp4;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the streaming library's MP4 reader: it walks the boxes of an MP4 file down to the
 * avcC box (moov/trak/mdia/minf/stbl/stsd/avc1/avcC) and gives the H.264 profile-level and the
 * first SPS and PPS in Base64.
 */
public class MP4Config {
    private static final String[] PATH = {"moov", "trak", "mdia", "minf", "stbl", "stsd", "avc1", "avcC"};

    private final String profileLevel;
    private final String b64SPS;
    private final String b64PPS;

    public MP4Config(String mp4Path) throws IOException {
        byte[] avcC;
        try (RandomAccessFile file = new RandomAccessFile(mp4Path, "r")) {
            avcC = find(file, 0, file.length(), 0);
        }
        if (avcC == null) {
            throw new IOException("No avcC box in " + mp4Path);
        }
        // avcC: version, profile, compatibility, level, length size, SPS count, then each SPS
        // behind its 16-bit length, then the PPS count and each PPS behind its 16-bit length.
        profileLevel = String.format("%02x%02x%02x", avcC[1], avcC[2], avcC[3]);
        int spsLength = ((avcC[6] & 0xFF) << 8) | (avcC[7] & 0xFF);
        int ppsCountAt = 8 + spsLength;
        int ppsLength = ((avcC[ppsCountAt + 1] & 0xFF) << 8) | (avcC[ppsCountAt + 2] & 0xFF);
        b64SPS = Base64.encodeToString(avcC, 8, spsLength, Base64.NO_WRAP);
        b64PPS = Base64.encodeToString(avcC, ppsCountAt + 3, ppsLength, Base64.NO_WRAP);
    }

    public String getProfileLevel() {
        return profileLevel;
    }

    public String getB64SPS() {
        return b64SPS;
    }

    public String getB64PPS() {
        return b64PPS;
    }

    /**
     * Looks among the boxes in [start, end) for PATH[depth], descending into every match, and
     * returns the payload of the avcC box, or null.
     */
    private static byte[] find(RandomAccessFile file, long start, long end, int depth) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            file.seek(position);
            long size = file.readInt() & 0xFFFFFFFFL;
            byte[] type = new byte[4];
            file.readFully(type);
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return null;
            }
            if (PATH[depth].equals(new String(type, StandardCharsets.US_ASCII))) {
                if (depth == PATH.length - 1) {
                    byte[] payload = new byte[(int) (size - header)];
                    file.readFully(payload);
                    return payload;
                }
                // stsd holds version, flags and an entry count before its entries; avc1 holds 78
                // bytes of sample entry fields before its boxes.
                long skip = "stsd".equals(PATH[depth]) ? 8 : "avc1".equals(PATH[depth]) ? 78 : 0;
                byte[] found = find(file, position + header + skip, position + size, depth + 1);
                if (found != null) {
                    return found;
                }
            }
            position += size;
        }
        return null;
    }
}
