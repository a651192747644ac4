package com.pritevo.anycam;

import server.CloudServer;

/** Tests' way to the cloud server stand-in: it listens where the anycam.server setting points. */
public final class TestServer {

    private TestServer() {
    }

    /** Starts the stand-in afresh (empty state) at the setting's port; returns the port. */
    public static int start() {
        return CloudServer.start(port());
    }

    /** The port the anycam.server setting names. */
    public static int port() {
        String url = System.getProperty("anycam.server");
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
    }
}
