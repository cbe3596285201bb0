package flipboard.model;

/**
 * A signal the server may attach to an item; no field of it is read by the app.
 */
public class Signal extends BaseModel {
}
