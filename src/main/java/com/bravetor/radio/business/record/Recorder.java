/*
 * Holds recording state shared as statics, plus helpers for a recorded WAV file. The start time in
 * date drives a ten-minute limit, and flush clears it. updateWavHeader patches the two size fields
 * of a 44-byte WAV header after the file has grown. maybeNeedRefreshList asks the records screen
 * that is showing to reload.
 */
package com.bravetor.radio.business.record;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bravetor.radio.view.activity.MainActivity;
import com.bravetor.radio.view.fragment.DiscoverFragment;
import com.bravetor.radio.view.fragment.RecordsFragment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class Recorder {

    public static Boolean isRec = false;

    /**
     * Start time in milliseconds, read by isTimeFinished. At 0, as after flush, the limit counts
     * as already reached.
     */
    public static long date = 0;
    public static final int CHANS = 1;
    public static int FREQ = 88200;
    public static Boolean isfirst = true;

    public static void flush() {
        isRec = false;
        date = 0;
    }

    private final static int MAX_RECORD_TIME = 10 * 60 * 1000;

    public static boolean isTimeFinished() {
        return ((new Date().getTime() - date) >= MAX_RECORD_TIME);
    }

    public static void updateWavHeader(File wav) throws IOException {
        // Both sizes come from the current length. A 1044-byte file gives ChunkSize 1036 at offset
        // 4 and Subchunk2Size 1000 at offset 40, written little-endian as RIFF requires.
        byte[] sizes = ByteBuffer
                .allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (wav.length() - 8))   // ChunkSize
                .putInt((int) (wav.length() - 44))  // Subchunk2Size
                .array();
        RandomAccessFile accessWave = null;
        try {
            accessWave = new RandomAccessFile(wav, "rw");
            accessWave.seek(4);
            accessWave.write(sizes, 0, 4);
            accessWave.seek(40);
            accessWave.write(sizes, 4, 4);
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (accessWave != null) {
                // A failing close is swallowed, so it never replaces an exception already thrown
                // by the writes.
                try {
                    accessWave.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public static void maybeNeedRefreshList(Context context) {
        // Any context other than MainActivity does nothing.
        if (context instanceof MainActivity) {
            Fragment fragment = ((MainActivity) context).getCurrentFragment();
            if(fragment instanceof DiscoverFragment)
                ((DiscoverFragment) fragment).getRecords();
            else if(fragment instanceof RecordsFragment)
                ((RecordsFragment) fragment).getRecords();
        }
    }



}
