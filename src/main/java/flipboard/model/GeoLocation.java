/*
 * Plain data model for a named place; getSourceGroup returns it from items.
 */
package flipboard.model;

public final class GeoLocation extends BaseModel {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
}
