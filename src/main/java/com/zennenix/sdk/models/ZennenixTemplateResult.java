/*
 * Callback interface with one method receiving a result string and a message.
 */
package com.zennenix.sdk.models;

public interface ZennenixTemplateResult {
    void zennenixTemplateResultCallback(String result, String message);
}
