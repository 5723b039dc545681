/*
 * Plugin entry point that holds the shared game state in static fields, which the listeners and
 * commands read and change directly. On enable it stores itself for getMain, sets the game state
 * to lobby, and registers every listener and command. It then seeds EventTimer.rt and loads the
 * location cache and config defaults. Nothing is cleared on disable, so the static lists keep
 * whatever they held.
 */
package zenrorix.tdm.main;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import zenrorix.tdm.api.Config;
import zenrorix.tdm.api.EventTimer;
import zenrorix.tdm.api.Locations;
import zenrorix.tdm.listener.CancleEvents;
import zenrorix.tdm.listener.Chat;
import zenrorix.tdm.listener.Join;
import zenrorix.tdm.listener.KillDeath;
import zenrorix.tdm.listener.Quit;
import zenrorix.tdm.listener.SpawnProtection;
import zenrorix.tdm.listener.TeamSelector;
import zenrorix.tmd.commands.Build;
import zenrorix.tmd.commands.SetLoc;
import zenrorix.tmd.commands.Shop;

public class Main extends JavaPlugin {

	public static ConsoleCommandSender sc = Bukkit.getConsoleSender();
	public static String Prefix = "§7[§cTDM§7] ";
	
	/**
	 * These lists hold live Player objects and membership is tested with contains, so a player
	 * appears only once where callers check before adding.
	 */
	public static ArrayList<Player> red = new ArrayList<Player>();
	public static ArrayList<Player> blue = new ArrayList<Player>();
	public static ArrayList<Player> buildmode = new ArrayList<Player>();
	public static ArrayList<Player> lobby = new ArrayList<Player>();
	public static ArrayList<Player> spectator = new ArrayList<Player>();
	/**
	 * Holds the game state as a string; onEnable adds "lobby" to it.
	 */
	public static ArrayList<String> gamestate = new ArrayList<>();
	
	private static Main main;
	
	public void onEnable() {

		main = this;
		// The host has no console sender yet when it loads this class, so it is taken here.
		sc = Bukkit.getConsoleSender();
		
		sc.sendMessage(Prefix + "§aDas Plugin wurde aktiviert.");
		gamestate.add("lobby");

		Register();
		
		EventTimer.rt.add(1);
		EventTimer.rt.add(2);
		Locations.loadChache();
		Config.setConfigDefaults();
		
	}

	public void onDisable() {

		sc.sendMessage(Prefix + "§cDas Plugin wurde deaktiviert.");

	}

	private void Register() {

		PluginManager pm = Bukkit.getPluginManager();

		pm.registerEvents(new CancleEvents(), this);
		pm.registerEvents(new Join(), this);
		pm.registerEvents(new Quit(), this);
		pm.registerEvents(new TeamSelector(), this);
		pm.registerEvents(new KillDeath(), this);
		pm.registerEvents(new Chat(), this);
		pm.registerEvents(new SpawnProtection(), this);
		// Shop is created twice, once as a listener and once as a command executor; it has no
		// fields, so the two instances need to share nothing.
		pm.registerEvents(new Shop(), this);

		getCommand("setloc").setExecutor(new SetLoc());
		getCommand("shop").setExecutor(new Shop());
		getCommand("build").setExecutor(new Build());
		
	}
	
	/**
	 * Returns null until onEnable has run.
	 */
	public static Main getMain() {
		
		return main;
		
	}

}
