/*
 * Blocks player actions on the map through Bukkit event handlers, with two sets from Main deciding
 * who is exempt or restricted. Players in Main.buildmode may drop items, break and place blocks,
 * break hangings, hit armor stands and item frames, use item frames and edit armor stands. Players
 * in Main.lobby take no damage, cannot click in inventories and lose no food. Physical
 * interactions, punching a block with fire on top and clicking the listed blocks are cancelled for
 * everyone. Handlers only ever cancel, so when several see the same PlayerInteractEvent, any one
 * of them blocks it.
 */
package zenrorix.tdm.listener;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

import zenrorix.tdm.main.Main;

public class CancleEvents implements Listener {

	@EventHandler
	public void AntiItemDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		
		// Only players added to Main.buildmode elsewhere escape the cancel; everyone else, in the
		// lobby or in a game, keeps the item.
		if(!Main.buildmode.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void AntiLobbyPvp(EntityDamageEvent e) {
		Entity en = e.getEntity();
		if(en instanceof Player) {
			Player p = (Player) en;
			// Covers every damage cause, not only hits from players, so lobby players are also
			// shielded from falls, fire and the like.
			if(Main.lobby.contains(p)) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void AntiInventoryClick(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		if(Main.lobby.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void AntiBlockDestory(BlockBreakEvent e) {
		Player p = e.getPlayer();
		if(!Main.buildmode.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void AntiBlockPlace(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		if(!Main.buildmode.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void AntiCropDropJump(PlayerInteractEvent e) {
		// PHYSICAL covers stepping actions such as trampling farmland or triggering pressure
		// plates, and all of them are cancelled for every player, build mode included.
		if(e.getAction() == Action.PHYSICAL) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void AntiHunger(FoodLevelChangeEvent e) {
		Player p = (Player) e.getEntity();
		if(Main.lobby.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void AntiEntityDestory(HangingBreakByEntityEvent e) {
		Hanging entity = e.getEntity();
		Entity p = e.getRemover();
		// The remover may be any entity, and only a player in Main.buildmode passes, so a
		// non-player remover is always blocked for paintings and item frames; other hanging types
		// are left alone.
		if(!Main.buildmode.contains(p)) {
			if(entity instanceof Painting) {
				e.setCancelled(true);
			}
			if(entity instanceof ItemFrame) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void AntiEntityDamage(EntityDamageByEntityEvent  e) {
		Entity en = e.getEntity();
		Entity p = e.getDamager();
		// The damager is checked, not the victim: a player outside build mode punching an item
		// frame is cancelled, while the same hit on another player passes through this handler.
		if(!Main.buildmode.contains(p)) {
			if(en instanceof ArmorStand) {
				e.setCancelled(true);
			}
			if(en instanceof ItemFrame) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void AntiEntityInteract(PlayerInteractEntityEvent e) {
		Entity en = e.getRightClicked();
		Player p = e.getPlayer();
		if(!Main.buildmode.contains(p)) {
			if(en instanceof ItemFrame) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void AntiFireRemove(PlayerInteractEvent e) {
		// For LEFT_CLICK_BLOCK a clicked block is present, and the block one above it is tested,
		// so clicking a block that has fire on top is cancelled and the fire stays.
		if(e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
			Location loc = e.getClickedBlock().getLocation();
			loc.add(0, 1, 0);
			if(loc.getBlock().getType().equals(Material.FIRE)) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void AntiArmorStandManipulate(PlayerArmorStandManipulateEvent e) {
		Player p = e.getPlayer();
		if(!Main.buildmode.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void AntiInteract(PlayerInteractEvent e) {
		// Both right and left clicks on blocks arrive here, while air clicks have no block; each
		// listed type cancels for every player regardless of build mode, so builders cannot use
		// these blocks either.
		if(e.getClickedBlock() != null) {
			Block b = e.getClickedBlock();
			if(b.getType() == Material.CHEST) 					{ e.setCancelled(true); }
			if(b.getType() == Material.TRAPPED_CHEST)			{ e.setCancelled(true); }
			if(b.getType() == Material.ANVIL) 					{ e.setCancelled(true); }
			if(b.getType() == Material.WORKBENCH) 				{ e.setCancelled(true); }	
			if(b.getType() == Material.FURNACE) 				{ e.setCancelled(true); }
			if(b.getType() == Material.SPRUCE_FENCE_GATE)		{ e.setCancelled(true); }
			if(b.getType() == Material.JUNGLE_FENCE_GATE)		{ e.setCancelled(true); }
			if(b.getType() == Material.DARK_OAK_FENCE_GATE)		{ e.setCancelled(true); }
			if(b.getType() == Material.BIRCH_FENCE_GATE)		{ e.setCancelled(true); }	
			if(b.getType() == Material.ACACIA_FENCE_GATE)		{ e.setCancelled(true); }
			if(b.getType() == Material.TRAP_DOOR)				{ e.setCancelled(true); }
			if(b.getType() == Material.ACACIA_DOOR)				{ e.setCancelled(true); }
			if(b.getType() == Material.BIRCH_DOOR)				{ e.setCancelled(true); }
			if(b.getType() == Material.DARK_OAK_DOOR)			{ e.setCancelled(true); }
			if(b.getType() == Material.JUNGLE_DOOR)				{ e.setCancelled(true); }
			if(b.getType() == Material.SPRUCE_DOOR) 			{ e.setCancelled(true); }
			if(b.getType() == Material.WOODEN_DOOR) 			{ e.setCancelled(true); }
			if(b.getType() == Material.NOTE_BLOCK) 				{ e.setCancelled(true); }
			if(b.getType() == Material.DROPPER) 				{ e.setCancelled(true); }
			if(b.getType() == Material.HOPPER) 					{ e.setCancelled(true); }
			if(b.getType() == Material.DISPENSER) 				{ e.setCancelled(true); }
			if(b.getType() == Material.LEVER) 					{ e.setCancelled(true); }
			if(b.getType() == Material.STONE_BUTTON) 			{ e.setCancelled(true); }
			if(b.getType() == Material.WOOD_BUTTON) 			{ e.setCancelled(true); }
			if(b.getType() == Material.ENCHANTMENT_TABLE)		{ e.setCancelled(true); }
			if(b.getType() == Material.ENDER_CHEST)				{ e.setCancelled(true); }	
			if(b.getType() == Material.DAYLIGHT_DETECTOR) 		{ e.setCancelled(true); }
			if(b.getType() == Material.BED_BLOCK)				{ e.setCancelled(true); }	
		}
	}
	
}
