/*
 * Implementations receive plain text messages; only the two-argument e also takes a Throwable.
 */
package fabrica.ge.utils;

/**
 * Log sink behind Ge.log: errors, info, status lines and verbose messages.
 */
public interface Log {
	void e(String message);

	void e(String message, Throwable t);

	void i(String message);

	void s(String message);

	void v(String message);
}
