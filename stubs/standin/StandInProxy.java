// Stand-in for the BungeeCord proxy, its players and its backend servers: the proxy is served by no
// registry, only its API is. It loads the jars in plugins/ with the API's own PluginManager, as
// BungeeCord does, and prints what players see and what servers receive. Members the plugin, the
// PluginManager and bStats do not call throw UnsupportedOperationException.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

    /** Every line the stand-in printed: what players and the console see, what servers receive, the log. */
    public final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private final String[] network;
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Collection<String> channels = new ArrayList<>();
    private PluginManager pluginManager;
    private ScheduledExecutorService executor;
    private final Logger logger = Logger.getLogger("StandInProxy");
    private final File pluginsFolder = new File("plugins");
    private final CommandSender console = stub(CommandSender.class, "CONSOLE", (m, a) -> switch (m) {
        case "getName" -> "CONSOLE";
        case "sendMessage" -> see("console", (BaseComponent) a[0]);
        default -> throw new UnsupportedOperationException(m);
    });
    private final ProxyConfig config = stub(ProxyConfig.class, "config", (m, a) -> switch (m) {
        case "isLogCommands" -> false;
        // Fixed answers, whereas BungeeCord reads both settings from its config.yml.
        case "isOnlineMode" -> true;
        default -> throw new UnsupportedOperationException(m);
    });
    private final TaskScheduler scheduler = stub(TaskScheduler.class, "scheduler", (m, a) -> {
        if (!m.equals("runAsync") && !(m.equals("schedule") && a.length == 4)) throw new UnsupportedOperationException(m);
        Runnable task = (Runnable) a[1];
        Runnable logged = () -> {
            try {
                task.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Task of " + ((Plugin) a[0]).getDescription().getName() + " failed", t);
            }
        };
        if (a.length == 2) executor.execute(logged);
        else executor.schedule(logged, (Long) a[2], (TimeUnit) a[3]);
        // Returns null where BungeeCord's runAsync and schedule return a ScheduledTask. Only
        // one-shot tasks are served, with no repeating schedule.
        return null;
    });

    /** @param network the servers and their players, such as {@code lobby:Alice,Carol survival:Bob} */
    public StandInProxy(String... network) {
        this.network = network;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] " + ChatColor.stripColor(formatter.formatMessage(r)));
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        setInstance(this);
    }

    public static void main(String[] args) throws IOException {
        StandInProxy proxy = new StandInProxy(args);
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) proxy.run(line);
        }
        proxy.stop();
    }

    /** Starts the proxy: the network from the arguments, then the plugins in plugins/. */
    public void start() {
        servers.clear();
        players.clear();
        channels.clear();
        for (String spec : network) {
            String[] parts = spec.split(":");
            servers.put(parts[0], server(parts[0]));
            if (parts.length > 1) for (String name : parts[1].split(",")) players.put(name.toLowerCase(), player(name, parts[0]));
        }
        executor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "Scheduler");
            thread.setDaemon(true);
            return thread;
        });
        pluginsFolder.mkdirs();
        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** Runs a typed line: {@code <player> <command>} or {@code console <command>}. */
    public void run(String line) {
        String[] words = line.trim().split(" ", 2);
        CommandSender sender = words[0].equalsIgnoreCase("console") ? console : getPlayer(words[0]);
        if (sender == null || words.length < 2) {
            print("Usage: <player>|console <command>");
        } else if (!pluginManager.dispatchCommand(sender, words[1].replaceFirst("^/", ""))) {
            print("Unknown command: " + words[1]);
        }
    }

    @Override
    public void stop() {
        // Only disables plugins and stops the executor so that start can run again, whereas
        // BungeeCord's stop shuts the whole proxy down.
        if (pluginManager == null) return;
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
        }
        executor.shutdownNow();
        pluginManager = null;
    }

    private void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    private Object see(String who, BaseComponent message) {
        List<String> clicks = new ArrayList<>();
        clicks(message, clicks);
        print(who + " sees: " + ChatColor.stripColor(message.toLegacyText()) + (clicks.isEmpty() ? "" : "   (click: " + String.join(" | ", clicks) + ")"));
        return null;
    }

    private static void clicks(BaseComponent component, List<String> clicks) {
        if (component.getClickEvent() != null) clicks.add(component.getClickEvent().getValue());
        if (component.getExtra() != null) component.getExtra().forEach(extra -> clicks(extra, clicks));
    }

    private ProxiedPlayer player(String name, String server) {
        String[] at = {server};
        return stub(ProxiedPlayer.class, name, (m, a) -> switch (m) {
            case "getName", "getDisplayName" -> name;
            case "sendMessage" -> see(name, (BaseComponent) a[0]);
            case "getServer" -> stub(Server.class, name + "@" + at[0], (m2, a2) -> {
                if (m2.equals("getInfo")) return servers.get(at[0]);
                throw new UnsupportedOperationException(m2);
            });
            case "connect" -> {
                // Moves the player at once and on the caller's thread, whereas BungeeCord connects
                // asynchronously over the network.
                at[0] = ((ServerInfo) a[0]).getName();
                print(name + " connects to " + at[0]);
                yield null;
            }
            default -> throw new UnsupportedOperationException(m);
        });
    }

    private ServerInfo server(String name) {
        return stub(ServerInfo.class, name, (m, a) -> switch (m) {
            case "getName" -> name;
            case "sendData" -> {
                List<String> strings = new ArrayList<>();
                // Nothing is delivered to a backend. The bytes are read back as writeUTF strings
                // and printed.
                try (DataInputStream data = new DataInputStream(new ByteArrayInputStream((byte[]) a[1]))) {
                    while (data.available() > 0) strings.add(data.readUTF());
                }
                print(name + " receives on " + a[0] + ": " + String.join(", ", strings));
                yield null;
            }
            default -> throw new UnsupportedOperationException(m);
        });
    }

    /** An object of the interface that answers by method name, and as itself to equals, hashCode and toString. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, String name, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> name;
            default -> answer.apply(method.getName(), args);
        });
    }

    private interface Answer {
        Object apply(String method, Object[] args) throws Exception;
    }

    @Override public String getName() { return "StandInProxy"; }
    @Override public String getVersion() { return "stand-in"; }
    @Override public Logger getLogger() { return logger; }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase()); }
    @Override public Map<String, ServerInfo> getServers() { return servers; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public void registerChannel(String channel) { channels.add(channel); }
    @Override public Collection<String> getChannels() { return channels; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    /**
     * Always empty, whereas BungeeCord returns the disabled commands from its config.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public ProxyConfig getConfig() { return config; }

    @Override public Collection<ProxiedPlayer> getPlayers() { throw new UnsupportedOperationException(); }
    @Override public CommandSender getConsole() { throw new UnsupportedOperationException(); }
    @Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
