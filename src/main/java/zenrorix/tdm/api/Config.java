/*
 * Reads and writes plugins/TDM/Config.yml, which is loaded once when the class is first used.
 * setConfigDefaults adds the title and map name only where they are missing, then saves.
 */
package zenrorix.tdm.api;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {
	
	private static File file = new File("plugins/TDM", "Config.yml");
	private static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
	private static void saveCFG(){
		try{
			cfg.save(file);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void setConfigDefaults() {
		cfg.options().copyDefaults(true);
		cfg.addDefault("Scoreboard.Title", "   &c&lTeamDeathMatch   ");
		cfg.addDefault("Scoreboard.MapName", "DeinMapName");
		saveCFG();
	}
	
	public static String getScoreboardTitle() {
		// & becomes § so colour codes in the title apply; the map name gets no such change.
		return cfg.getString("Scoreboard.Title").replace("&", "§");
	}
	
	public static String getMapName() {
		return cfg.getString("Scoreboard.MapName");
	}

}
