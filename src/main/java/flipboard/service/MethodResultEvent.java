/*
 * Declares a single enum constant, METHOD_RESULT_RECEIVED, with no fields or methods.
 */
package flipboard.service;

public enum MethodResultEvent {
	METHOD_RESULT_RECEIVED
}
