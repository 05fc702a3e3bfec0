/*
 * AsyncTimeout bound to one socket: when the timeout fires, timedOut closes the socket, and
 * timeout failures surface as SocketTimeoutException.
 */
package okio;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

final class B_2 extends AsyncTimeout {
    private final Socket b;

    public B_2(Socket socket) {
        this.b = socket;
    }

    @Override
    protected final IOException newTimeoutException(IOException cause) {
        SocketTimeoutException ioe = new SocketTimeoutException("timeout");
        if (cause != null) {
            ioe.initCause(cause);
        }

        return ioe;
    }

    @Override
    protected final void timedOut() {
        Socket socket = this.b;

        // Close failures are logged at WARNING through s_2's logger instead of escaping the
        // timeout callback.
        try {
            socket.close();
        } catch (Exception e) {
            s_2.a().log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e) {
            // An AssertionError is rethrown unless r_2.e accepts it; accepted ones are logged like
            // the other exceptions.
            if (!r_2.e(e)) {
                throw e;
            }

            s_2.a().log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        }
    }
}
