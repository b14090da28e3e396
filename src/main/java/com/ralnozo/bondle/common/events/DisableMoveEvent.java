/*
 * No fields or methods; instances differ from other types only by class.
 */
package com.ralnozo.bondle.common.events;

public class DisableMoveEvent {
}
