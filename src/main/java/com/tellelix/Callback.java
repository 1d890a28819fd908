/*
 * Events a player reports: start, end, failure, errors, stream titles and buffer level.
 */
package com.tellelix;

public interface Callback {
    public void onSuccess();
    public void onFinish();
    public void onFail();
    public void onError(String error);
    public void onRetrieveTags(String[] tags);
    public void onBufferStatus(int status);
}
