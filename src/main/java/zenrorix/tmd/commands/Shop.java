/*
 * Sells food, potions and bow gear for experience levels through a nine-slot menu that the command
 * opens. The click handler identifies the menu by its title and the bought item by its display
 * name, so those strings must match the ones passed to LoreItem. Each price is written twice, once
 * in the lore and once in the level check. Each sold stack is built fresh with API.Item rather
 * than taken from the menu.
 */
package zenrorix.tmd.commands;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import zenrorix.tdm.api.API;
import zenrorix.tdm.main.Main;

public class Shop implements CommandExecutor, Listener {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lable, String[] args) {
		
		if(sender instanceof Player) {
			
			Player p = (Player) sender;
			
			// Slots 2 and 5 stay empty as gaps between the food, the potions and the bow gear.
			Inventory inv = Bukkit.createInventory(null, 9, "§6Shop");
			
			inv.setItem(0, API.LoreItem(Material.BREAD, 0, 3, "§e3x §7Brot", "§e2 Level"));
			inv.setItem(1, API.LoreItem(Material.COOKED_BEEF, 0, 3, "§e3x §7Fleisch", "§e4 Level"));
			// The potion data value here matches the one given on purchase, so the player receives
			// the same potion that the menu shows.
			inv.setItem(3, API.LoreItem(Material.POTION, 8261, 1, "§e1x §7Heilung 1", "§e7 Level"));
			inv.setItem(4, API.LoreItem(Material.POTION, 8229, 1, "§e1x §7Heilung 2", "§e9 Level"));
			inv.setItem(6, API.LoreItem(Material.FISHING_ROD, 0, 1, "§e1x §7Angel", "§e5 Level"));
			inv.setItem(7, API.LoreItem(Material.BOW, 0, 1, "§e1x §7Bogen", "§e6 Level"));
			inv.setItem(8, API.LoreItem(Material.ARROW, 0, 6, "§e6x §7Pfeile", "§e2 Level"));
			
			p.openInventory(inv);
			
		} else {
			
			sender.sendMessage(Main.Prefix + "§cDu musst ein Spieler sein!");
			
		}
		
		return true;
	}
	
	@EventHandler
	public void ShopInv(InventoryClickEvent e) {
		
		try {
			
			if(e.getInventory().getTitle().equals("§6Shop")) {
				
				// Cancelling first keeps the displayed items from being taken or moved, even if a
				// later line throws.
				e.setCancelled(true);
				
				Player p= (Player) e.getWhoClicked();
				
				// When the clicked slot has no item meta this throws, and the empty catch below
				// ends the handler with the click already cancelled.
				String name = e.getCurrentItem().getItemMeta().getDisplayName();
				
				// The names differ, so at most one of these separate ifs matches; a name that is
				// not listed buys nothing.
				if(name.equals("§e3x §7Brot")) {
					
					if(p.getLevel() >= 2) {
						
						// The purchase order is sound, then deduction, then the item. What does not
						// fit into a full inventory is dropped at the player's feet.
						p.playSound(p.getLocation(), Sound.CLICK, 1.0F, 2.0F);
						p.setLevel(p.getLevel()-2);
						give(p, API.Item(Material.BREAD, "", 3, 0));
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
						p.playSound(p.getLocation(), Sound.NOTE_BASS, 1.0F, 0.1F);
						
					}
					
				} if(name.equals("§e3x §7Fleisch")) {
					
					// For example, at level 5 the meat costs 4 and leaves level 1; at level 3 the
					// check fails and only the message and the low note follow.
					if(p.getLevel() >= 4) {
						
						p.playSound(p.getLocation(), Sound.CLICK, 1.0F, 2.0F);
						p.setLevel(p.getLevel()-4);
						give(p, API.Item(Material.COOKED_BEEF, "", 3, 0));
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
						p.playSound(p.getLocation(), Sound.NOTE_BASS, 1.0F, 0.1F);
						
					}
					
				} if(name.equals("§e1x §7Heilung 1")) {
					
					if(p.getLevel() >= 7) {
						
						p.playSound(p.getLocation(), Sound.CLICK, 1.0F, 2.0F);
						p.setLevel(p.getLevel()-7);
						give(p, API.Item(Material.POTION, "", 1, 8261));
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
						p.playSound(p.getLocation(), Sound.NOTE_BASS, 1.0F, 0.1F);
						
					}
					
				} if(name.equals("§e1x §7Heilung 2")) {
					
					if(p.getLevel() >= 9) {
						
						p.playSound(p.getLocation(), Sound.CLICK, 1.0F, 2.0F);
						p.setLevel(p.getLevel()-9);
						give(p, API.Item(Material.POTION, "", 1, 8229));
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
						p.playSound(p.getLocation(), Sound.NOTE_BASS, 1.0F, 0.1F);
						
					}
					
				} if(name.equals("§e1x §7Angel")) {
					
					if(p.getLevel() >= 5) {
						
						p.playSound(p.getLocation(), Sound.CLICK, 1.0F, 2.0F);
						p.setLevel(p.getLevel()-5);
						give(p, API.Item(Material.FISHING_ROD, "", 1, 0));
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
						p.playSound(p.getLocation(), Sound.NOTE_BASS, 1.0F, 0.1F);
						
					}
					
				} if(name.equals("§e1x §7Bogen")) {
					
					if(p.getLevel() >= 6) {
						
						p.playSound(p.getLocation(), Sound.CLICK, 1.0F, 2.0F);
						p.setLevel(p.getLevel()-6);
						give(p, API.Item(Material.BOW, "", 1, 0));
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
						p.playSound(p.getLocation(), Sound.NOTE_BASS, 1.0F, 0.1F);
						
					}
					
				} if(name.equals("§e6x §7Pfeile")) {
					
					if(p.getLevel() >= 2) {
						
						p.playSound(p.getLocation(), Sound.CLICK, 1.0F, 2.0F);
						p.setLevel(p.getLevel()-2);
						give(p, API.Item(Material.ARROW, "", 6, 0));
						
					} else {
						
						p.sendMessage(Main.Prefix + "§cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
						p.playSound(p.getLocation(), Sound.NOTE_BASS, 1.0F, 0.1F);
						
					}
					
				}
				
			}
			
		} catch (Exception ex) {
			
		}
		
	}
	
	/**
	 * Hands an item to the player and drops whatever does not fit at the player's location.
	 */
	private static void give(Player p, ItemStack item) {
		// addItem returns the leftover stacks, which is empty when everything fits. With 6 arrows
		// and an inventory that is full except for a stack of 62 arrows, 2 go in and a stack of 4
		// is dropped.
		for(ItemStack rest : p.getInventory().addItem(item).values()) {
			p.getWorld().dropItem(p.getLocation(), rest);
		}
	}

}
