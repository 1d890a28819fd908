/*
 * Listener with one method that receives a new state as an int.
 */
package com.zennenix.sdk.models;

public interface ZennenixVisibleInterface {
    void visible(int newState);
}
