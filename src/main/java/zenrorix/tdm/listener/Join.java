/*
 * Resets each joining player's inventory, armor, health, food, level and two potion effects, then
 * branches on the first entry of Main.gamestate. In the lobby state the player joins Main.lobby,
 * is sent to the stored lobby spot with a team-selector book, may start the lobby countdown and
 * has everyone's lobby scoreboard refreshed. In the ingame state the player becomes a spectator at
 * the spectator spawn with no join message.
 */
package zenrorix.tdm.listener;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.potion.PotionEffectType;

import zenrorix.tdm.api.API;
import zenrorix.tdm.api.EventTimer;
import zenrorix.tdm.api.Locations;
import zenrorix.tdm.main.Main;

public class Join implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();

		try {

			p.getInventory().clear();
			p.getInventory().setArmorContents(null);
			p.setFoodLevel(26);
			p.setHealth(20D);
			p.setLevel(0);
			p.removePotionEffect(PotionEffectType.ABSORPTION);
			p.removePotionEffect(PotionEffectType.REGENERATION);
			p.playSound(p.getLocation(), Sound.LEVEL_UP, 1F, 1F);

			if (Main.gamestate.get(0).equals("lobby")) {
				Main.lobby.add(p);
				e.setJoinMessage("§e" + p.getName() + " §7hat das Spiel §abetreten§7." + " §8[§e"
						+ Bukkit.getOnlinePlayers().size() + "§8/§e" + Bukkit.getMaxPlayers() + "§8]");

				if (!Locations.loc.isEmpty()) {
					p.teleport(Locations.loc.get("Lobby"));
					p.getInventory().setItem(4, API.Item(Material.BOOK, "§6Team-Selector", 1, 0));
				} else {
					p.sendMessage(Main.Prefix
							+ "§cEs gab einen Fehler! Die Lobby wurde noch nicht geetzt, kontaktiere bitte einen Admin.");
				}

				// The countdown starts only when exactly two players are online and
				// EventTimer.LobbyTimer still holds 60, so a third joiner, or a countdown already
				// under way, does not restart it.
				if (Bukkit.getOnlinePlayers().size() == 2) {
					if (EventTimer.LobbyTimer == 60) {
						EventTimer.LobbyTimer();
					}
				}

				for (Player all : Bukkit.getOnlinePlayers()) {
					API.setLobbyScoreboard(all);
					if (all != p) {
						all.playSound(all.getLocation(), Sound.PISTON_EXTEND, 1F, 2F);
					}
				}
			}

			if (Main.gamestate.get(0).equals("ingame")) {

				e.setJoinMessage(null);
				p.teleport(Locations.loc.get("SpawnSpec"));
				p.sendMessage(Main.Prefix + "§aDu bist nun Zuschauer.");
				p.setGameMode(GameMode.SPECTATOR);
			}

		} catch (NullPointerException e2) {

			// Any NullPointerException in the steps above reloads the location cache through
			// Locations.loadChache and kicks the player, so the next join runs against the
			// reloaded locations.
			Locations.loadChache();
			p.kickPlayer("§cEs gab einen Fehler!\n" + "Bitte versuche dich erneut mit dem Server zu verbinden!");

		}

	}
}
