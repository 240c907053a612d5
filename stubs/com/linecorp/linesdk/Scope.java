/*
 * Stand-in for the LINE SDK's Scope: only the profile scope is asked for.
 */
package com.linecorp.linesdk;

public enum Scope {
	PROFILE
}
