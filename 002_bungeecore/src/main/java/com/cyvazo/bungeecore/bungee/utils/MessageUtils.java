package com.cyvazo.bungeecore.bungee.utils;

import com.cyvazo.bungeecore.bungee.Main;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Utility class for simplifying the sending of messages.
 */

public class MessageUtils {

    /**
     * Send a basic message.
     * @param message
     * @param proxiedPlayer
     */
    public static void sendMessage(String message, ProxiedPlayer proxiedPlayer) {
        // Color codes are turned into formatting before sending, so callers pass raw config text.
        message = Utils.color(message);
        proxiedPlayer.sendMessage(new TextComponent(message));
    }

    /**
     * Send a message that has a hover information over it.
     * @param message
     * @param proxiedPlayer
     * @param hoverMessage
     */
    public static void sendMessageHover(String message, ProxiedPlayer proxiedPlayer, String hoverMessage) {
        message = Utils.color(message);
        hoverMessage = Utils.color(hoverMessage);
        TextComponent textComponent = new TextComponent(message);
        // Hover text is built as its own component, so its color codes are applied on their own,
        // apart from the main message.
        textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMessage)
                .create()));
        proxiedPlayer.sendMessage(textComponent);
    }

    /**
     * Send a message that has a run command event.
     * @param message
     * @param proxiedPlayer
     * @param value
     */
    public static void sendMessageClick(String message, ProxiedPlayer proxiedPlayer, String value) {
        message = Utils.color(message);
        TextComponent textComponent = new TextComponent(message);
        // Clicking makes the client run value as a command, so value should normally start with
        // '/'.
        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, value));
        proxiedPlayer.sendMessage(textComponent);
    }

    /**
     * Send a message that has both hover info and click command event.
     * @param message
     * @param proxiedPlayer
     * @param hoverMessage
     * @param value
     */
    public static void sendMessageClickAndHover(String message, ProxiedPlayer proxiedPlayer, String hoverMessage,
                                                String value) {
        message = Utils.color(message);
        hoverMessage = Utils.color(hoverMessage);
        TextComponent textComponent = new TextComponent(message);
        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, value));
        textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverMessage)
                .create()));
        proxiedPlayer.sendMessage(textComponent);
    }

    /**
     * Send a message given by the configuration.
     * @param configName
     * @param sender
     */
    public static void sendMessageFromConfig(String configName, CommandSender sender) {
        // Keys are looked up under "messages.", so callers pass "queue.joined" and not
        // "messages.queue.joined".
        sender.sendMessage(new TextComponent(Utils.color(Main.getInstance().getConfig().getString("messages." +
                configName))));
    }

    /***
     * Returns a message from configuration colorized.
     * @param configName
     * @return
     */
    public static String getMessageFromConfig(String configName) {
        return Utils.color(Main.getInstance().getConfig().getString("messages." + configName));
    }

    /**
     * Sends message to sender
     * @param message
     * @param sender
     */
    public static void sendMessageToSender(String message, CommandSender sender) {
        message = Utils.color(message);
        sender.sendMessage(new TextComponent(message));
    }

}
