package flipboard.model;

/**
 * A drawer entry made on the client (not read from JSON); it keeps its own visibility.
 */
public abstract class BaseDrawerItem implements DrawerItem {
    protected transient boolean visible = true;

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isHidden() {
        return !visible;
    }
}
