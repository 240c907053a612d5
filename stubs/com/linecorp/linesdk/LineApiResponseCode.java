/*
 * Stand-in for the LINE SDK's LineApiResponseCode: the codes the stand-in answers with.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
	SUCCESS,
	CANCEL,
	AUTHENTICATION_AGENT_ERROR,
	INTERNAL_ERROR
}
