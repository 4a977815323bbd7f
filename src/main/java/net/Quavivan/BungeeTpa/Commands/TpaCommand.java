/*
 * Handles the proxy-wide /tpa command: a player names a target, the target gets a clickable
 * accept/deny prompt, and on confirm the confirming player is moved to the requester's backend
 * server if needed and a "teleport" plugin message is sent to that server. Open pairs live in the
 * static tpa map, stored in both directions, and requesters are kept in the static sender list.
 * Both are shared by every invocation and are cleared again by confirm or cancel. The confirm path
 * is timed with the proxy scheduler, so its messages and cleanup happen seconds after execute has
 * returned.
 */
package net.Quavivan.BungeeTpa.Commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.Quavivan.BungeeTpa.Data.Data;
import net.Quavivan.BungeeTpa.Messaging.MessagingManager;
import net.Quavivan.BungeeTpa.Methods.DelayedRemove;
import net.Quavivan.BungeeTpa.Methods.Methods;
import net.Quavivan.BungeeTpa.Tpa;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class TpaCommand extends Command {
    /**
     * Registered under the single name "tpa" with no permission, so every player can run it.
     */
    public TpaCommand() {
        super("tpa");
    }

    // Player zu Target
    public static HashMap<ProxiedPlayer, ProxiedPlayer> tpa = new HashMap<>();
        /**
         * Players with an open outgoing request; confirm refuses anyone in here. It works with
         * tpa, where a request from A to B is stored as A→B and B→A, so either player finds the
         * other with tpa.get. An ArrayList allows duplicates, which is why cancel removes in a
         * loop.
         */
        public static ArrayList<ProxiedPlayer> sender = new ArrayList<>();

        /**
         * Dispatches on exactly one argument: "confirm", "cancel", or anything else as a target
         * player name; any other argument count shows help. Console senders get a refusal plus a
         * dump of the shared state.
         */
        public void execute(CommandSender s, String[] args) {

            if (s instanceof ProxiedPlayer) {
                ProxiedPlayer p = (ProxiedPlayer) s;
                if (args.length == 1) {

                    // The sender's own server is checked first, so on a disabled server even
                    // confirm and cancel are refused.
                    if (!Data.disabledServers.contains(p.getServer().getInfo().getName())) {

                        if (args[0].equalsIgnoreCase("confirm")) {
                            // For a pair A→B made by the request branch, B is not in sender and
                            // passes, and pz then resolves to A, the requester.
                            if (!sender.contains(p)) {
                                // zu teleportierender player = pz


                                ProxiedPlayer pz = tpa.get(p);
                                // player der teleportiert = ptp
                                ProxiedPlayer ptp = p;

                                // Either lookup is enough because both directions are stored; when
                                // p has no pair, pz is null but only the Norequest branch runs.
                                if (tpa.containsValue(p) || tpa.containsKey(p)) {


                                    Data.sendMessage(pz, Data.TpaStarted);
                                    Data.sendMessage(ptp, Data.TpaStarted);

                                    DelayedRemove.remove(pz, ptp, false);

                                    String p1servername = pz.getServer().getInfo().getName();
                                    String p2servername = ptp.getServer().getInfo().getName();


                                    // Equal server names take the short path without a connect.
                                    if (p1servername.equals(p2servername)) {
                                        // both on same server

                                        ProxyServer.getInstance().getScheduler().schedule(Tpa.getPlugin(), new Runnable() {
                                            @Override
                                            public void run() {
                                                // pz's server is read when the task runs, one second
                                                // after confirm, so the message goes to wherever pz
                                                // is at that moment.
                                                MessagingManager.sendToServer("teleport", pz.getServer().getInfo(), pz.getDisplayName(), ptp.getDisplayName());
                                                // Both map directions are dropped, and only pz
                                                // leaves sender because only the requester was added
                                                // there.
                                                tpa.remove(pz);
                                                tpa.remove(ptp);
                                                sender.remove(pz);
                                                Data.sendMessage(ptp, Data.SucessTpTo.replaceAll("%tpto%", pz.getDisplayName()));
                                                Data.sendMessage(pz, Data.SucessTpToYou.replaceAll("%playertp%", ptp.getDisplayName()));

                                            }
                                        }, 1, TimeUnit.SECONDS);


                                    } else {

                                        // needs to change server

                                        Data.sendMessage(ptp, Data.NeedToChangeServer);
                                        // Cross-server timeline counted from confirm:
                                        // StartChangingServer at 1 s, connect at 2 s, teleport
                                        // message at 6 s, success messages and cleanup at 7 s.
                                        ProxyServer.getInstance().getScheduler().schedule(Tpa.getPlugin(), new Runnable() {
                                            @Override
                                            public void run() {
                                                Data.sendMessage(ptp, Data.StartChangingServer);
                                            }
                                        }, 1, TimeUnit.SECONDS);

                                        // The teleport message is sent 4 s after the connect
                                        // request, so ptp's switch to pz's server has that long to
                                        // finish.
                                        ProxyServer.getInstance().getScheduler().schedule(Tpa.getPlugin(), new Runnable() {
                                            @Override
                                            public void run() {

                                                // changing the server

                                                ptp.connect(pz.getServer().getInfo());

                                                ProxyServer.getInstance().getScheduler().schedule(Tpa.getPlugin(), new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Data.sendMessage(ptp, Data.StartingTP);

                                                        // pz.getServer() is read again at 6 s, so if pz
                                                        // changed server in between, the message goes to the
                                                        // new one.
                                                        MessagingManager.sendToServer("teleport", pz.getServer().getInfo(), pz.getDisplayName(), ptp.getDisplayName());
                                                        ProxyServer.getInstance().getScheduler().schedule(Tpa.getPlugin(), new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Data.sendMessage(ptp, Data.SucessTpTo.replaceAll("%tpto%", pz.getDisplayName()));
                                                                Data.sendMessage(pz, Data.SucessTpToYou.replaceAll("%playertp%", ptp.getDisplayName()));
                                                                // Cleanup runs only after the last message, so for
                                                                // the whole 7 s the pair stays in tpa and blocks new
                                                                // requests to or from either player.
                                                                tpa.remove(pz);
                                                                tpa.remove(ptp);
                                                                sender.remove(pz);
                                                            }
                                                        }, 1, TimeUnit.SECONDS);

                                                    }
                                                }, 4, TimeUnit.SECONDS);


                                            }
                                        }, 2, TimeUnit.SECONDS);


                                    }


                                } else {
                                    // no request
                                    Data.sendMessage(p, Data.Norequest);
                                }
                            } else {
                                // Reached when the confirming player is in sender, that is, has an
                                // open outgoing request of their own.
                                Data.sendMessage(p, Data.CantAcceptYourOwnRequests);

                            }


                        } else if (args[0].equalsIgnoreCase("cancel")) {


                            ProxiedPlayer pz = tpa.get(p);
                            // player der teleportiert = ptp
                            ProxiedPlayer ptp = p;

                            // Both players of a pair are keys, so the requester withdraws and the
                            // target declines with the same command.
                            if (tpa.containsValue(p) || tpa.containsKey(p)) {
                                tpa.remove(p);
                                tpa.remove(pz);
                                DelayedRemove.remove(pz, ptp, false);

                                // ArrayList.remove(Object) drops only the first match, so
                                // repeating it clears up to 25 copies of each player.
                                for (int i = 0; i < 25; i++) {
                                    sender.remove(pz);
                                    sender.remove(ptp);
                                }

                                Data.sendMessage(p, Data.DeclinedRequest);
                                // pz is told with p's name in %playertp%, whichever side of the
                                // pair p was.
                                Data.sendMessage(pz, Data.TpToDeclinedYourRequest.replaceAll("%playertp%", p.getDisplayName()));


                            } else {
                                Data.sendMessage(p, Data.Norequest);
                            }


                        } else {

                            // Any other argument is looked up as an online player name on the
                            // whole proxy; null means nobody by that name is online and help is
                            // shown.
                            ProxiedPlayer p2 = ProxyServer.getInstance().getPlayer(args[0]);
                            ProxiedPlayer p1 = p;


                            if (p2 != null) {
                                // Spiler existiert wirklich

                                if (p != p2) {
                                    // Together with the check at the top, both the requester's and
                                    // the target's servers must be enabled.
                                    if (!Data.disabledServers.contains(p2.getServer().getInfo().getName())) {
                                        // The target is shown the requester's server as the
                                        // destination, matching confirm, which moves the target
                                        // there.
                                        String p1servername = p1.getServer().getInfo().getName();


                                        TextComponent confirm = new TextComponent(Data.ClickAccept);
                                        confirm.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpa confirm"));
                                        confirm.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Data.HoverAccept).create()));

                                        TextComponent cancel = new TextComponent(Data.ClickDeny);
                                        cancel.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpa cancel"));
                                        cancel.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Data.HoverDeny).create()));


                                        // The prompt is prefix, accept button, separator and deny
                                        // button; a click runs /tpa confirm or /tpa cancel as the
                                        // clicking player, which re-enters execute.
                                        TextComponent clicker = new TextComponent("");
                                        clicker.addExtra(Data.prefix);
                                        clicker.addExtra("");
                                        clicker.addExtra(confirm);
                                        clicker.addExtra(" §c«§a» ");
                                        clicker.addExtra(cancel);


                                        // Pairs made here put a player in both key and value at
                                        // once, so this test is true for either side of an open
                                        // pair.
                                        if (tpa.containsKey(p) && tpa.containsValue(p)) {

                                            Data.sendMessage(p, Data.YouAlreadyAreInATpa);

                                        } else {
                                            if (tpa.containsKey(p2) && tpa.containsValue(p2)) {
                                                Data.sendMessage(p, Data.RequestedPlayerIsAlreadyInTpa.replaceAll("%tpto%", p2.getDisplayName()));


                                            } else {

                                                DelayedRemove.remove(p1, p2, true);

                                                Methods.sendcleanmsg(p2, "§8§m------------------------------------------------");
                                                Methods.sendcleanmsg(p2, Data.prefix + Data.RequestFrom + p.getDisplayName());
                                                Methods.sendcleanmsg(p2, Data.prefix + Data.AimServer + p1servername);
                                                Methods.sendcleanmsg(p2, Data.prefix + Data.ValidFor);
                                                Methods.sendcleanmsg(p2, Data.prefix + "");
                                                p2.sendMessage(clicker);
                                                Methods.sendcleanmsg(p2, "§8§m------------------------------------------------");
                                                Data.sendMessage(p, Data.SucessfullRequest.replaceAll("%tpto%", p2.getDisplayName()));
                                                // Storing both directions lets confirm and cancel
                                                // find the partner from either side; only the
                                                // requester goes into sender, which stops them
                                                // confirming their own request.
                                                tpa.put(p, p2);
                                                tpa.put(p2, p);
                                                sender.add(p);

                                            }
                                        }
                                    } else {
                                        Data.sendMessage(p1, Data.SerevrOfTpToIsDeactivated.replaceAll("%tpto%", p2.getDisplayName()));
                                    }


                                    } else {
                                        Data.sendMessage(p, Data.TpaRequestYourself);
                                    }

                                    // Spieler existiert nicht
                                } else {
                                    // falschen Taregt Namen
                                            help(p);


                                }



                        }

                    } else {
                        Data.sendMessage(p, Data.TpaIsDeactivatedOnThisServer);
                    }

                }
                else {
                    help(p);
                }

            } else {
                // The refusal is always sent; with an argument the console also gets a dump, where
                // "hash" prints only the map and any other word prints sender and the map.
                s.sendMessage(new TextComponent(Data.prefix + "§cDu musst ein Spieler sein"));
                if(args.length > 0) {
                    if (args[0].equalsIgnoreCase("hash")) {
                        s.sendMessage(new TextComponent(tpa.toString()));
                    } else {
                        s.sendMessage(new TextComponent(TpaCommand.sender.toString()));
                        s.sendMessage(new TextComponent(TpaCommand.tpa.toString()));
                    }
                }
            }
        }
        /**
         * Shared fallback for a wrong argument count or an unknown target name.
         */
        private static void help(ProxiedPlayer p) {
            Data.sendMessage(p, Data.CommandHelp);
        }

        }
