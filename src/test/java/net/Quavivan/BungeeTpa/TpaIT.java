/*
 * Integration tests for the BungeeTpa plugin that load the packaged jar into an in-process proxy
 * with three servers and type player or console commands into it. Each test first calls start,
 * which stops the proxy, rebuilds plugins/ with the jar and any given plugin files, and enables
 * the plugin again. The @AfterEach method then stops it. All tests share one static proxy, so
 * start stops any earlier run before it wipes the folder. run returns the lines printed by a
 * single command, and await polls for lines that scheduled tasks print later and reports how long
 * that took.
 */
package net.Quavivan.BungeeTpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.StandInProxy;

/** What BungeeTpa does, run through the packaged jar that the stand-in proxy loads from plugins/. */
class TpaIT {

    /**
     * Alice and Carol share lobby for same-server teleports, and Bob on survival is used for
     * cross-server ones. Dave is alone on creative, which refusals disables in the config.
     */
    static final StandInProxy proxy = new StandInProxy("lobby:Alice,Carol", "survival:Bob", "creative:Dave");
    static final Path plugins = Paths.get("plugins");
    static final Path folder = plugins.resolve("BungeeTpa");

    /** Starts the proxy on a fresh plugins/ holding the jar and the given files: path, content, path, content… */
    static void start(String... files) throws IOException {
        // The earlier enable is stopped before its folder is wiped. stop returns early when
        // nothing was started.
        proxy.stop();
        if (Files.exists(plugins)) {
            try (Stream<Path> paths = Files.walk(plugins)) {
                // Reverse order visits children before their directories, because File.delete
                // fails on a non-empty directory. Any failed delete is ignored silently.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(plugins);
        // The jar path comes from the plugin.jar system property. Files.copy would throw if the
        // target existed, which the wipe above prevents.
        Files.copy(Paths.get(System.getProperty("plugin.jar")), plugins.resolve("BungeeTpa.jar"));
        // Arguments come in path/content pairs. start("config.yml", text) writes
        // plugins/BungeeTpa/config.yml, and an odd count throws on files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            // The parent is created so that "Languages/DE.yml" works. For
            // "Languages/DE.yml/unreadable" this turns DE.yml into a directory.
            Files.createDirectories(folder.resolve(files[i]).getParent());
            Files.write(folder.resolve(files[i]), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        // The output is cleared after stop and before start, so the previous run's disable lines
        // are dropped and the enable lines are kept.
        proxy.out.clear();
        proxy.start();
    }

    /**
     * Builds a version-3 config. For example, config("DE", "[creative]") writes "disabledServers:
     * [creative]".
     */
    static String config(String language, String disabledServers) {
        return "ConfigVersion: 3\nprefix: '&8[&6Tpa&8] &6» '\nLanguage: " + language + "\ndisabledServers: " + disabledServers + "\n";
    }

    /** Runs a typed line and returns what it printed. */
    static List<String> run(String line) {
        // The list length before the command marks where this command's lines begin.
        int from = proxy.out.size();
        proxy.run(line);
        // The list is copied because scheduler threads may append to the synchronized list while
        // it is read. The copy may also hold lines from tasks that finished meanwhile.
        List<String> out = List.copyOf(proxy.out);
        return out.subList(from, out.size());
    }

    /**
     * Each expected text only has to be a substring of some line. Order is not checked, and one
     * line may match several texts.
     */
    static void assertPrinted(List<String> out, String... expected) {
        for (String text : expected) {
            assertTrue(out.stream().anyMatch(line -> line.contains(text)), "missing \"" + text + "\" in " + out);
        }
    }

    /** Waits for a printed line that holds the text, and returns the seconds waited. */
    static double await(String text, int seconds) throws InterruptedException {
        long start = System.nanoTime();
        while (List.copyOf(proxy.out).stream().noneMatch(line -> line.contains(text))) {
            // The long multiplier keeps 105 s from overflowing int nanoseconds. The loop fails the
            // test instead of returning once the limit passes.
            assertTrue(System.nanoTime() - start < seconds * 1_000_000_000L, "waited " + seconds + " s for \"" + text + "\"");
            Thread.sleep(50);
        }
        // Time is measured from this call, not from the command, so callers assert lower bounds
        // such as > 0.8.
        return (System.nanoTime() - start) / 1e9;
    }

    static String read(String file) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(file)), StandardCharsets.UTF_8);
    }

    @AfterEach
    void stop() {
        proxy.stop();
    }

    @Test
    void enableWritesTheDefaultsAndRegistersTheCommandAndChannel() throws IOException {
        start();
        for (String file : new String[]{"config.yml", "Languages/DE.yml", "Languages/EN.yml"}) {
            assertTrue(Files.exists(folder.resolve(file)), file);
        }
        // start cleared the output first, so this holds only the enable log.
        List<String> log = List.copyOf(proxy.out);
        assertPrinted(log, "[BungeeTpa] [Tpa] » Plugin » Aktiviert!", "Version: " + System.getProperty("plugin.version"));
        assertFalse(log.stream().anyMatch(line -> line.contains("Exception")), log.toString());
        assertTrue(proxy.getChannels().contains("teleport"));
        assertTrue(Files.exists(plugins.resolve("bStats/config.yml")), "bStats' Metrics started");
        // The self-request answer is in German, which shows that DE is the default language.
        assertPrinted(run("Alice tpa Alice"), "Alice sees: [Tpa] » Bist du wirklich so einsam?");
    }

    @Test
    void anOutdatedConfigIsMovedToConfigOld() throws IOException {
        // A pre-existing config_old.yml is overwritten by the outdated config.
        start("config.yml", "ConfigVersion: 2\n", "config_old.yml", "older\n");
        assertEquals("ConfigVersion: 2\n", read("config_old.yml"));
        assertTrue(read("config.yml").contains("ConfigVersion: 3"));
    }

    @Test
    void messagesComeFromTheConfiguredLanguageFile() throws IOException {
        String ownDe = "TpaRequestYourself: 'Eigene Datei'\n";
        start("config.yml", config("EN", "[]"), "Languages/DE.yml", ownDe);
        assertPrinted(run("Alice tpa Alice"), "Alice sees: [Tpa] » Are you really that lonely?");

        // With no FR file, the log warns and the messages come from the DE file written here.
        start("config.yml", config("FR", "[]"), "Languages/DE.yml", ownDe);
        assertPrinted(List.copyOf(proxy.out), "The given Language File wasn't found.");
        assertPrinted(run("Alice tpa Alice"), "Alice sees: [Tpa] » Eigene Datei");

        // A DE.yml that is a directory cannot be loaded, yet the default German text is still
        // shown.
        start("Languages/DE.yml/unreadable", "");
        assertPrinted(List.copyOf(proxy.out), "Loading of the LanguageFile Failed!");
        assertPrinted(run("Alice tpa Alice"), "Alice sees: [Tpa] » Bist du wirklich so einsam?");
    }

    @Test
    void requestShowsTheTargetAFramedClickableRequest() throws IOException {
        start();
        assertPrinted(run("Bob tpa Alice"),
                "Alice sees: ------------------------------------------------",
                "Alice sees: [Tpa] » Anfrage von » Bob",
                "Alice sees: [Tpa] » ZielServer » survival",
                "Alice sees: [Tpa] » Gültig für » 100 Sekunden",
                "Alice sees: [Tpa] » [Annehmen] «» [Ablehnen]   (click: /tpa confirm | /tpa cancel)",
                "Bob sees: [Tpa] » Du hast » Alice « Erfolgreich eine TpaAnfrage Geschickt!");
    }

    @Test
    void confirmOnTheSameServerTellsTheServerAfterASecond() throws Exception {
        start();
        run("Alice tpa Carol");
        // The confirm command itself prints nothing sent to a server. The teleport data comes
        // later, after more than 0.8 s and within 3 s.
        assertFalse(run("Carol tpa confirm").stream().anyMatch(line -> line.contains("receives")));
        assertTrue(await("lobby receives on teleport: teleport, Alice, Carol", 3) > 0.8);
        await("Carol sees: [Tpa] » Du wurdest erfolgreich zu Alice teleportiert!", 1);
        await("Alice sees: [Tpa] » Carol  wurde erfolgreich zu dir teleportiert!", 1);
    }

    @Test
    void confirmFromAnotherServerConnectsTheTargetFirst() throws Exception {
        start();
        run("Alice tpa Bob");
        // The clock starts before confirm so that the whole cross-server sequence can be bounded
        // below by 6.5 s.
        long start = System.nanoTime();
        assertPrinted(run("Bob tpa confirm"), "Bob sees: [Tpa] » Du musst zuerst noch den Server wechseln!");
        await("Bob sees: [Tpa] » Starte Server Wechsel!", 2);
        await("Bob connects to lobby", 2);
        // The player's server changes only after connect is called.
        assertEquals("lobby", proxy.getPlayer("Bob").getServer().getInfo().getName());
        await("lobby receives on teleport: teleport, Alice, Bob", 5);
        await("Bob sees: [Tpa] » Du wurdest erfolgreich zu Alice teleportiert!", 2);
        await("Alice sees: [Tpa] » Bob  wurde erfolgreich zu dir teleportiert!", 1);
        assertTrue(System.nanoTime() - start > 6_500_000_000L);
    }

    @Test
    void eitherSideCancelsAndBothAreFreeAgain() throws IOException {
        start();
        run("Alice tpa Bob");
        // The target cancels here, and the re-request below succeeds, so both players were freed.
        // Then the requester cancels.
        assertPrinted(run("Bob tpa cancel"),
                "Bob sees: [Tpa] » Du hast die TpaAnfrage erfolgreich Abgelehnt / Abgebrochen!",
                "Alice sees: [Tpa] » Deine BungeeTpa Anfrage wurde von Bob  Abgelehnt!");
        assertPrinted(run("Alice tpa Bob"), "Alice sees: [Tpa] » Du hast » Bob « Erfolgreich");
        assertPrinted(run("Alice tpa cancel"),
                "Alice sees: [Tpa] » Du hast die TpaAnfrage erfolgreich Abgelehnt / Abgebrochen!",
                "Bob sees: [Tpa] » Deine BungeeTpa Anfrage wurde von Alice  Abgelehnt!");
        assertPrinted(run("Bob tpa Alice"), "Bob sees: [Tpa] » Du hast » Alice « Erfolgreich");
    }

    @Test
    void anOpenRequestExpiresAfter100Seconds() throws Exception {
        start();
        run("Alice tpa Carol");
        // The wait limit of 105 s leaves room beyond the 100 s expiry, and the check that more
        // than 99 s passed shows that the request did not expire early.
        assertTrue(await("Carol sees: [Tpa] » Die 100 Sekunden Sind nun leider um !", 105) > 99);
        assertPrinted(List.copyOf(proxy.out), "Alice sees: [Tpa] » Die 100 Sekunden Sind nun leider um !");
        // Once expired, Carol is free to send her own request.
        assertPrinted(run("Carol tpa Alice"), "Carol sees: [Tpa] » Du hast » Alice « Erfolgreich");
    }

    @Test
    void refusals() throws IOException {
        start("config.yml", config("DE", "[creative]"));
        assertPrinted(run("Alice tpa Alice"), "Alice sees: [Tpa] » Bist du wirklich so einsam?");
        // An unknown player, a missing argument and an extra argument all give the usage text.
        for (String line : new String[]{"Alice tpa Nobody", "Alice tpa", "Alice tpa Bob Carol"}) {
            assertPrinted(run(line), "Alice sees: [Tpa] » /tpa <Player>");
        }
        // This refusal fires when the sender is on a disabled server, and the next one fires when
        // the target is.
        assertPrinted(run("Dave tpa Alice"), "Dave sees: [Tpa] » Tpa ist auf diesem Server leider nicht erlaubt!");
        assertPrinted(run("Alice tpa Dave"), "Alice sees: [Tpa] » Auf dem Server, auf dem sich Dave befindet ist Tpa deaktiviert!");
        assertPrinted(run("Alice tpa confirm"), "Alice sees: [Tpa] » Du hast derzeit keine Anfrage!");
        assertPrinted(run("Alice tpa cancel"), "Alice sees: [Tpa] » Du hast derzeit keine Anfrage!");

        assertPrinted(run("Alice tpa Bob"), "Alice sees: [Tpa] » Du hast » Bob « Erfolgreich");
        // Alice cannot confirm her own request. While it is open, both Alice and Bob count as
        // busy.
        assertPrinted(run("Alice tpa confirm"), "Alice sees: [Tpa] » Du kannst deine eigene Anfrage nicht Annehmen!");
        assertPrinted(run("Alice tpa Carol"), "Alice sees: [Tpa] » Du befindest dich zur zeit in einem TpaVorgang");
        assertPrinted(run("Carol tpa Bob"), "Carol sees: [Tpa] » Bob  befindet sich zur zeit in einem TpaVorgang");
    }

    @Test
    void theConsoleIsRefusedAndShownTheRequests() throws IOException {
        start();
        run("Alice tpa Bob");
        // A bare command from the console gives exactly this one line.
        assertEquals(List.of("console sees: [Tpa] » Du musst ein Spieler sein"), run("console tpa"));
        List<String> hash = run("console tpa hash");
        // The open request appears once from each side.
        assertEquals(2, hash.size());
        assertPrinted(hash, "Alice=Bob", "Bob=Alice");
        assertPrinted(run("console tpa list"), "console sees: [Alice]", "Alice=Bob");
    }

    @Test
    void disableLogsDeaktiviertAndTheLogo() throws IOException {
        start();
        // The output is cleared so that only disable output is checked. The @AfterEach stop then
        // does nothing, because stop already ran.
        proxy.out.clear();
        proxy.stop();
        assertPrinted(List.copyOf(proxy.out), "[BungeeTpa] [Tpa] » Plugin » Deaktiviert!", "| Bungee-Tpa");
    }

    @Test
    void sendToServerReachesEveryServer() throws Exception {
        start();
        // The class is looked up through the plugin's class loader, which loaded the jar from
        // plugins/.
        Class<?> messaging = proxy.getPluginManager().getPlugin("BungeeTpa").getClass().getClassLoader()
                .loadClass("net.Quavivan.BungeeTpa.Messaging.MessagingManager");
        // A null target means sendToServer is static. Each of the three servers should print the
        // same payload.
        messaging.getMethod("sendToServer", String.class, String[].class).invoke(null, "teleport", new String[]{"Alice", "Bob"});
        for (String server : new String[]{"lobby", "survival", "creative"}) {
            assertPrinted(List.copyOf(proxy.out), server + " receives on teleport: teleport, Alice, Bob");
        }
    }
}
