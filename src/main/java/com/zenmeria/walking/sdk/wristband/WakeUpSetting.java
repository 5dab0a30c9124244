/*
 * Declares an empty type with no fields, constructors or methods.
 */
package com.zenmeria.walking.sdk.wristband;

public class WakeUpSetting {
}
