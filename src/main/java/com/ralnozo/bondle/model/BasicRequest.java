/*
 * Wraps a single string value with one getter and one setter.
 */
package com.ralnozo.bondle.model;

public class BasicRequest {
	String string;

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}
}
