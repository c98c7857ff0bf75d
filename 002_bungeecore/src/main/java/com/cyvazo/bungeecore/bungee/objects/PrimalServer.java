package com.cyvazo.bungeecore.bungee.objects;

import java.net.InetSocketAddress;

/**
 * Blueprint for PrimalServer objects.
 * Used by the server update task to keep track of servers and their status.
 */
public class PrimalServer {

    /**
     * Starts offline until a status is passed in, so an instance only reads online once a caller
     * says so.
     */
    private boolean serverStatus = false;
    private String serverName = null;
    private InetSocketAddress serverAddress = null;

    /**
     * Instantiate the object.
     * @param status
     * @param name
     * @param hostAddress
     */
    public PrimalServer(Boolean status, String name, InetSocketAddress hostAddress) {
        this.serverStatus = status;
        this.serverName = name;
        this.serverAddress = hostAddress;
    }

    public boolean isServerOnline() {
        return serverStatus;
    }

    public void setServerStatus(boolean serverStatus) {
        this.serverStatus = serverStatus;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public InetSocketAddress getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(InetSocketAddress serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Text form of the status for display, "ONLINE" or "OFFLINE".
     */
    public String getFriendlyStatus() {
        return this.serverStatus ? "ONLINE" : "OFFLINE";
    }
}
