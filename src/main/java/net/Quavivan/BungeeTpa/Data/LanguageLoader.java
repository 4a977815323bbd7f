/*
 * Overrides the default message texts in Data with those from the selected language file.
 * loadlanguageConfig must run first: it loads Languages/<Data.Language>.yml into the private cfg,
 * or an empty configuration when loading fails. loadLanguage then replaces each Data text whose
 * key is present and keeps the built-in text for every absent key. Data.Language should already be
 * set by Data.loadcfg, since the file name is built from it.
 */
package net.Quavivan.BungeeTpa.Data;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class LanguageLoader {

        private static File languageFolder = new File("plugins//BungeeTpa//Languages");
        private static File languageDe = new File("plugins//BungeeTpa//Languages//DE.yml");
        private static File languageEn = new File("plugins//BungeeTpa//Languages//EN.yml");
        /**
         * Null until loadlanguageConfig runs; isset and loadLanguage dereference it.
         */
        private static Configuration cfg;

    public static void loadLanguage() {



        // Each key matches its Data field name exactly; values are copied verbatim, so unlike the
        // prefix no & to § conversion is applied.
        if(isset("TpaStarted"))  {
            Data.TpaStarted  =  cfg.getString("TpaStarted");
        }

        if(isset("SucessTpTo"))  {
            Data.SucessTpTo  =  cfg.getString("SucessTpTo");
        }

        if(isset("SucessTpToYou"))  {
            Data.SucessTpToYou  =  cfg.getString("SucessTpToYou");
        }

        if(isset("NeedToChangeServer"))  {
            Data.NeedToChangeServer  =  cfg.getString("NeedToChangeServer");
        }

        if(isset("StartChangingServer"))  {
            Data.StartChangingServer  =  cfg.getString("StartChangingServer");
        }

        if(isset("StartingTP"))  {
            Data.StartingTP  =  cfg.getString("StartingTP");
        }

        if(isset("Norequest"))  {
            Data.Norequest  =  cfg.getString("Norequest");
        }

        if(isset("CantAcceptYourOwnRequests"))  {
            Data.CantAcceptYourOwnRequests  =  cfg.getString("CantAcceptYourOwnRequests");
        }

        if(isset("DeclinedRequest"))  {
            Data.DeclinedRequest  =  cfg.getString("DeclinedRequest");
        }

        if(isset("TpToDeclinedYourRequest"))  {
            Data.TpToDeclinedYourRequest  =  cfg.getString("TpToDeclinedYourRequest");
        }

        if(isset("TpaRequestYourself"))  {
            Data.TpaRequestYourself  =  cfg.getString("TpaRequestYourself");
        }

        if(isset("SerevrOfTpToIsDeactivated"))  {
            Data.SerevrOfTpToIsDeactivated  =  cfg.getString("SerevrOfTpToIsDeactivated");
        }

        if(isset("SucessfullRequest"))  {
            Data.SucessfullRequest  =  cfg.getString("SucessfullRequest");
        }

        if(isset("RequestedPlayerIsAlreadyInTpa"))  {
            Data.RequestedPlayerIsAlreadyInTpa  =  cfg.getString("RequestedPlayerIsAlreadyInTpa");
        }

        if(isset("YouAlreadyAreInATpa"))  {
            Data.YouAlreadyAreInATpa  =  cfg.getString("YouAlreadyAreInATpa");
        }

        if(isset("TpaIsDeactivatedOnThisServer"))  {
            Data.TpaIsDeactivatedOnThisServer  =  cfg.getString("TpaIsDeactivatedOnThisServer");
        }

        if(isset("CommandHelp"))  {
            Data.CommandHelp  =  cfg.getString("CommandHelp");
        }

        if(isset("ClickAccept"))  {
            Data.ClickAccept  =  cfg.getString("ClickAccept");
        }

        if(isset("HoverAccept"))  {
            Data.HoverAccept  =  cfg.getString("HoverAccept");
        }

        if(isset("ClickDeny"))  {
            Data.ClickDeny  =  cfg.getString("ClickDeny");
        }

        if(isset("HoverDeny"))  {
            Data.HoverDeny  =  cfg.getString("HoverDeny");
        }

        if(isset("RequestFrom"))  {
            Data.RequestFrom  =  cfg.getString("RequestFrom");
        }

        if(isset("AimServer"))  {
            Data.AimServer  =  cfg.getString("AimServer");
        }

        if(isset("ValidFor"))  {
            Data.ValidFor  =  cfg.getString("ValidFor");
        }

        if(isset("TimeOver"))  {
            Data.TimeOver  =  cfg.getString("TimeOver");
        }

    }

    public static void loadlanguageConfig() {
            try {
                // E.g. with Data.Language "EN" this loads plugins/BungeeTpa/Languages/EN.yml.
                cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File("plugins//BungeeTpa//Languages//"+Data.Language+".yml"));
            } catch (IOException e) {
                e.printStackTrace();
                ProxyServer.getInstance().getLogger().info("§cLoading of the LanguageFile Failed!");
                // An empty configuration makes isset false for every key, so loadLanguage keeps
                // all defaults instead of failing.
                cfg = new Configuration();
            }
        }


        /**
         * True for any non-null value under the key.
         */
        public static Boolean isset(String s) {
                if (cfg.get(s) != null) return true;
                return false;
        }

        public static void loadString(String s) {
                if (isset(s)) {
                        s = cfg.getString(s);
                }

        }


    }
