/*
 * Declares an empty class with no fields, methods or state.
 */
package com.zenmeria.walking.sdk.shealth;

public class SHealthManager {
}
