package flipboard.model;

/**
 * Extra data the server may attach to an item; no field of it is read by the app.
 */
public class ItemExtra extends BaseModel {
}
