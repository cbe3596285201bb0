/*
 * Maps a Section to its section id, for joining cover sections into FeedUpdateTask's URL.
 */
package flipboard.service;

import flipboard.util.Mapper;

final class ItemIdMapper implements Mapper
{
    @Override
    public final String map(Object object)
    {
        return ((Section) object).getSectionId();
    }
    
    ItemIdMapper(FeedUpdateTask owner) {
        this.owner = owner;
    }

    final FeedUpdateTask owner;
}
