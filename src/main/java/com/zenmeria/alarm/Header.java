/*
 * Holds one name string in a public field, set at construction.
 */
package com.zenmeria.alarm;

public class Header {
    public String name;

    public Header(String name) {
        super();
        this.name = name;
    }
}
