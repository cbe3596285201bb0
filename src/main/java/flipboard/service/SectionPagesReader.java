/*
 * Reads a stored user state from a stream and fills its section's item list from the
 * "_tocSectionPages" entry of the section's meta values.
 */
package flipboard.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import flipboard.model.UserState;

final class SectionPagesReader extends ObjectStreamReader {
    final UserPageLoader owner;

    SectionPagesReader(UserPageLoader owner, InputStream stream) {
        super(stream, true);
        this.owner = owner;
    }

    @Override
    public final Object parse() throws IOException {
        UserState userState = parser.readUserState();
        // copy the section pages out of the section's meta values
        if (userState.sectionState != null && userState.sectionState.meta != null && userState.sectionState.meta.values != null) {
            List items = (List) userState.sectionState.meta.values.get("_tocSectionPages");
            userState.sectionState.setItems(items);
        }
        return userState;
    }
}
