/*
 * Exercises recording from the main screen. startRecording plays a station and gets past the
 * remaining-records dialog, the legal notice and the storage permission, then waits until the WAV
 * file holds a second of audio. The first test stops the recording and names it, then waits for
 * the MP3 to be listed in the session's "records". It edits the record from the records list by a
 * long click, deletes it with a swipe, and checks that the allowance still dropped from 3 to 2.
 * Another test rebuilds the activity mid-recording and expects the conversion progress dialog in
 * the new window. The last test checks that Recorder.updateWavHeader fills in the RIFF and data
 * sizes.
 */
package com.bravetor.radio.business.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bravetor.radio.R;
import com.bravetor.radio.ScreenTestCase;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.Constants;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecorderTest extends ScreenTestCase {

    @Test
    public void recordRenameListSwipeAndAllowance() throws Exception {
        File wav = startRecording();

        // Tapping record while recording opens the record-info dialog instead of the allowance
        // dialog.
        AlertDialog rename = tapRecord();
        assertEquals(a.getString(R.string.RECORD_INFO), shadowOf(rename).getTitle());
        edits(rename).get(0).setText("Benim Sanatçım");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File mp3 = new File(wav.getPath().replace(".wav", ".mp3"));
        // Conversion finishes in the background and is done once the session's records JSON names
        // the MP3 file.
        waitTicking("mp3", () -> Session.getSession(a).getString("records").contains(mp3.getName()));
        assertTrue(mp3.length() > 0);
        // The WAV is deleted once its MP3 exists.
        assertFalse(wav.exists());

        // Leaves the player screen and opens the records list from the menu.
        a.onBackPressed();
        run();
        tap(root, a.getString(R.string.desc_acc_menu));
        run();
        click(root, a.getString(R.string.MY_RECORDS));
        waitUntil("my records", () -> texts(root).contains("Benim Sanatçım"));
        // The row also shows the song title that the stream reported while recording.
        assertTrue(texts(root).contains("Düm Tek Tek"));
        View row = row("Benim Sanatçım");
        row.performLongClick();
        run();
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the second field is changed here, so the row can still be found by the name from
        // the first field afterwards.
        edits(rename).get(1).setText("Yeni Şarkı");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertTrue(texts(root).contains("Yeni Şarkı"));

        // Swiping the row left removes the record from the list, from the session's records and
        // from disk.
        swipeLeft(row("Benim Sanatçım"));
        assertFalse(texts(root).contains("Benim Sanatçım"));
        assertEquals(0, new JSONArray(Session.getSession(a).getString("records")).length());
        assertFalse(mp3.exists());

        // Two back presses leave the records list and the menu.
        a.onBackPressed();
        a.onBackPressed();
        run();
        // Deleting the record does not return its use: the allowance reads 2, not 3.
        assertEquals("2 " + a.getString(R.string.RECORDS_LEFT), shadowOf(tapRecord()).getTitle());
    }

    /** Plays a station and records it, through the allowance, the legal notice and the permission. */
    private File startRecording() {
        play("Pop", "Hit Radyo");
        AlertDialog dialog = tapRecord();
        // A fresh session starts with an allowance of 3.
        assertEquals("3 " + a.getString(R.string.RECORDS_LEFT), shadowOf(dialog).getTitle());
        click(dialog.getWindow().getDecorView(), a.getString(R.string.START_RECORD));
        run();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.RECORD_LEGAL_NOTICE_TITLE), shadowOf(notice).getTitle());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made in the shadow app, and the result is then delivered to the activity by
        // hand with request code 1.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        run();
        assertTrue(Recorder.isRec);
        // The file name is derived from Recorder.date, which is set when recording starts.
        File wav = new File(Constants.RECORD_PATH + "/BraveTor-" + Recorder.date + ".wav");
        // 44100 * 2 = 88200 bytes, one second of 16-bit mono audio at 44.1 kHz, the format the WAV
        // header test in OpenRadioServiceTest checks.
        waitUntil("a second of audio", () -> wav.length() > 44100 * 2);
        return wav;
    }

    /** A screen rebuilt while recording (as a theme change does) converts the record in its own window. */
    @Test
    public void recordStoppedOnARebuiltScreenShowsItsConversionThere() throws Exception {
        startRecording();
        // recreate replaces the activity, so a and root must point at the new one. Otherwise
        // tapRecord would search the destroyed window.
        mainController.recreate();
        a = mainController.get();
        root = a.getWindow().getDecorView();
        run();
        AlertDialog rename = tapRecord();
        edits(rename).get(0).setText("Benim Sanatçım");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
    }

    /**
     * Finds the record button by its content description and returns whatever dialog opened last.
     */
    private AlertDialog tapRecord() {
        tap(root, a.getString(R.string.desc_acc_record));
        run();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<EditText> edits(AlertDialog dialog) {
        List<EditText> edits = new ArrayList<>();
        // Adding to the list returns true, so the predicate is false for every view. No view
        // counts as a match, and each EditText is collected in layout order.
        find(dialog.getWindow().getDecorView(), v -> v instanceof EditText && !edits.add((EditText) v));
        return edits;
    }

    private View row(String text) {
        // Finds the first TextView whose text equals the given text, then climbs to the ancestor
        // that is a direct child of the RecyclerView, which is the swipeable row.
        View view = find(root, v -> v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()));
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void swipeLeft(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        // Touches run along the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down 10 px inside the right edge, then ten moves 16 ms apart. Move i sits at width * (1
        // - i/10), so the tenth reaches x = 0. Up follows at t + 176 ms, one frame after the last
        // move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Advancing the main looper by a frame between moves lets time-based touch handling
            // see a steady drag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, row.getWidth() * (1 - i / 10f), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 0, y, 0));
        // One second of idle lets the swipe-out animation and removal finish before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        run();
    }


    @Test
    public void updateWavHeaderWritesTheSizesOfTheFile() throws Exception {
        // 44 bytes of header plus 1000 bytes of samples.
        byte[] wav = new byte[44 + 1000];
        // Writes "RIFF", a zero size field, then "WAVE" and "fmt " at offset 12.
        ByteBuffer.wrap(wav).put("RIFF\0\0\0\0WAVEfmt ".getBytes());
        // "data" goes at offset 36, and its size field at 40 stays zero.
        System.arraycopy("data".getBytes(), 0, wav, 36, 4);
        // Samples are filled with 7 so their survival can be checked.
        Arrays.fill(wav, 44, wav.length, (byte) 7);
        File file = File.createTempFile("record", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), wav);

        Recorder.updateWavHeader(file);

        byte[] written = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is the file length minus 8: 1044 - 8 = 1036. Data size is the length minus the
        // 44-byte header: 1000.
        assertEquals(1036, header.getInt(4));
        assertEquals(1000, header.getInt(40));
        // Every byte other than the two size fields must be unchanged.
        assertArrayEquals(Arrays.copyOfRange(wav, 0, 4), Arrays.copyOfRange(written, 0, 4));
        assertArrayEquals(Arrays.copyOfRange(wav, 8, 40), Arrays.copyOfRange(written, 8, 40));
        assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), Arrays.copyOfRange(written, 44, written.length));
    }
}
