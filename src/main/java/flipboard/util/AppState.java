package flipboard.util;

/**
 * The app's update state as the server reports it.
 */
public class AppState {
    public boolean updateRequired;
    public boolean updateOptional;

    public boolean hasUpdate() {
        return updateRequired || updateOptional;
    }
}
