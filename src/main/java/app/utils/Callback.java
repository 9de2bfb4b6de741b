/*
 * Single-method generic interface through which a caller is handed a result of type T.
 */
package app.utils;

public interface Callback<T> {

	void onCompletion(T result);
}
