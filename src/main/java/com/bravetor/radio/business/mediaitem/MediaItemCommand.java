/*
 * Contract every browse-node builder implements, plus a callback for reporting playback-state
 * errors.
 */
package com.bravetor.radio.business.mediaitem;

public interface MediaItemCommand {

    void create(IUpdatePlaybackState state, MediaItemShareObject object);

    interface IUpdatePlaybackState {
        void updatePlaybackState(String error);
    }
}
