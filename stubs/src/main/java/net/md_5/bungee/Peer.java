package net.md_5.bungee;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;

/**
 * Stand-in part of the proxy: a player, or the console when it has no permission set (it then holds
 * every permission). It prints what it is sent, a player as "[name] text" with the hover text and
 * the click command.
 */
final class Peer implements InvocationHandler {

    final String name;
    final Object self;
    private final UUID uuid;
    private final String host;
    private final Set<String> permissions;
    volatile boolean connected = true;
    private volatile StandInServerInfo server;

    Peer(String name, UUID uuid, String host, Set<String> permissions, Class<?> type) {
        this.name = name;
        this.uuid = uuid;
        this.host = host;
        this.permissions = permissions;
        this.self = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getName":
            case "toString":
                return name;
            case "getUniqueId":
                return uuid;
            case "getAddress":
            case "getSocketAddress":
                // Port fixed at 25565 and the address left unresolved; BungeeCord gives the
                // client's real remote address.
                return InetSocketAddress.createUnresolved(host, 25565);
            case "hasPermission":
                return permissions == null || permissions.contains(args[0]);
            case "sendMessage":
                String text = text(args[args.length - 1]);
                System.out.print(permissions == null ? text : "[" + name + "] " + text);
                return null;
            case "getServer":
                StandInServerInfo current = server;
                return current == null ? null : current.link;
            case "connect":
                connect((ServerInfo) args[0]);
                return null;
            case "disconnect":
                if (connected) {
                    System.out.print(name + " kicked: " + text(args[0]));
                    leave();
                }
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                // Any other method throws, where BungeeCord's player implements the whole
                // interface.
                throw new UnsupportedOperationException(method.getName());
        }
    }

    /**
     * BungeeCord connects asynchronously and, after ServerConnectEvent, also fires
     * ServerConnectedEvent and ServerSwitchEvent; here only ServerConnectEvent fires and the
     * switch is immediate.
     */
    private void connect(ServerInfo target) {
        ServerConnectEvent event = BungeeCord.getInstance().getPluginManager().callEvent(new ServerConnectEvent(
                (ProxiedPlayer) self, target, server == null ? ServerConnectEvent.Reason.JOIN_PROXY
                : ServerConnectEvent.Reason.PLUGIN));
        if (event.isCancelled() || !connected) {
            return;
        }
        if (server != null) {
            server.players.remove(self);
        }
        server = (StandInServerInfo) event.getTarget();
        server.players.add((ProxiedPlayer) self);
        System.out.print(name + " -> " + server.getName());
    }

    void leave() {
        if (!connected) {
            return;
        }
        connected = false;
        BungeeCord.getInstance().getPluginManager().callEvent(new PlayerDisconnectEvent((ProxiedPlayer) self));
        BungeeCord.getInstance().players.remove(name);
        if (server != null) {
            server.players.remove(self);
        }
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent[]) {
            return Arrays.stream((BaseComponent[]) message).map(Peer::text).collect(Collectors.joining());
        }
        if (!(message instanceof BaseComponent)) {
            return String.valueOf(message);
        }
        BaseComponent component = (BaseComponent) message;
        String text = component.toPlainText();
        if (component.getHoverEvent() != null) {
            for (Content content : component.getHoverEvent().getContents()) {
                text += " (hover: " + text(((Text) content).getValue()) + ")";
            }
        }
        if (component.getClickEvent() != null) {
            text += " (click: " + component.getClickEvent().getValue() + ")";
        }
        return text;
    }
}
