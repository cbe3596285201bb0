package flipboard.gui.item;

/**
 * The kind of detail view an InflateableDetailView is: a web page, a status or an RSS article.
 */
public enum ButtonClickListener {
    WEB, STATUS, RSS
}
