/*
 * Writes a channel name followed by each given string into one buffer as length-prefixed modified
 * UTF-8 values, using DataOutputStream.writeUTF. It then sends that buffer as a plugin message
 * under the fixed "teleport" tag, either to one server or to every server the proxy knows. The
 * channel argument travels inside the payload; it is not the message tag.
 */
package net.Quavivan.BungeeTpa.Messaging;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.Quavivan.BungeeTpa.Tpa;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class MessagingManager {

	public static void sendToServer(String channel, ServerInfo server, String... messages) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(stream);
        try {
            // Receivers must read the fields in the same order: the channel first, then each
            // message in argument order.
            output.writeUTF(channel);
            for(String msg : messages) {
                    output.writeUTF(msg);
            }
        } catch (IOException ex) {
                // If writing fails, the error is logged and whatever was already written is still
                // sent below.
                Logger.getLogger(Tpa.class.getName()).log(Level.SEVERE, null, ex);
        }
        server.sendData("teleport", stream.toByteArray());
	}
	
	public static void sendToServer(String channel, String... messages) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(stream);
        try {
            output.writeUTF(channel);
            for(String msg : messages) {
                    output.writeUTF(msg);
            }
        } catch (IOException ex) {
                Logger.getLogger(Tpa.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The payload is built once and copied out for each registered server.
        for(ServerInfo info : ProxyServer.getInstance().getServers().values()) {
        	info.sendData("teleport", stream.toByteArray());
        }
	}
}
