/*
 * Kinds of power entry, each with the integer code PowerEntry writes and parses; only Performance
 * has a non-negative code.
 */
package com.welronix.powermax;

public enum EntryType {
    Performance(0),
    Data(-2),
    Short(-4),
    Unknown(-1),
    NotApplicable(-5);
    private final int code;

    EntryType(final int code) {
        this.code = code;
    }

    int getCode() {
        return this.code;
    }
}
