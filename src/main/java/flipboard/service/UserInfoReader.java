/*
 * Lenient reader, so a final record that lacks a newline is still parsed into an object for
 * FetchUserInfoTask.
 */
package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

final class UserInfoReader extends ObjectStreamReader
{
    @Override
    public final Object parse() throws IOException
    {
        return parser.parseObject();
    }
    
    UserInfoReader(FetchUserInfoTask owner, InputStream stream) {
        super(stream, true);
        this.owner = owner;
    }

    final FetchUserInfoTask owner;
}
