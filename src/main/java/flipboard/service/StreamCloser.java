/*
 * Runnable that closes an ObjectStreamReader and logs any IOException instead of throwing it;
 * closeAsync posts it to the UI thread.
 */
package flipboard.service;

import java.io.IOException;

final class StreamCloser implements Runnable
{
    final ObjectStreamReader stream;

    @Override
    public final void run()
    {
        try {
            stream.close();
        }
        catch (IOException e) {
            FlapClient.log.warning("error closing stream: %-E", e);
        }
    }
    
    StreamCloser(ObjectStreamReader reader)
    {
        stream = reader;
    }
}
