package flipboard.gui.item;

/**
 * How PostItemTablet places its title, text and image: the image filling the tile with the text
 * over it, the image above the text, the image to the right of the text, or text only.
 */
enum ItemLayout {
    FULL_BLEED, IMAGE_TOP, IMAGE_RIGHT, NO_IMAGE
}
