/*
 * Contract for the player wrappers: start playing a URI, or stop.
 */
package com.tellelix;

public interface Player {
    public void play(String uri);
    public void stop();
}
