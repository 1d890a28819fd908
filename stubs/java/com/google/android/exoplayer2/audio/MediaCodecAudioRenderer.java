/*
 * Stand-in for the renderer of the patched ExoPlayer the app was built with (writeFile exists in no served
 * ExoPlayer); it is the audio output of the player stand-ins. No audio device is rebuilt: the PCM played
 * (16-bit mono 44100 Hz) is dropped, except while Recorder.isRec, when it goes into the WAV at the record's url.
 */
package com.google.android.exoplayer2.audio;

import com.bravetor.radio.business.record.Recorder;
import com.bravetor.radio.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class MediaCodecAudioRenderer {
    private static FileOutputStream wav;
    private static File file;
    private static long writtenDate = -1;

    static synchronized void collect(byte[] pcm, int offset, int length) {
        if (!Recorder.isRec || Recorder.date == writtenDate) {
            return;
        }
        try {
            if (wav == null) {
                // the url MediaItemHelper.addRecordToSession gives the record; writeFile fills in the sizes
                file = new File(Constants.RECORD_PATH + "/BraveTor-" + Recorder.date + ".wav");
                wav = new FileOutputStream(file);
                wav.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                        .put("RIFF\0\0\0\0WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(44100 * 2)
                        .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII))
                        .array());
            }
            wav.write(pcm, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Ends the WAV of the record being made (Recorder.date). */
    public static synchronized void writeFile() {
        writtenDate = Recorder.date;
        if (wav == null) {
            return;
        }
        try {
            wav.close();
            Recorder.updateWavHeader(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        wav = null;
    }
}
