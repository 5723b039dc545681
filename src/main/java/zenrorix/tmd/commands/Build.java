/*
 * Toggles membership of the shared Main.buildmode list for players who hold tdm.admin, and refuses
 * senders that are not players.
 */
package zenrorix.tmd.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import zenrorix.tdm.main.Main;

public class Build implements CommandExecutor{

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args) {
		
		if(sender instanceof Player) {
			
			Player p = (Player) sender;
			
			if(p.hasPermission("tdm.admin")) {
				
				// Running the command twice returns the player to the state they started in.
				if(!Main.buildmode.contains(p)) {
					
					Main.buildmode.add(p);
					p.sendMessage(Main.Prefix + "§aBuild-Modus aktiviert.");
					
				} else {
					
					Main.buildmode.remove(p);
					p.sendMessage(Main.Prefix + "§cBuild-Modus deaktiviert.");
					
				}
				
			} else {
				
				p.sendMessage(Main.Prefix + "§cKeine Rechte!");
				
			}
			
		} else {
			
			sender.sendMessage(Main.Prefix + "§cDu musst ein Spieler sein!");
			
		}
		
		// Returning true in every case means the host never prints the command's usage line.
		return true;
	}

}
