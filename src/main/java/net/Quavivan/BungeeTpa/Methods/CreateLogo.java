/*
 * Prints an ASCII-art banner to the proxy logger, adding the plugin version from its description
 * and the current year from the system calendar. The given colour prefix goes in front of each
 * banner line.
 */
package net.Quavivan.BungeeTpa.Methods;

import java.util.Calendar;
import java.util.Date;

import net.Quavivan.BungeeTpa.Tpa;
import net.md_5.bungee.api.ProxyServer;

public class CreateLogo {

	public static void sendLogo(String color) {

		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The year comes from the default time zone's calendar at the moment the banner is
		// printed.
		int year = cal.get(Calendar.YEAR);
		
		
		// Getting the Version from the plugin description
		String ver = Tpa.getPlugin().getDescription().getVersion();
		
		log(color, " _______          ");
		log(color, "|__   __|         ");
		log(color, "   | |_ __   __ _   ");
		log(color, "   | | '_ \\ / _` |");
		log(color, "   | | |_) | (_| |");
		log(color, "   |_| .__/ \\__,_|");
		log(color, "     | |          ");
		log(color, "     |_|       §e ______________________");
		log(color, "               §e| §3Bungee§7-§3Tpa");
		log(color, "               §e| §6Version: " + ver);
		log(color, "               §e| §c(c) by ExampleDev " + year);
		log(color, "");
		log(color, "");

	}

	/**
	 * The colour is put before the message, so any § codes inside the message take over for the
	 * rest of that line.
	 */
	public static void log(String color, String msg) {
		ProxyServer.getInstance().getLogger().info(color + msg);
	}
}
