/*
 * Four priority levels whose declaration order gives LOW ordinal 0 through URGENT ordinal 3; enum
 * compareTo follows that order.
 */
package com.ralnozo.bondle.model;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    URGENT;
}
