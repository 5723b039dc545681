/*
 * Opens a nine-slot team menu when a player uses an item named "§6Team-Selector", and puts the
 * player into the blue or red list on Main when they click the matching wool in that menu. The two
 * handlers are linked only by the shared title string. Both read and change the static team lists
 * on Main, and the click handler also enforces the limit of ten per team.
 */
package zenrorix.tdm.listener;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import zenrorix.tdm.api.API;
import zenrorix.tdm.main.Main;

public class TeamSelector implements Listener {

	@EventHandler
	public void TeamItem(PlayerInteractEvent e) {

		ItemStack item = e.getItem();

		try {
			if (item.hasItemMeta() && item.getItemMeta().getDisplayName().equals("§6Team-Selector")) {

				// Cancelling stops the held item's normal use, so only the menu opens.
				e.setCancelled(true);
				Player p = e.getPlayer();

				Inventory inv = Bukkit.createInventory(null, 9, "§6Team-Selector");

				// Team sizes are read once when the menu opens, so the lore does not update if
				// others join while it is open.
				inv.setItem(2, API.LoreItem(Material.WOOL, 11, 1, "§1Blau",
						"§7In diesem Team sind bereits §e" + Main.blue.size() + " §7Spieler."));
				inv.setItem(6, API.LoreItem(Material.WOOL, 14, 1, "§4Rot",
						"§7In diesem Team sind bereits §e" + Main.red.size() + " §7Spieler."));

				p.openInventory(inv);

			}
		} catch (Exception ex) {

		}

	}

	@EventHandler
	public void TeamInv(InventoryClickEvent e) {

		// The menu is recognised only by its title, which must stay the same as the title given to
		// createInventory above.
		if (e.getInventory().getTitle().equals("§6Team-Selector")) {
			Player p = (Player) e.getWhoClicked();

			// Empty slots, clicks outside the window and items without a name choose no team.
			if (e.getCurrentItem() == null || !e.getCurrentItem().hasItemMeta()
					|| !e.getCurrentItem().getItemMeta().hasDisplayName()) {
				return;
			}

			if (e.getCurrentItem().getItemMeta().getDisplayName().equals("§1Blau")) {

				// Both lists are checked, so a player can be in at most one team through this menu
				// and cannot switch once chosen.
				if (Main.blue.contains(p) || Main.red.contains(p)) {

					p.sendMessage(Main.Prefix + "§cDu bist bereits in diesem oder einem anderen Team!");
					p.closeInventory();
					
				} else {
					
					// Joining is refused once the list holds ten; with nine members the tenth
					// player still gets in.
					if (Main.blue.size() != 10) {
						
						Main.blue.add(p);
						p.sendMessage(Main.Prefix + "§aDu bist jetzt in Team §1Blau§a.");
						p.playSound(p.getLocation(), Sound.HORSE_ARMOR, 1.0F, 1.0F);
						p.closeInventory();
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDieses Team ist bereits voll!");
						p.closeInventory();
					}

				}

			} else if (e.getCurrentItem().getItemMeta().getDisplayName().equals("§4Rot")) {

				if (Main.red.contains(p) || Main.blue.contains(p)) {

					p.sendMessage(Main.Prefix + "§cDu bist bereits in diesem oder einem anderen Team!");
					p.closeInventory();

				} else {

					if (Main.red.size() != 10) {

						Main.red.add(p);
						p.sendMessage(Main.Prefix + "§aDu bist jetzt in Team §4Rot§a.");
						p.playSound(p.getLocation(), Sound.HORSE_ARMOR, 1.0F, 1.0F);
						p.closeInventory();

					} else {

						p.sendMessage(Main.Prefix + "§cDieses Team ist bereits voll!");
						p.closeInventory();
					}
				}
			}
		}
	}

}
