package gms.client;

import com.google.android.gms.common.api.Status;

/**
 * Exception that carries the {@link Status} of a failed operation.
 */
public class ApiException extends Exception {

	/**
	 * The status of the failed operation.
	 */
	protected final Status status;

	public ApiException(Status status) {

		super(buildMessage(status));
		this.status = status;
	}

	/**
	 * Returns a detail message composed from a status code and a status message.
	 */
	private static String buildMessage(Status status) {

		// The message is "<i()>: <j()>"; for example, 8 and "x" give "8: x".
		int code = status.i();
		// A null j() becomes empty text, so the message ends in ": ".
		String strStatus = status.j() != null ? status.j() : "";
		// 13 fits the longest int, "-2147483648" at 11 characters, plus ": ". It only sets the
		// initial size.
		StringBuilder sb = new StringBuilder(13 + strStatus.length());
		sb.append(code);
		sb.append(": ");
		sb.append(strStatus);
		return sb.toString();
	}

	/**
	 * The status of the failed operation.
	 */
	public final Status getStatus() {

		return status;
	}

	/**
	 * The status code.
	 */
	public final int getStatusCode() {

		return status.i();
	}
}
