/*
 * States of a TOC item; TOCPage puts new tiles in editing while editing is on.
 */
package flipboard.gui.toc;

public enum TocItemState {
    normal,
    editing,
    dragging
}
