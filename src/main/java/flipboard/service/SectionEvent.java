/*
 * Kinds of change a Section reports to its observers.
 */
package flipboard.service;

public enum SectionEvent {
	IN_PROGRESS,
	NEW_TOC_ITEM,
	RELOGIN,
	END_UPDATE,
	EXCEPTION
}
