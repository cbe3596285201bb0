package flipboard.activities;

/**
 * Told the result of an activity started with FlipboardActivity.startActivityWithCallback.
 */
public interface ActivityResultCallback {
    void onResult(int requestCode, int resultCode);
}
