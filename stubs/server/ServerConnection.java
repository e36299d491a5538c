// Stand-in for the embedded HTTP server that serves local files to cast devices: it never opens a socket, so nothing ever connects.
package server;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerConnection {
    public static final Logger logger = Logger.getLogger(ServerConnection.class.getName());

    public ServerSocket serverSocket;
    public ConnectionRunner runner = new ConnectionRunner();
    public Thread thread;

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not close", e);
        }
    }

    /** The server's open client connections. */
    public static class ConnectionRunner {
        public final List<ClientHandler> clients = new ArrayList<>();
    }

    public static class ClientHandler {
        public InputStream inputStream;
        public Socket clientSocket;
    }
}
