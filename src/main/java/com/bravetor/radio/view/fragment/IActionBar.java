package com.bravetor.radio.view.fragment;

import com.bravetor.radio.view.ActionBar;

/**
 * An action bar listener for the {@link ActionBar}
 *
 */
public interface IActionBar {

    /**
     * Render the action bar
     *
     * @param actionBar the action bar to render
     */
    void renderActionBar(ActionBar actionBar);
}
