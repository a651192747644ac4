/*
 * A callback interface with a single method, EndOfDelay.
 */
package com.pritevo.anycam.handle;

public interface DelayCallback {
    void EndOfDelay();
}
