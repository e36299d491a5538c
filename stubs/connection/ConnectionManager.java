// Stand-in for the cast helper's hold on the casting HTTP server: no server is ever started, so activeConnection stays null.
package connection;

import server.ServerConnection;

public class ConnectionManager {
    /** The running casting server, if any. */
    public static ServerConnection activeConnection;
}
