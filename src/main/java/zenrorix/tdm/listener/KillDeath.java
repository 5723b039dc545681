/*
 * Turns a death into an instant respawn: inventory and level are kept, and the player is healed,
 * stopped, re-equipped through API.setMainEquip and teleported to their own team's spawn. When a
 * player killer exists, the killer gets a golden apple and one level, and the kill counts for the
 * killer's team in the static counters. The counter reaching 50 puts everyone into spectator mode,
 * shows the winner and starts EventTimer.GameOverTimer.
 */
package zenrorix.tdm.listener;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

import zenrorix.tdm.api.API;
import zenrorix.tdm.api.EventTimer;
import zenrorix.tdm.api.Locations;
import zenrorix.tdm.main.Main;

public class KillDeath implements Listener {

	/**
	 * Kills scored by each team, static so every instance shares them; red counts blue deaths and
	 * blue counts red deaths.
	 */
	public static int blue = 0;
	public static int red = 0;

	@EventHandler
	public void KillDeathListener(PlayerDeathEvent e) {

		e.setKeepLevel(true);
		e.setKeepInventory(true);

		Player p = e.getEntity(), k;
		p.setVelocity(new Vector(0, 0, 0));
		p.setHealth(20);
		p.setFoodLevel(26);
		p.removePotionEffect(PotionEffectType.ABSORPTION);
		p.removePotionEffect(PotionEffectType.REGENERATION);
		p.getWorld().playEffect(p.getLocation(), Effect.MOBSPAWNER_FLAMES, 10);
		API.setMainEquip(p);

		// Wenn es schon ein Killer war.
		if (p.getKiller() != null) {
			k = p.getKiller();
			k.playSound(k.getLocation(), Sound.NOTE_PLING, 1F, 2F);
			k.getInventory().addItem(API.Item(Material.GOLDEN_APPLE, "", 1, 0));
			k.setLevel(k.getLevel() + 1);
			// Wenn der Tote im Blauen Team ist.
			if (Main.blue.contains(p)) {
				e.setDeathMessage(
						Main.Prefix + "§1" + p.getName() + " §7wurde von §4" + k.getName() + " §7getötet.");

				p.teleport(Locations.loc.get("SpawnBlue"));
				p.sendMessage(Main.Prefix + "§cDu wurdest von §4" + k.getName() + " §cgetötet!");
				k.sendMessage(Main.Prefix + "§aDu hast §1" + p.getName() + " §agetötet!");

				red++;
				// The == test fires the win once, on the kill that moves the counter from 49 to
				// 50, and the scoreboards below are still refreshed after it.
				if (red == 50) {
					for (Player all : Bukkit.getOnlinePlayers()) {
						all.setGameMode(GameMode.SPECTATOR);
						all.sendTitle("§4Team Rot", "§7hat gewonnen!");
						all.playSound(all.getLocation(), Sound.WITHER_DEATH, 1F, 2F);
					}
					EventTimer.GameOverTimer();
				}

				for (Player all : Bukkit.getOnlinePlayers()) {
					API.updateIngame(all);
				}
				return;
			}
			// A dead player in neither team skips both branches, so no death message is set, there
			// is no teleport and no score changes.
			if (Main.red.contains(p)) {
				e.setDeathMessage(
						Main.Prefix + "§4" + p.getName() + " §7wurde von §1" + k.getName() + " §7getötet.");

				p.teleport(Locations.loc.get("SpawnRed"));

				p.sendMessage(Main.Prefix + "§cDu wurdest von §1" + k.getName() + " §cgetötet!");

				k.sendMessage(Main.Prefix + "§aDu hast §4" + p.getName() + " §agetötet!");

				blue++;
				if (blue == 50) {
					for (Player all : Bukkit.getOnlinePlayers()) {
						all.setGameMode(GameMode.SPECTATOR);
						all.sendTitle("§1Team Blau", "§7hat gewonnen!");
						all.playSound(all.getLocation(), Sound.WITHER_DEATH, 1F, 2F);
					}
					EventTimer.GameOverTimer();
				}

				for (Player all : Bukkit.getOnlinePlayers()) {
					API.updateIngame(all);
				}
				return;
			}
		} else {
			e.setDeathMessage(Main.Prefix + "§1" + p.getName() + " §7ist gestorben.");

			p.sendMessage(Main.Prefix + "§cDu bist gestorben!");

			// Without a killer no score changes; anyone not in Main.red, players in no team
			// included, is sent to the blue spawn.
			if (Main.red.contains(p)) {
				p.teleport(Locations.loc.get("SpawnRed"));
			} else {
				p.teleport(Locations.loc.get("SpawnBlue"));
			}
		}

	}
}
