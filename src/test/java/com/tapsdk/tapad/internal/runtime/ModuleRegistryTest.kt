/*
 * Checks that ModuleRegistry keeps one module per name, the last one registered. It also checks
 * that PayloadResult counts as success only when both its code and its body pass, as the cases
 * below show.
 */
package com.tapsdk.tapad.internal.runtime

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ModuleRegistryTest {

    @Test
    fun registeredModuleAnswersWithASuccessfulPayload() {
        val registry = ModuleRegistry()
        // The module echoes its payload with code 1, so the JSON that was sent comes back as the
        // body.
        registry.registerModule("core", WasmModule { _, payload -> ModuleCallResult(1, payload) })

        val result = registry.modules["core"]!!.call(115, """{"schema_version":1}""".toByteArray())
        val payload = PayloadResult(result.code, JSONObject(String(result.data)))

        assertTrue(payload.isSuccess)
        assertEquals(1, payload.body.getInt("schema_version"))
    }

    @Test
    fun registeringTheSameNameReplacesTheModule() {
        val registry = ModuleRegistry()
        val newer = WasmModule { _, _ -> ModuleCallResult(2, ByteArray(0)) }
        registry.registerModule("core", WasmModule { _, _ -> ModuleCallResult(1, ByteArray(0)) })
        registry.registerModule("core", newer)

        assertEquals(1, registry.modules.size)
        assertSame(newer, registry.modules["core"])
    }

    @Test
    fun payloadSucceedsOnlyWithPositiveCodeAndBody() {
        // Code 1 without a body fails, and so do codes 0 and -9617 with a body.
        assertFalse(PayloadResult(1).isSuccess)
        assertFalse(PayloadResult(0, JSONObject()).isSuccess)
        assertFalse(PayloadResult(-9617, JSONObject()).isSuccess)
    }
}
