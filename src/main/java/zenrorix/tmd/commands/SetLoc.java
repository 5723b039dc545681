/*
 * Lets a player with tdm.admin store their current position through Locations as the lobby, the
 * spectator spawn or a team spawn, chosen by the single argument.
 */
package zenrorix.tmd.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import zenrorix.tdm.api.Locations;
import zenrorix.tdm.main.Main;

public class SetLoc implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args) {
		
		if(sender instanceof Player) {
			
			Player p = (Player) sender;
			
			if(p.hasPermission("tdm.admin")) {
				
				// Zero arguments, or two or more, fall through to the usage message.
				if(args.length == 1) {
					
					// The four checks are separate ifs matched case-insensitively. The names
					// differ, so at most one runs, and an argument that matches none, such as
					// "spawn", gets no reply at all.
					if(args[0].equalsIgnoreCase("lobby")) {
						
						Locations.setLobby(p.getLocation());
						p.sendMessage(Main.Prefix + "§aDu hast die §eLobby §aerfolgreich gesetzt.");
						
					} if(args[0].equalsIgnoreCase("spawnspec")) {
						
						Locations.setSpawnSpec(p.getLocation());
						p.sendMessage(Main.Prefix + "§aDu hast den §eSpectator-Spawn §aerfolgreich gesetzt.");
						
					} if(args[0].equalsIgnoreCase("spawnred")) {
						
						Locations.setSpawnRed(p.getLocation());
						p.sendMessage(Main.Prefix + "§aDu hast den §eSpawn-Rot §aerfolgreich gesetzt.");
						
					} if(args[0].equalsIgnoreCase("spawnblue")) {
						
						Locations.setSpawnBlue(p.getLocation());
						p.sendMessage(Main.Prefix + "§aDu hast den §eSpawn-Blau §aerfolgreich gesetzt.");
						
					}
					
				} else {
					
					p.sendMessage(Main.Prefix + "§c/setloc (lobby/spawnspec/spawnred/spawnblue)");
					
				}
				
			} else {
				
				p.sendMessage(Main.Prefix + "§cKeine Rechte!");
				
			}
			
		} else {
			
			sender.sendMessage(Main.Prefix + "§cDu musst ein Spieler sein!");
			
		}
		
		return true;
	}

}
