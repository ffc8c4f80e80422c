/*
 * Splits the raw result on semicolons and keeps the three known keys; a missing key leaves its
 * value empty, never null.
 */
package unnamed;

/**
 * 支付宝的支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) return;
		for (String field : rawResult.split(";")) {
			int start = field.indexOf("={");
			int end = field.lastIndexOf('}');
			// Fields with no "={", or with no closing brace after it, are skipped. For example,
			// "memo={}" gives an empty memo.
			if (start == -1 || end < start) continue;
			String key = field.substring(0, start);
			String value = field.substring(start + 2, end);
			if (key.equals("resultStatus"))
				resultStatus = value;
			else if (key.equals("memo"))
				memo = value;
			else if (key.equals("result"))
				result = value;
		}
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
