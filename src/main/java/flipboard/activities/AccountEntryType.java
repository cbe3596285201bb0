package flipboard.activities;

/**
 * Kinds of row in the choose-account list.
 */
enum AccountEntryType {
    account,
    item,
    nonaccountservice,
    header
}
