package flipboard.model;

/**
 * Item info the server may attach; no field of it is read by the app.
 */
public class ItemInfo extends BaseModel {
}
