/*
 * Stand-in for the LINE SDK's LineApiClient. Nothing goes to the network: the client answers from
 * the token and profile of the last successful login, kept process-wide (shared by all clients)
 * until logout. While a token is kept, verifyToken and refreshAccessToken succeed with it;
 * without one they, getCurrentAccessToken and getProfile fail with INTERNAL_ERROR and no data.
 * getProfile also fails when the login gave no profile.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineApiClient {
	private static LineAccessToken currentToken;
	private static LineProfile currentProfile;

	LineApiClient() {
	}

	/** Keeps a login's result; LineLoginApi calls it for a successful login. */
	public static void keepLogin(LineAccessToken token, LineProfile profile) {
		currentToken = token;
		currentProfile = profile;
	}

	public LineApiResponse<?> logout() {
		keepLogin(null, null);
		return LineApiResponse.createAsSuccess(null);
	}

	public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
		return answer(currentToken);
	}

	public LineApiResponse<LineProfile> getProfile() {
		return answer(currentProfile);
	}

	public LineApiResponse<LineCredential> verifyToken() {
		return answer(currentToken == null ? null : new LineCredential(currentToken));
	}

	public LineApiResponse<LineAccessToken> refreshAccessToken() {
		return answer(currentToken);
	}

	private static <T> LineApiResponse<T> answer(T data) {
		if (data == null) {
			return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR);
		}
		return LineApiResponse.createAsSuccess(data);
	}
}
