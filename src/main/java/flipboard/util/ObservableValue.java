/*
 * ObserverList whose events report the wrapped value, instead of the list itself, as their source.
 */
package flipboard.util;

public final class ObservableValue extends ObserverList {

    final Object value;

    public ObservableValue(Object value) {
        this.value = value;
    }

    @Override
    public final Object getSource() {
        return value;
    }
}
