package com.renvanex.sgs;

/**
 * Parses Alipay's result string, e.g. resultStatus={9000};memo={...};result={...}. Each ";" part
 * is key={value}, and the value runs from the first "{" after "key=" to the last "}". A field
 * that is missing, or has no braces, stays null; so do all three for a null or empty string.
 */
public class PayResult {
	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		for (String part : rawResult.split(";")) {
			part = part.trim();
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part, "resultStatus=");
			} else if (part.startsWith("memo=")) {
				memo = value(part, "memo=");
			} else if (part.startsWith("result=")) {
				result = value(part, "result=");
			}
		}
	}

	private static String value(String part, String key) {
		int start = part.indexOf('{', key.length());
		int end = part.lastIndexOf('}');
		return start < 0 || end < start ? null : part.substring(start + 1, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
