package flipboard.model;

import flipboard.json.ApiResponse;

/**
 * What a section is made from: its remote id, service, titles and image.
 */
public class SectionLink extends BaseModel {
    public String remoteId;
    public String unreadRemoteId;
    public String service;
    public String title;
    public String defaultTitle;
    public String subtitle;
    public String description;
    public String image;
    public String feedType;
    public ApiResponse options;
    public boolean isPrivate;
    public boolean dynamicSource;
    public boolean restricted;
}
