/*
 * Final class with no members; it declares no state and no behavior.
 */
package com.welronix.control;

public final class BatteryStatus {
}
