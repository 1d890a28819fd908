/*
 * Converts recorded WAV files listed in the session's "records" JSON into MP3, one record at a
 * time, behind a progress dialog. checkWaws first patches unfinished recordings and drops entries
 * whose files are gone, then starts a ConverterTask over the WAV entries; executeById converts a
 * single record. Each step starts the conversion on its own thread and polls its byte count
 * through a Handler until it is done. It then deletes the WAV, points the record at the .mp3 path
 * and moves to the next index. onActivityDestroy stops the polling.
 */
package com.bravetor.radio.business.record;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.bravetor.radio.R;
import com.bravetor.radio.business.session.Session;
import com.bravetor.radio.utils.MediaItemHelper;
import com.bravetor.radio.utils.Utils;
import com.bravetor.radio.view.activity.MainActivity;

import java.io.File;
import java.io.IOException;

import jaygoo.library.converter.Mp3Converter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WavConverter {

    private MainActivity mActivity;
    /**
     * The most recently started task, kept so onActivityDestroy can reach its handler.
     */
    private ConverterTask converterTask = null;

    public static WavConverter instance;

    /**
     * Lazily created. Each call hands it the calling activity, so a recreated activity replaces
     * the destroyed one.
     */
    public static WavConverter getInstance(MainActivity activity) {
        if (instance == null) {
            instance = new WavConverter(activity);
        }
        instance.mActivity = activity;
        return instance;
    }

    public WavConverter(MainActivity activity) {
        this.mActivity = activity;
    }

    public void checkWaws() {
        if (mActivity == null) {
            return;
        }
        // Work goes ahead only when isWriteStoragePermissionGranted(2) returns false. The header
        // repair must run first, so that every WAV has valid sizes before conversion.
        if (!this.mActivity.isWriteStoragePermissionGranted(2) ) {
            checkAllIsFinising();
            converterTask = new ConverterTask();
            converterTask.converterExecuteAll();
        }
    }

    public void executeById(String rId) {
        converterTask = new ConverterTask();
        converterTask.converterExecuteById(rId);
    }

    public void isNeedWritePermission() {
    }

    public void onActivityDestroy() {
        if (converterTask != null &&
                converterTask.handler != null) {
            converterTask.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Walks a parsed copy of the records array, so removing entries from the session does not
     * disturb the loop.
     */
    public void checkAllIsFinising() {
        if (mActivity == null) {
            return;
        }

        String recordsString = Session.getSession(mActivity).getString("records");
        boolean requestForRefreshList = false;
        try {
            if (Utils.isEmpty(recordsString)) {
                // This return skips the intent extra below, so it is set only when there were
                // records to check.
                return;
            }
            JSONArray jRecords = new JSONArray(recordsString);
            for (int i = 0; i < jRecords.length(); i++) {
                JSONObject jRecord = jRecords.getJSONObject(i);
                String recordPath = jRecord.getString("url");
                File record = new File(recordPath);
                // A missing file drops its entry and skips the rest of the loop body. If that
                // removal throws, the record still falls through to the isFinish check.
                if (!record.exists()) {
                    try {
                        MediaItemHelper.removeRecordByIdFromSession(jRecord.getString("id"), mActivity);
                        requestForRefreshList = true;
                        continue;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // For an unfinished recording, the sizes are written into its header first. Then
                // the session entry is updated, passing true where the other fields are null.
                if (!jRecord.getBoolean("isFinish")) {
                    requestForRefreshList = true;
                    Recorder.updateWavHeader(record);
                    MediaItemHelper.updateRecordByIdFromSession(jRecord.getString("id"), null, null, null, true, null, null, null, mActivity);
                }

            }
        } catch (JSONException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        mActivity.getIntent().putExtra("checkAllRecordsIsFinishing", true);
        if (requestForRefreshList) {
            Recorder.maybeNeedRefreshList(mActivity);
        }
    }

    /**
     * Each step of the run is described by three values: the JSON array, its length and the
     * current index. These come as execute arguments and are mirrored in mRecords, mLength and
     * mIndex for the polling runnable.
     */
    private class ConverterTask extends AsyncTask {

        long bytes = 0;
        long fileSize;
        int mLength;
        int mIndex;

        /**
         * The Handler binds to the looper of the thread that builds the task, which is where the
         * polling runnable and every later step run.
         */
        Handler handler = new Handler();

        JSONArray mRecords;

        public ConverterTask() {
            mProgressDialog = new ProgressDialog(mActivity, Utils.getThemeDrawableId(mActivity, R.attr.progressBarStyle));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            mProgressDialog.setTitle(mActivity.getString(R.string.RECORD_PROCESSING));

            mProgressDialog.setProgressNumberFormat(null);
            mProgressDialog.setProgressPercentFormat(null);
        }

        public void converterExecuteById(String recordId) {
            if (mActivity == null || recordId == null) {
                return;
            }
            JSONObject jRecord = MediaItemHelper.getRecordById(mActivity, recordId);
            converterExecute(jRecord);
        }

        public void converterExecute(JSONObject jRecord) {
            if (mActivity == null || jRecord == null || Utils.isEmpty(jRecord.toString())) {
                return;
            }
            // A single record runs as a one-element array with length 1 and index 0, so isDone
            // ends the run after it.
            mRecords = new JSONArray().put(jRecord);
            mLength = 1;
            mIndex = 0;
            this.execute(new JSONArray().put(jRecord), 1, 0);

        }

        public void converterExecuteAll() {
            if (mActivity == null) {
                return;
            }
            String recordsString = Session.getSession(mActivity).getString("records");
            JSONArray jRecordsUpdatedList = new JSONArray();
            JSONArray jRecords;
            try {
                if (Utils.isEmpty(recordsString)) {
                    return;
                }
                jRecords = new JSONArray(recordsString);
                for (int i = 0; i < jRecords.length(); i++) {
                    JSONObject jRecord = jRecords.getJSONObject(i);
                    String recordPath = jRecord.getString("url");
                    // Only entries whose url ends in ".wav" are queued; if none do, no task runs.
                    if (recordPath.endsWith(".wav")) {
                        jRecordsUpdatedList.put(jRecord);
                    }
                }
                if (jRecordsUpdatedList.length() == 0) {
                    return;
                }
                // onPreExecute reads this full array at index 0 for the first message.
                // doInBackground later replaces these fields with the filtered array.
                mRecords = jRecords;
                mLength = jRecords.length();
                mIndex = 0;
                this.execute(jRecordsUpdatedList, jRecordsUpdatedList.length(), 0);
            } catch (JSONException e) {
            }
        }

        /**
         * True once index is the last position: with length 3, index 2 gives 3 >= 3.
         */
        public boolean isDone(int index, int length) {
            return (index + 1) >= length;
        }

        private ProgressDialog mProgressDialog;

        /**
         * Builds "title - subTitle", or "title - RECORD - date" when subTitle is empty. The title
         * falls back to "BraveTor". A missing key throws JSONException.
         */
        private String getProgressMessage(JSONObject jRecord) throws JSONException {
            String progressTitle = "BraveTor";
            if (!Utils.isEmpty(jRecord.getString("title"))) {
                progressTitle = jRecord.getString("title");
            }
            progressTitle += " - ";
            if (!Utils.isEmpty(jRecord.getString("subTitle"))) {
                progressTitle += jRecord.getString("subTitle");
            } else {
                progressTitle += mActivity.getString(R.string.RECORD);
                progressTitle += " - ";
                progressTitle += jRecord.getLong("date");
            }
            return progressTitle;
        }

        private void updateProgressDialog(Object... objects) {
            JSONArray jRecords = (JSONArray) objects[0];
            int length = (int) objects[1];
            int index = (int) objects[2];
            JSONObject jRecord = null;
            try {
                jRecord = jRecords.getJSONObject(index);
                String progressTitle = getProgressMessage(jRecord);
                mProgressDialog.setMessage(progressTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            updateProgressDialog(mRecords, mLength, mIndex);
            // The dialog is shown only while the activity has not saved its state or started
            // finishing.
            if (!mActivity.getmIsOnSaveInstancePassed()
                    && !mActivity.isFinishing()) {
                mProgressDialog.show();
            }
        }

        // Polls the converter until the current file is done, then removes the wav and moves on
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Percent is the converted byte count over the WAV size: 250000 of 1000000 bytes
                // gives 25, so the check repeats after one second. A count of -1 counts as
                // complete.
                bytes = Mp3Converter.getConvertBytes();
                float percent = (bytes * 100f / fileSize);
                if (bytes == -1) {
                    percent = 100;
                }
                if (handler == null || percent >= 100) {
                    JSONObject record = null;
                    String filePath = null;
                    try {
                        record = mRecords.getJSONObject(mIndex);
                        filePath = record.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Without a url or an existing WAV, the task moves on without changing the
                    // record.
                    if (Utils.isEmpty(filePath)) {
                        onPostExecute(mRecords, mLength, mIndex);
                        return;
                    }
                    File wavFile = new File(filePath);
                    if (!wavFile.exists()) {
                        onPostExecute(mRecords, mLength, mIndex);
                        return;
                    }
                    // The WAV is deleted only after conversion is reported complete. The record's
                    // url is then rewritten from ".wav" to ".mp3", matching the output path chosen
                    // in doInBackground.
                    wavFile.delete();
                    String newPath = filePath.replace(".wav", ".mp3");
                    try {
                        MediaItemHelper.updateRecordByIdFromSession(record.getString("id"),
                                null,
                                null,
                                newPath,
                                null,
                                null,
                                null,
                                null,
                                mActivity);
                        onPostExecute(mRecords, mLength, mIndex);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        /**
         * Called by execute for the first record and directly by onPostExecute for each later
         * index. The later calls therefore run on the caller's thread, not on an AsyncTask worker.
         */
        @Override
        protected Object doInBackground(Object... objects) {
            JSONArray jRecords = (JSONArray) objects[0];
            int length = (int) objects[1];
            int index = (int) objects[2];
            String filePath = null;
            int freq = 0;
            int chans = 0;
            try {
                final JSONObject jRecord = jRecords.getJSONObject(index);
                filePath = jRecord.getString("url");
                freq = jRecord.getInt("freq");
                chans = jRecord.getInt("chans");
                // A record that is not a WAV is passed over by calling onPostExecute with the same
                // arguments, which advances to the next index.
                if (!filePath.endsWith(".wav")) {
                    onPostExecute(objects);
                    return null;
                }
                File wavFile = new File(filePath);
                // A missing file removes its record from the session before moving on.
                if (!wavFile.exists()) {
                    MediaItemHelper.removeRecordByIdFromSession(jRecord.getString("id"), mActivity);
                    onPostExecute(objects);
                    return null;
                }

                // Half the record's stored freq goes in two positions; a freq of 88200 gives
                // 44100.
                Mp3Converter.init(freq / 2, chans, 0, freq / 2, 96, 7);

                // Saved for the percent computed by the polling runnable.
                fileSize = wavFile.length();
                final String wavFilePath = wavFile.getPath();
                final String mp3Path = wavFilePath.replace(".wav", ".mp3");
                // The conversion blocks, so it runs on its own thread while the handler polls for
                // progress.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Mp3Converter.convertMp3(wavFilePath, mp3Path);
                    }
                }).start();

                // the polling runnable works on the record being converted now
                mRecords = jRecords;
                mLength = length;
                mIndex = index;
                // The first poll comes after 500 ms; later polls follow every 1000 ms until done.
                handler.postDelayed(runnable, 500);
            } catch (JSONException e) {
                // A record missing any of url, freq or chans is skipped by advancing to the next
                // index.
                onPostExecute(objects);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... objects) {
            updateProgressDialog(objects);
        }

        /**
         * Ends the run on the last index by refreshing the records screen and dismissing the
         * dialog. Otherwise it shows the current record's message and starts the next index.
         */
        protected void onPostExecute(Object... objects) {
            if (objects == null) {
                return;
            }
            JSONArray jRecords = (JSONArray) objects[0];
            int length = (int) objects[1];
            int index = (int) objects[2];
            if (isDone(index, length)) {
                Recorder.maybeNeedRefreshList(mActivity);
                mProgressDialog.dismiss();
            } else {
                publishProgress(jRecords, length, index);
                // Each step calls the next, so the chain goes one call deeper per record only when
                // that record is skipped without polling.
                doInBackground(jRecords, length, index + 1);
            }
        }
    }
}
