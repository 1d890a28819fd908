package com.bravetor.radio.business.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * This is a small helper class intended to wrap "becoming noisy" broadcasts.
 *
 */
public final class BecomingNoisyReceiver extends AbstractReceiver {

    private static final String CLASS_NAME = BecomingNoisyReceiver.class.getSimpleName();
    private final BecomingNoisyReceiverListener mListener;

    /**
     * Callback to trigger an event when becoming noisy.
     */
    public interface BecomingNoisyReceiverListener {
        /**
         * Fired for AudioManager.ACTION_AUDIO_BECOMING_NOISY, typically when headphones are
         * unplugged and output would switch to the speaker.
         */
        void onAudioBecomingNoisy();
    }

    public BecomingNoisyReceiver(final BecomingNoisyReceiverListener listener) {
        super(new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores other actions. The listener is not null-checked and must be supplied.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            mListener.onAudioBecomingNoisy();
        }

    }
}
