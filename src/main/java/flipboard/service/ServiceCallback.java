/*
 * Receives a request's outcome: onSuccess with the parsed response, or onError with a message.
 */
package flipboard.service;

import flipboard.json.ApiResponse;

public interface ServiceCallback {
	void onSuccess(ApiResponse apiResponse);

	void onError(String msg);
}
