/*
 * Holds the plugin's static settings and message texts, with built-in German defaults, and the
 * file handling behind them. checkisda creates the plugin folder and copies the bundled config.yml
 * if absent. loadConfig parses that file into cfg, loadcfg copies prefix, disabled servers and
 * language name out of cfg, and checkconfigversion moves aside a config whose ConfigVersion
 * differs. Other classes read and write the public static fields directly, so changes made here
 * are seen at once by TpaCommand and LanguageLoader.
 */
package net.Quavivan.BungeeTpa.Data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import net.Quavivan.BungeeTpa.Tpa;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Data {

    /**
     * Compared with the ConfigVersion key; any other value, including a missing key that getInt
     * reads as 0, triggers the rename in checkconfigversion.
     */
    private static int ActuallconfigVersion = 3;


    public static Configuration cfg;


    /**
     * Paths are relative to the proxy's working directory.
     */
    public static File ordner = new File("plugins//BungeeTpa");
    public static File file = new File("plugins//BungeeTpa//config.yml");
    private static File fileold = new File("plugins//BungeeTpa//config_old.yml");

    private static File languageFolder = new File("plugins//BungeeTpa//Languages");
    private static File languageDe = new File("plugins//BungeeTpa//Languages//DE.yml");
    private static File languageEn = new File("plugins//BungeeTpa//Languages//EN.yml");

    //Config Options
    public static String Language = "DE";
    /**
     * Prepended by sendMessage to every message, so the texts below carry no prefix of their own.
     */
    public static String prefix = "§8[§6Tpa§8] §6» ";
    /**
     * Matched against backend names from ServerInfo.getName for both the sender's and the target's
     * server.
     */
    public static ArrayList<String> disabledServers = new ArrayList<>();



    // Language options

    public static String TpaStarted = "§aTpaVorgang wurde gestarted!";
    /**
     * %tpto% and %playertp% are replaced with player display names by TpaCommand through
     * replaceAll.
     */
    public static String SucessTpTo = "§aDu wurdest erfolgreich zu §6%tpto% §ateleportiert!";
    public static String SucessTpToYou = "§6%playertp% §a wurde erfolgreich zu dir §ateleportiert!";
    public static String NeedToChangeServer = "Du musst zuerst noch §aden Server §awechseln!";
    public static String StartChangingServer = "§aStarte Server Wechsel!";
    public static String StartingTP = "§aStarte Teleportation!";
    public static String Norequest = "§cDu hast derzeit keine Anfrage!";
    public static String CantAcceptYourOwnRequests = "§cDu kannst deine eigene Anfrage §cnicht §cAnnehmen!";
    public static String DeclinedRequest = "§aDu hast die TpaAnfrage erfolgreich §aAbgelehnt §7/ §aAbgebrochen!";
    public static String TpToDeclinedYourRequest = "§cDeine BungeeTpa Anfrage wurde von §6%playertp%  §cAbgelehnt!";
    public static String TpaRequestYourself = "§cBist du wirklich so einsam?";
    public static String SerevrOfTpToIsDeactivated = "§cAuf dem Server, auf dem §csich §6%tpto% §Cbefindet §cist §CTpa §cdeaktiviert!";
    public static String SucessfullRequest = "§aDu hast §2»§6 %tpto% §2« §aErfolgreich §aeine §aTpaAnfrage §aGeschickt!";
    public static String RequestedPlayerIsAlreadyInTpa = "§6%tpto%  §cbefindet sich zur zeit in einem TpaVorgang";
    public static String YouAlreadyAreInATpa = "§cDu befindest dich zur zeit in einem TpaVorgang";
    public static String TpaIsDeactivatedOnThisServer = "§cTpa ist auf diesem Server leider nicht erlaubt!";
    public static String CommandHelp = "§7/§3tpa §7<§3Player§7>";
    public static String ClickAccept = "§7§l[§aAnnehmen§7§l]";
    public static String HoverAccept = "§8» §7Klicke zum §aAnnehmen";
    public static String ClickDeny = "§7§l[§cAblehnen§7§l]";
    public static String HoverDeny = "§8» §7Klicke zum §cAblehnen";
    public static String RequestFrom = "§9Anfrage von§7 §2» §e";
    public static String AimServer = "§9ZielServer §2» §c";
    public static String ValidFor = "§9Gültig für §2» §b100 §3Sekunden";
    public static String TimeOver = "§cDie 100 Sekunden Sind nun leider um !";




    public static void sendMessage (ProxiedPlayer p, String message) {

        p.sendMessage(new TextComponent(prefix+message));



    }


    public static void loadcfg() {
        //Load Config
        if (cfg.getString("prefix") != null) {
            // Lets the config use & colour codes, e.g. "&8[&6Tpa&8]" becomes "§8[§6Tpa§8]".
            prefix = cfg.getString("prefix").replaceAll("&", "§");
        }
        if (cfg.getStringList("disabledServers") != null) {
            disabledServers.clear();
            // The list from the config replaces the default list object instead of being copied
            // into it.
            disabledServers = (ArrayList<String>) cfg.getStringList("disabledServers");
        }

        if (cfg.getString("Language")!= null) {


            // E.g. Language "EN" looks for plugins/BungeeTpa/Languages/EN.yml; if it is absent,
            // Language keeps its previous value, "DE" by default.
            File lf = new File("plugins//BungeeTpa//Languages//"+cfg.getString("Language")+".yml");

            if (lf.exists()) {
                Language = cfg.getString("Language");
            } else {
                ProxyServer.getInstance().getLogger().info("§cThe given Language File wasn't found.");
            }

        }


    }

    /**
     * Order: plugin folder, then the language files through LanguageManager with the static
     * Tpa.plugin, then config.yml, which is copied only when missing so an existing config is left
     * untouched.
     */
    public static void checkisda(Tpa plugin) {

        if (!ordner.exists()) {
            // mkdir creates only the last directory, so the plugins folder must already exist.
            ordner.mkdir();
        }

        LanguageManager.CheckFiles(Tpa.plugin);
        LanguageManager.Checken(Tpa.plugin);

        if (!file.exists()) {
            try {
                    try (InputStream in = plugin.getResourceAsStream("config.yml")) {
                        // Files.copy without options throws if the target exists, which the exists
                        // check above rules out.
                        Files.copy(in, file.toPath());
                    }
            } catch (IOException e) {
                e.printStackTrace();

            }

        }




    }



    public static void checkconfigversion() {



        if (cfg.getInt("ConfigVersion") != ActuallconfigVersion) {
            if (fileold.exists()) {
            // File.renameTo may fail when the target exists, so an older backup is removed first.
            fileold.delete();
        }
            file.renameTo(fileold);
            ProxyServer.getInstance().getLogger().info(prefix+"§cDie Config ist Veraltet und wurde Daher in config_old.yml umbenannt! §aUnd es wurde einen Neue erstellt!");
            // config.yml no longer exists, so checkisda copies the bundled default; cfg still
            // holds the old contents until loadConfig runs again.
            checkisda(Tpa.plugin);
    }}

    public static void loadConfig() {
        try {
            // On an IOException cfg keeps its previous value.
            cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File("plugins//BungeeTpa//config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveConfig() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, new File("plugins//BungeeTpa//config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
