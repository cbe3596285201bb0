/*
 * Empty marker interface; it declares no methods.
 */
package flipboard.gui;

public interface ViewTag {

}
