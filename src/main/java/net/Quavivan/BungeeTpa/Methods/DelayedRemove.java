/*
 * Clears a pending teleport request between two players from TpaCommand's shared tpa and sender
 * collections. With delay it waits 100 seconds, then clears the request and tells both players it
 * timed out; without delay it clears it at once, silently. Either way the request is cleared only
 * if requester still maps to that same target object.
 */
package net.Quavivan.BungeeTpa.Methods;

import java.util.concurrent.TimeUnit;

import net.Quavivan.BungeeTpa.Commands.TpaCommand;
import net.Quavivan.BungeeTpa.Data.Data;
import net.Quavivan.BungeeTpa.Tpa;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class DelayedRemove {
	
	
	public static void remove(ProxiedPlayer requester, ProxiedPlayer target, Boolean delay) {
		if (delay) {
			
			ProxyServer.getInstance().getScheduler().schedule(Tpa.getPlugin(), new Runnable() {
				@Override
				public void run() {
					
					// The check runs when the timer fires, so a request that was already answered
					// or replaced before then is left alone.
					if(TpaCommand.tpa.get(requester) == target) {
						TpaCommand.tpa.remove(requester);
						TpaCommand.tpa.remove(target);
						// Each call removes one entry per player, so the loop clears up to 25
						// entries for each of them.
						for (int i = 0; i < 25; i++) {
							TpaCommand.sender.remove(requester);
							TpaCommand.sender.remove(target);
						}
						
						Data.sendMessage(requester, Data.TimeOver);
						Data.sendMessage(target, Data.TimeOver);
					}
				}
				
			}, 100, TimeUnit.SECONDS);
		} else {
			if(TpaCommand.tpa.get(requester) == target) {
				TpaCommand.tpa.remove(requester);
				TpaCommand.tpa.remove(target);
				for (int i = 0; i < 25; i++) {
					TpaCommand.sender.remove(requester);
					TpaCommand.sender.remove(target);
				}
			}
		}
		
	}

}
