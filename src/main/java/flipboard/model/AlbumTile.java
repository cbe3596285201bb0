/*
 * Works out a tile's geometry for one orientation. Every getter goes through frame, which takes
 * the asked orientation's Frame, falls back to the other one, and otherwise to a new all-zero
 * Frame, so callers never get null. The ratio getters return exactly what the plain getters do.
 * The crop getters replace a crop size of zero or less with the frame's width or height.
 */
package flipboard.model;

/**
 * One tile of a page layout. Its place is given per orientation as fractions of the page (left,
 * top, width, height in 0..1); crop sizes default to the tile's size.
 */
public class AlbumTile extends BaseModel {
    public Frame portrait;
    public Frame landscape;
    public boolean fillsWidth;
    public boolean fillsHeight;
    public boolean cropAllowed;
    public boolean featuredCropAllowed;
    public boolean portraitAllowed;
    public boolean landscapeAllowed;

    public static class Frame extends BaseModel {
        public float left;
        public float top;
        public float width;
        public float height;
        public float cropWidth;
        public float cropHeight;
    }

    /**
     * Example: with only landscape set, frame(true) returns landscape. With neither set, each call
     * makes a fresh Frame, so getWidth and getLeft give 0.
     */
    private Frame frame(boolean isPortrait) {
        Frame frame = isPortrait ? portrait : landscape;
        if (frame == null) {
            frame = isPortrait ? landscape : portrait;
        }
        return frame != null ? frame : new Frame();
    }

    public float getLeft(boolean isPortrait) {
        return frame(isPortrait).left;
    }

    public float getTop(boolean isPortrait) {
        return frame(isPortrait).top;
    }

    public float getWidth(boolean isPortrait) {
        return frame(isPortrait).width;
    }

    public float getHeight(boolean isPortrait) {
        return frame(isPortrait).height;
    }

    public float getLeftRatio(boolean isPortrait) {
        return getLeft(isPortrait);
    }

    public float getTopRatio(boolean isPortrait) {
        return getTop(isPortrait);
    }

    public float getWidthRatio(boolean isPortrait) {
        return getWidth(isPortrait);
    }

    public float getHeightRatio(boolean isPortrait) {
        return getHeight(isPortrait);
    }

    public float getCropWidth(boolean isPortrait) {
        Frame frame = frame(isPortrait);
        // A cropWidth of 0 or below gives the frame's width: width 0.5 with cropWidth 0 returns
        // 0.5, while cropWidth 0.7 returns 0.7. getCropHeight works the same way.
        return frame.cropWidth > 0 ? frame.cropWidth : frame.width;
    }

    public float getCropHeight(boolean isPortrait) {
        Frame frame = frame(isPortrait);
        return frame.cropHeight > 0 ? frame.cropHeight : frame.height;
    }
}
