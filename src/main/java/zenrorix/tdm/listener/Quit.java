/*
 * Cleans up after a leaving player, going by the first entry of Main.gamestate. In the lobby state
 * it announces the new count, drops the player from both teams and cancels the countdown once one
 * player remains. In the ingame state it removes the player from their team, and if that team is
 * now empty it declares the other team the winner and starts EventTimer.GameOverTimer.
 */
package zenrorix.tdm.listener;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import zenrorix.tdm.api.EventTimer;
import zenrorix.tdm.main.Main;

public class Quit implements Listener {

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {

		Player p = e.getPlayer();
		// The leaving player is still counted during the quit event, hence the minus one; for
		// example, two players online before the quit gives 1, which stops the countdown below.
		int players = Bukkit.getOnlinePlayers().size() - 1;
		if (Main.gamestate.get(0).equals("lobby")) {
			e.setQuitMessage("§e" + p.getName() + " §7hat das Spiel §cverlassen§7." + " §8[§e" + players + "§8/§e"
					+ Bukkit.getMaxPlayers() + "§8]");

			if (Main.red.contains(p)) {
				Main.red.remove(p);
			}
			if (Main.blue.contains(p)) {
				Main.blue.remove(p);
			}

			if (players == 1) {
				EventTimer.stopLobbyTimer();
				for (Player all : Bukkit.getOnlinePlayers()) {
					all.sendMessage(Main.Prefix
							+ "§cEs sind nicht genügend Spieler online! Der Countdown wurde abgebrochen!");
				}
			}
		}

		if (Main.gamestate.get(0).equals("ingame")) {

			if (Main.red.contains(p)) {
				Main.red.remove(p);
				// Removal comes first so the size shown is what is left; when the last red player
				// quits, the size drops to 0 and the win goes to blue.
				if (Main.red.size() != 0) {
					for (Player all : Bukkit.getOnlinePlayers()) {
						all.sendMessage(Main.Prefix + "§7Team §4Rot §7hat noch §e" + Main.red.size() + " §7Spieler.");
					}
				} else {
					for (Player all : Bukkit.getOnlinePlayers()) {
						all.setGameMode(GameMode.SPECTATOR);
						all.sendTitle("§1Team Blau", "§7hat gewonnen!");
						all.playSound(all.getLocation(), Sound.WITHER_DEATH, 1F, 2F);
					}
					EventTimer.GameOverTimer();
				}
			}
			if (Main.blue.contains(p)) {
				Main.blue.remove(p);
				if (Main.blue.size() != 0) {
					for (Player all : Bukkit.getOnlinePlayers()) {
						all.sendMessage(Main.Prefix + "§7Team §1Blau §7hat noch §e" + Main.blue.size() + " §7Spieler.");
					}
				} else {
					for (Player all : Bukkit.getOnlinePlayers()) {
						all.setGameMode(GameMode.SPECTATOR);
						all.sendTitle("§4Team Rot", "§7hat gewonnen!");
						all.playSound(all.getLocation(), Sound.WITHER_DEATH, 1F, 2F);
					}
					EventTimer.GameOverTimer();
				}
			}

		}

	}
}
