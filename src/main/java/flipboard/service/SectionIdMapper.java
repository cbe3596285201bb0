/*
 * Maps a queued SectionFetch to its section's id, for the comma-separated sections parameter of
 * FeedUpdateTask.
 */
package flipboard.service;

import flipboard.util.Mapper;

final class SectionIdMapper implements Mapper
{
    @Override
    public final String map(Object object)
    {
        return ((SectionFetch) object).section
            .getSectionId();
    }
    
    SectionIdMapper(FeedUpdateTask owner) {
        this.owner = owner;
    }

    final FeedUpdateTask owner;
}
