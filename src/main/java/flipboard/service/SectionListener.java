/*
 * Receives one section's feed update results: content items, meta items and errors.
 */
package flipboard.service;

import flipboard.model.FeedItem;

public interface SectionListener
{
    public void onItem(FeedItem item);
    
    public void onMeta(FeedItem item, boolean isLoadMore);
    
    public void onError(Exception e);
    
    public void onAbbrevItem(FeedItem item, boolean isMissing);
}
