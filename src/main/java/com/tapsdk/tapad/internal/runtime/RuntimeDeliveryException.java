/*
 * Checked exception type with no fields, message or own constructors.
 */
package com.tapsdk.tapad.internal.runtime;

public final class RuntimeDeliveryException extends Exception {
}
