package cn.bridaren.shuidi.ui;

import cn.bridaren.shuidi.stubserver.StubServer;

import java.io.IOException;

/**
 * The stand-in server for the screens' tests: one address for the whole run, since the app's
 * V1 ServerConfig reads it once. Started on the address already set when it is not running.
 */
public final class StandInServer {
    private StandInServer() {
    }

    public static synchronized void ensureRunning() throws IOException {
        String server = System.getProperty("shuidi.server");
        if (server == null) {
            System.setProperty("shuidi.server", "127.0.0.1:" + StubServer.start(0));
        } else if (StubServer.port() == 0) {
            StubServer.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
        }
    }
}
