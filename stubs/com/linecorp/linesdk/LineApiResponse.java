/*
 * Stand-in for the LINE SDK's LineApiResponse: a response code and, on success, the data.
 */
package com.linecorp.linesdk;

public class LineApiResponse<R> {
	private final LineApiResponseCode responseCode;
	private final R responseData;

	private LineApiResponse(LineApiResponseCode responseCode, R responseData) {
		this.responseCode = responseCode;
		this.responseData = responseData;
	}

	public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
		return new LineApiResponse<T>(LineApiResponseCode.SUCCESS, responseData);
	}

	/**
	 * Unlike the LINE SDK's createAsError, this takes no LineApiError and keeps no error data.
	 */
	public static <T> LineApiResponse<T> createAsError(LineApiResponseCode responseCode) {
		return new LineApiResponse<T>(responseCode, null);
	}

	public boolean isSuccess() {
		return responseCode == LineApiResponseCode.SUCCESS;
	}

	public R getResponseData() {
		return responseData;
	}
}
