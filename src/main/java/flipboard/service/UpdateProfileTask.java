/*
 * Request that sends a new real name and image URL to /v1/flipboard/updateAccountProfile.
 * startUpdate stores the callback and both values before start(), because getUrl reads them when
 * building the URL.
 */
package flipboard.service;

public final class UpdateProfileTask extends FlapRequest
{
    String realName;
    
    String imageUrl;

    @Override
    protected final String getUrl()
    {
        return service.buildUrl("/v1/flipboard/updateAccountProfile", channel, "realName",
            realName, "image", imageUrl);
    }
    
    UpdateProfileTask(FlapClient service, UserSession session) {
        super(service, session);
        this.service = service;
    }
    
    final UpdateProfileTask
    startUpdate(String name, String url, FlapCallback callback)
    {
        this.callback = callback;
        realName = name;
        imageUrl = url;
        start();
        return this;
    }

    final FlapClient service;
}
