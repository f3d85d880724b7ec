package com.dramevel.kooandroidplayskd.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The local-storage contract with the download: a clip is stored as each byte plus the key. */
public class KeyedFileSourceTest {

    @Test
    public void aClipStoredUnderItsKeyReadsBackAsTheClip() throws Exception {
        byte[] clip = "ftyp isom, then the movie".getBytes("UTF-8");
        int key = 200;
        File file = File.createTempFile("clip", ".bin");
        file.deleteOnExit();
        byte[] stored = clip.clone();
        for (int i = 0; i < stored.length; i++) {
            stored[i] = (byte) (stored[i] + key);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(stored);
        }
        VideoPlayer.KeyedFileSource source = new VideoPlayer.KeyedFileSource(file, key);
        byte[] read = new byte[10];
        assertEquals(10, source.readAt(5, read, 0, 10));
        assertArrayEquals(Arrays.copyOfRange(clip, 5, 15), read);
        assertEquals(-1, source.readAt(clip.length, read, 0, 10));
        source.close();
    }
}
