/*
 * Cancels direct player-on-player damage when the victim stands within 10 blocks of their own
 * team's spawn, and tells the attacker with a message and a click sound.
 */
package zenrorix.tdm.listener;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import zenrorix.tdm.api.Locations;
import zenrorix.tdm.main.Main;

public class SpawnProtection implements Listener {

	@EventHandler
	public void AntiDamage(EntityDamageByEntityEvent e) {

		// Only a damager that is itself a Player counts, so damage from other entities is not
		// filtered here.
		if ((e.getEntity() instanceof Player) && (e.getDamager() instanceof Player)) {

			Player p = (Player) e.getEntity();
			Player d = (Player) e.getDamager();

			// The world test comes before the distance check, which throws for locations in
			// different worlds; with <= 10, a red player exactly 10 blocks from SpawnRed is still
			// shielded, while a blue player at that spot is not.
			if ((Locations.loc.containsKey("SpawnRed")) && (p.getWorld() == Locations.loc.get("SpawnRed").getWorld())
					&& (p.getLocation().distance(Locations.loc.get("SpawnRed")) <= 10) && (Main.red.contains(p))) {
				e.setCancelled(true);
				d.sendMessage(Main.Prefix + "§cIn der Spawn-Protection, kannst du keinen Schaden zufügen.");
				d.playSound(d.getLocation(), Sound.CLICK, 1F, 2F);

			}

			// A spawn not yet set, or in another world than the player, protects no one.
			if ((Locations.loc.containsKey("SpawnBlue")) && (p.getWorld() == Locations.loc.get("SpawnBlue").getWorld())
					&& (p.getLocation().distance(Locations.loc.get("SpawnBlue")) <= 10) && (Main.blue.contains(p))) {
				e.setCancelled(true);
				d.sendMessage(Main.Prefix + "§cIn der Spawn-Protection, kannst du keinen Schaden zufügen.");
				d.playSound(d.getLocation(), Sound.CLICK, 1F, 2F);

			}

		}

	}

}
