/*
 * Makes sure the language folder exists and copies the bundled German and English YAML resources
 * into it when those files are missing, leaving existing files untouched. CheckFiles creates the
 * folder, logs that, and copies DE.yml; Checken copies only EN.yml and does not create the folder,
 * so it needs CheckFiles to have run first.
 */
package net.Quavivan.BungeeTpa.Data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.Quavivan.BungeeTpa.Tpa;
import net.md_5.bungee.api.ProxyServer;

public class LanguageManager {
    
   private static File languageFolder = new File("plugins//BungeeTpa//Languages");

    private static File languageDe = new File("plugins//BungeeTpa//Languages//DE.yml");
    private static File languageEn = new File("plugins//BungeeTpa//Languages//EN.yml");

    public static void CheckFiles(Tpa plugin) {
        
        if (!languageFolder.exists()) {

            // mkdir creates only the last directory, so plugins/BungeeTpa must already exist.
            languageFolder.mkdir();
            ProxyServer.getInstance().getLogger().info(Data.prefix + "§eDer Language Ordner wurde Erstellt");

        }
        if (!languageDe.exists()) {
            // A copy failure, such as a missing parent folder, is only printed, and startup goes
            // on.
            try (InputStream in = plugin.getResourceAsStream("DE.yml");) {
                Files.copy(in, languageDe.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void Checken(Tpa plugin) {

        if (!languageEn.exists()) {
            try (InputStream in = plugin.getResourceAsStream("EN.yml");) {
                Files.copy(in, languageEn.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
