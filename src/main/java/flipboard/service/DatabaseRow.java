package flipboard.service;

/**
 * An object stored as one row of a table in the users database.
 */
public interface DatabaseRow {
    int getRowId();

    String getTableName();
}
