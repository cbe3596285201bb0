/*
 * State request for the "user" state. loadForUser puts a UserState's data with its revision,
 * loadRevision gets a given revision, and parseResult reads the single response record through
 * SectionPagesReader. Both start methods pass the callback on to StateRequest.
 */
package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

import flipboard.model.StateResult;
import flipboard.model.UserState;

final class UserPageLoader extends StateRequest
{
    @Override
    protected final StateResult parseResult(InputStream stream) throws IOException {
        ObjectStreamReader reader = new SectionPagesReader(this, stream);
        // Only the first record is read, and it is cast to UserState.
        return (UserState) reader.readNext();
    }
    
    public final StateRequest loadForUser(UserState state, ResultCallback callback)
    {
        return super.startPut("user", state.data.toString(), state.getRevision(), callback);
    }
    
    public final StateRequest loadRevision(int revision, ResultCallback callback)
    {
        return super.startGet("user", revision, callback);
    }
    
    UserPageLoader(FlapClient service, UserSession session) {
        super(service, session);
        this.service = service;
    }

    final FlapClient service;
}
