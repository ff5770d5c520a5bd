package com.tapsdk.tapad.internal.runtime;

/** The return code and raw data of one module call. */
public final class ModuleCallResult {
    public final int code;
    public final byte[] data;

    public ModuleCallResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }
}
