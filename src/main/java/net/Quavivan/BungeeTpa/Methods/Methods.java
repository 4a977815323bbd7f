/*
 * Small shared helpers: one converts & colour codes in a config value to § codes, the other sends
 * a plain text message to a player.
 */
package net.Quavivan.BungeeTpa.Methods;

import net.Quavivan.BungeeTpa.Data.Data;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Methods {

	public static void loadstrig(String change, String path) {
		if (Data.cfg.getString(path) != null) {
			// Every & becomes §, so "&aHi" becomes "§aHi".
			change = Data.cfg.getString(path).replaceAll("&", "§");
		}
	}

	public static void sendcleanmsg(ProxiedPlayer player, String msg) {
		player.sendMessage(new TextComponent(msg));
	}
}
