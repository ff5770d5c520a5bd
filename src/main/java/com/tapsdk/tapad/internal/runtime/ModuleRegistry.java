/*
 * Maps module names to WasmModule instances; registering a name again replaces the earlier module.
 */
package com.tapsdk.tapad.internal.runtime;

import java.util.HashMap;

public final class ModuleRegistry {
    // 模块名 -> 模块
    public final HashMap<String, WasmModule> modules = new HashMap<>();

    public final synchronized void registerModule(String name, WasmModule module) {
        modules.put(name, module);
    }
}
