package com.ralnozo.bondle.model;

/**
 * Held only by unused state holders; no member is read.
 */
public class Conversation {
}
