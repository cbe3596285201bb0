/*
 * Per-section state restored and saved with the descriptor. The transient dirty flag records that
 * Section still owes the store a save.
 */
package flipboard.service;

import flipboard.model.BaseModel;

public final class SectionMeta extends BaseModel {
	transient boolean dirty;
	public boolean isPlaceHolder;
	public boolean useUnreadRemoteId;
	public String metaTitle;
	public String metaText;
	public String detail;
	public String note;
	public String updateId;
	public String cartUrl;
	public String service;
	public String adTargeting;
	public String shareUrl;
	public String searchId;

}
