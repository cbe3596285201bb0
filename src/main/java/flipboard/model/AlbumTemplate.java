package flipboard.model;

import java.util.List;

/**
 * A page layout of section_layouts.json: its tiles, the screen sizes (pixels) it is made for and
 * the rules for placing it.
 */
public class AlbumTemplate extends BaseModel {
    public String id;
    public String name;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public int minItems;
    public float spacing;
    public List<String> tags;
    public List<AlbumTile> tiles;
    public boolean hidden;
    public boolean excluded;
    public boolean requiresFirst;
    public boolean allowAnywhere;
    public boolean allowStatusList;

    public List<AlbumTile> getTiles(boolean isPortrait) {
        return tiles;
    }

    public int getTileCount() {
        return tiles != null ? tiles.size() : 0;
    }

    /**
     * The fewest items a page of this layout takes: minItems, or else one per tile.
     */
    public int getMinItems() {
        return minItems > 0 ? minItems : getTileCount();
    }
}
