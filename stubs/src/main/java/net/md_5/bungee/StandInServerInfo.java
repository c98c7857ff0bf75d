package net.md_5.bungee;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

/**
 * Stand-in part of the proxy: one backend server. It is online exactly when something accepts a
 * TCP connection on its address; link is the proxy's connection to it.
 */
final class StandInServerInfo implements ServerInfo {

    final Collection<ProxiedPlayer> players = new CopyOnWriteArrayList<>();
    final Server link = BungeeCord.answering(Server.class, "getInfo", args -> this);
    private final String name;
    private final InetSocketAddress address;

    StandInServerInfo(String name, InetSocketAddress address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players;
    }

    @Override
    public void ping(Callback<ServerPing> callback) {
        // BungeeCord's ping does a status exchange and reports the server's real motd, players and
        // version; this only tries a TCP connect within one second and reports an empty
        // ServerPing.
        BungeeCord.getInstance().pool.execute(BungeeCord.getInstance().logged(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(address, 1000);
            } catch (IOException e) {
                callback.done(null, e);
                return;
            }
            callback.done(new ServerPing(), null);
        }));
    }

    // What nothing calls.

    @Override
    public SocketAddress getSocketAddress() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getMotd() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRestricted() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPermission() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canAccess(CommandSender sender) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendData(String channel, byte[] data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean sendData(String channel, byte[] data, boolean queue) {
        throw new UnsupportedOperationException();
    }
}
