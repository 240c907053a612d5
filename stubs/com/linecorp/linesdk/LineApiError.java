/*
 * Stand-in for the LINE SDK's LineApiError: an error message, which toString returns.
 */
package com.linecorp.linesdk;

public class LineApiError {
	private final String message;

	public LineApiError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
