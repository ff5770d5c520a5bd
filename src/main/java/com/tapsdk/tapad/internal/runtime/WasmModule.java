package com.tapsdk.tapad.internal.runtime;

/**
 * A loaded runtime module; call sends one JSON payload to a numbered route.
 */
public interface WasmModule {
    ModuleCallResult call(int route, byte[] payload);
}
