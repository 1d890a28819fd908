package com.bravetor.radio.business.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class RecorderTest {

    @Test
    public void updateWavHeaderWritesTheSizesOfTheFile() throws Exception {
        byte[] wav = new byte[44 + 1000];
        ByteBuffer.wrap(wav).put("RIFF\0\0\0\0WAVEfmt ".getBytes());
        System.arraycopy("data".getBytes(), 0, wav, 36, 4);
        Arrays.fill(wav, 44, wav.length, (byte) 7);
        File file = File.createTempFile("record", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), wav);

        Recorder.updateWavHeader(file);

        byte[] written = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1036, header.getInt(4));
        assertEquals(1000, header.getInt(40));
        assertArrayEquals(Arrays.copyOfRange(wav, 0, 4), Arrays.copyOfRange(written, 0, 4));
        assertArrayEquals(Arrays.copyOfRange(wav, 8, 40), Arrays.copyOfRange(written, 8, 40));
        assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), Arrays.copyOfRange(written, 44, written.length));
    }
}
