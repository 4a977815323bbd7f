/*
 * Plugin entry point: onEnable prepares the config folder and files, loads settings and language
 * texts, registers the /tpa command and the "teleport" channel, and starts bStats metrics;
 * onDisable only logs.
 */
package net.Quavivan.BungeeTpa;

import net.Quavivan.BungeeTpa.Commands.TpaCommand;
import net.Quavivan.BungeeTpa.Data.Data;
import net.Quavivan.BungeeTpa.Data.LanguageLoader;
import net.Quavivan.BungeeTpa.Methods.CreateLogo;
import org.bstats.bungeecord.Metrics;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class Tpa extends Plugin {
    public static Tpa plugin;
    // Id, die bStats bei der Registrierung des Plugins vergibt (noch nicht bekannt)
    private static final int BSTATS_ID = 0;

    public void onEnable() {
        // Set first because Data.checkisda and checkconfigversion reach the plugin through this
        // static field.
        plugin = this;
        // Checked before checkisda runs, so these lines log that the folder or config is about to
        // be created.
        if(!Data.ordner.exists()) {
            this.getLogger().info(Data.prefix+"§eDer Ordner wurde Erstellt");
            }
            if(!Data.file.exists()) {
                this.getLogger().info(Data.prefix + "§eDie Config wurde Erstellt");

            }

        // The file must exist before loadConfig, and loadcfg and checkconfigversion read the cfg
        // that loadConfig fills.
        Data.checkisda(this);
            Data.loadConfig();
            Data.loadcfg();
            Data.checkconfigversion();

            // Runs after loadcfg so Data.Language already holds the configured language.
            LanguageLoader.loadlanguageConfig();
            LanguageLoader.loadLanguage();

            register();
            registerPlMsg();

                this.getLogger().info(Data.prefix + "§3Plugin §c» §aAktiviert!");
                CreateLogo.sendLogo("§a");
                new Metrics(this, BSTATS_ID);
    }
    public void onDisable() {
        this.getLogger().info(Data.prefix + "§3Plugin §c» §cDeaktiviert!");
        CreateLogo.sendLogo("§c");
    }

    private void register() {
        PluginManager pm = this.getProxy().getPluginManager();
        pm.registerCommand(this, new TpaCommand());
    }
    /**
     * Returns null until onEnable has run.
     */
    public static Plugin getPlugin() {
        return plugin;
    }
    private void registerPlMsg() {
        // Same name that TpaCommand passes to MessagingManager.sendToServer.
        ProxyServer.getInstance().registerChannel("teleport");
    }


}
