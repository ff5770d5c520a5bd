/*
 * Callback interface that hands a byte array to its implementer.
 */
package com.tapsdk.tapad.internal.runtime;

public interface BytesCallback {
    void onBytes(byte[] bytes);
}
