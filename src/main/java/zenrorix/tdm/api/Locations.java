/*
 * Keeps the positions Lobby, SpawnSpec, SpawnRed and SpawnBlue in plugins/TDM/Locations.yml and
 * caches them in the static map loc. Each setter writes one position's world name, coordinates,
 * yaw and pitch, then saves at once. Each getter rebuilds a Location from those keys. loadChache
 * fills loc, which EventTimer reads for the team teleports.
 */
package zenrorix.tdm.api;

import java.io.File;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import zenrorix.tdm.main.Main;

public class Locations {
	
	/**
	 * Keys match the config section names, and get returns null for any position not yet loaded.
	 */
	public static HashMap<String, Location> loc = new HashMap<String, Location>();
	
	private static File file = new File("plugins/TDM", "Locations.yml");
	private static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
	public static void saveCFG(){
		try{
			cfg.save(file);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void loadChache() {
		// All four sections must exist; if any one is missing, nothing is cached and Main.sc gets
		// a /setloc hint.
		if(cfg.isSet("Lobby") && cfg.isSet("SpawnRed") && cfg.isSet("SpawnBlue") && cfg.isSet("SpawnSpec")) {
			loc.put("Lobby", getLobby());
			loc.put("SpawnSpec", getSpawnSpec());
			loc.put("SpawnRed", getSpawnRed());
			loc.put("SpawnBlue", getSpawnBlue());
			Main.sc.sendMessage(Main.Prefix + "§aEs wurden alle Locations geladen!");
		} else {
			Main.sc.sendMessage(Main.Prefix + "§4Locations konnten nicht in den Chache geladen werden!");
			Main.sc.sendMessage(Main.Prefix + "§4Es müssen alle Locations gesetzt werden! §7(/setloc)");
		}
	}
	
	public static void setLobby(Location loc) {
		// The world is stored by name, so it must be loaded again when a getter runs.
		cfg.set("Lobby.world", loc.getWorld().getName());
		cfg.set("Lobby.x", loc.getX());
		cfg.set("Lobby.y", loc.getY());
		cfg.set("Lobby.z", loc.getZ());
		cfg.set("Lobby.yaw", Double.valueOf(loc.getYaw()));
		cfg.set("Lobby.pitch", Double.valueOf(loc.getPitch()));
		// Setters leave loc untouched, so a new position reaches the cache only on the next
		// loadChache.
		saveCFG();
	}
	
	public static void setSpawnSpec(Location loc) {
		// Same keys as setLobby, under SpawnSpec.
		cfg.set("SpawnSpec.world", loc.getWorld().getName());
		cfg.set("SpawnSpec.x", loc.getX());
		cfg.set("SpawnSpec.y", loc.getY());
		cfg.set("SpawnSpec.z", loc.getZ());
		cfg.set("SpawnSpec.yaw", Double.valueOf(loc.getYaw()));
		cfg.set("SpawnSpec.pitch", Double.valueOf(loc.getPitch()));
		saveCFG();
	}
	
	public static void setSpawnRed(Location loc) {
		// Same keys as setLobby, under SpawnRed.
		cfg.set("SpawnRed.world", loc.getWorld().getName());
		cfg.set("SpawnRed.x", loc.getX());
		cfg.set("SpawnRed.y", loc.getY());
		cfg.set("SpawnRed.z", loc.getZ());
		cfg.set("SpawnRed.yaw", Double.valueOf(loc.getYaw()));
		cfg.set("SpawnRed.pitch", Double.valueOf(loc.getPitch()));
		saveCFG();
	}
	
	public static void setSpawnBlue(Location loc) {
		// Same keys as setLobby, under SpawnBlue.
		cfg.set("SpawnBlue.world", loc.getWorld().getName());
		cfg.set("SpawnBlue.x", loc.getX());
		cfg.set("SpawnBlue.y", loc.getY());
		cfg.set("SpawnBlue.z", loc.getZ());
		cfg.set("SpawnBlue.yaw", Double.valueOf(loc.getYaw()));
		cfg.set("SpawnBlue.pitch", Double.valueOf(loc.getPitch()));
		saveCFG();
	}
	
	public static Location getLobby() {
		// Bukkit.getWorld returns null for a world that is not loaded, and the Location then has a
		// null world.
		World world = Bukkit.getWorld(cfg.getString("Lobby.world"));
		double x = cfg.getDouble("Lobby.x");
		double y = cfg.getDouble("Lobby.y");
		double z = cfg.getDouble("Lobby.z");
		Location loc = new Location(world, x, y, z);
		loc.setYaw(cfg.getInt("Lobby.yaw"));
		loc.setPitch(cfg.getInt("Lobby.pitch"));
		return loc;
	}
	
	public static Location getSpawnRed() {
		// Same lookup as getLobby, under SpawnRed.
		World world = Bukkit.getWorld(cfg.getString("SpawnRed.world"));
		double x = cfg.getDouble("SpawnRed.x");
		double y = cfg.getDouble("SpawnRed.y");
		double z = cfg.getDouble("SpawnRed.z");
		Location loc = new Location(world, x, y, z);
		loc.setYaw(cfg.getInt("SpawnRed.yaw"));
		loc.setPitch(cfg.getInt("SpawnRed.pitch"));
		return loc;
	}
	
	public static Location getSpawnBlue() {
		// Same lookup as getLobby, under SpawnBlue.
		World world = Bukkit.getWorld(cfg.getString("SpawnBlue.world"));
		double x = cfg.getDouble("SpawnBlue.x");
		double y = cfg.getDouble("SpawnBlue.y");
		double z = cfg.getDouble("SpawnBlue.z");
		Location loc = new Location(world, x, y, z);
		loc.setYaw(cfg.getInt("SpawnBlue.yaw"));
		loc.setPitch(cfg.getInt("SpawnBlue.pitch"));
		return loc;
	}
	
	public static Location getSpawnSpec() {
		// Same lookup as getLobby, under SpawnSpec.
		World world = Bukkit.getWorld(cfg.getString("SpawnSpec.world"));
		double x = cfg.getDouble("SpawnSpec.x");
		double y = cfg.getDouble("SpawnSpec.y");
		double z = cfg.getDouble("SpawnSpec.z");
		Location loc = new Location(world, x, y, z);
		loc.setYaw(cfg.getInt("SpawnSpec.yaw"));
		loc.setPitch(cfg.getInt("SpawnSpec.pitch"));
		return loc;
	}
	

}
