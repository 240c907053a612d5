/*
 * Stand-in for the LINE SDK's LineAuthenticationParams: the stand-in login screen asks for the
 * same data whatever the scopes, so they are not kept.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
	private LineAuthenticationParams() {
	}

	public static class Builder {
		public Builder scopes(List<Scope> scopes) {
			return this;
		}

		public LineAuthenticationParams build() {
			return new LineAuthenticationParams();
		}
	}
}
