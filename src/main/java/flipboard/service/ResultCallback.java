/*
 * Receives either a result object or an error message from a request.
 */
package flipboard.service;

public interface ResultCallback {
    public void onResult(Object result);
    
    public void onError(String message);
}
