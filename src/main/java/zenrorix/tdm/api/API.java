/*
 * Static helpers for the TDM game build named, enchanted or lored items, send action-bar text
 * through a raw CraftBukkit 1.8 chat packet, give the starting kit and build sidebar scoreboards.
 * setIngameScoreboard gives every online player one shared board and splits them into two teams by
 * Main.blue. updateIngame later rewrites the kill lines on that board from KillDeath.blue and
 * KillDeath.red.
 */
package zenrorix.tdm.api;

import java.util.ArrayList;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

import zenrorix.tdm.listener.KillDeath;
import zenrorix.tdm.main.Main;

public class API {
	
	// Items
	
	public static ItemStack Item(Material Material, String Name, int Anzahl, int ID) {
		// ID is cast to short and becomes the stack's data value. The name is set on a copy of the
		// meta, so it only applies once setItemMeta writes it back.
		ItemStack item = new ItemStack(Material, Anzahl, (short) ID);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Name);
		item.setItemMeta(meta);
		return item;
	}
	
	public static ItemStack EnchantItem (Material Material, String Name, int Anzahl, int ID, Enchantment Enchantment) {
		ItemStack item = new ItemStack(Material, Anzahl, (short) ID);
		ItemMeta meta = item.getItemMeta();
		// Every enchantment goes on at level 1, and the true flag lets addEnchant ignore the
		// enchantment's normal level limits.
		meta.addEnchant(Enchantment, 1, true);
		meta.setDisplayName(Name);
		item.setItemMeta(meta);
		return item;
	}
	
	/**
	 * Unlike Item, ID comes before Anzahl here. The lore always has exactly one line, LoreLine.
	 */
	public static ItemStack LoreItem(Material Material, int ID, int Anzahl, String Name, String LoreLine) {
		  ItemStack item = new ItemStack(Material, Anzahl, (short) ID);
		  ItemMeta meta = item.getItemMeta();
		  meta.setDisplayName(Name);
		  ArrayList<String> Lore = new ArrayList<String>();
		  Lore.add(LoreLine);
		  meta.setLore(Lore);
		  item.setItemMeta(meta);
		  return item;
		 }
	
	
	// ActionBar
	
	public static void sendActionBar(Player p, String msg){
		// The message becomes the text of a JSON chat component, and § colour codes in it pass
		// through unchanged.
		IChatBaseComponent icbc = IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + msg + "\"}");
		// Chat position byte 2 shows the text above the hotbar instead of in the chat window. The
		// cast to CraftPlayer requires the CraftBukkit v1_8_R3 server.
		PacketPlayOutChat bar = new PacketPlayOutChat(icbc, (byte)2);
		((CraftPlayer) p).getHandle().playerConnection.sendPacket(bar);
	}
	
	// Spieler Equip
	
	public static void setMainEquip(Player p) {
		// The main slots and the armour are both reset before the kit goes on. Slots 0, 1 and 8
		// are the first, second and last hotbar slots.
		p.getInventory().clear();
		p.getInventory().setArmorContents(null);
		p.getInventory().setItem(0, EnchantItem(Material.IRON_SWORD, "", 1, 0, Enchantment.DAMAGE_ALL));
		p.getInventory().setItem(1, Item(Material.GOLDEN_APPLE, "", 3, 0));
		p.getInventory().setItem(8, Item(Material.BREAD, "", 3, 0));
		p.getInventory().setChestplate(EnchantItem(Material.DIAMOND_CHESTPLATE, "", 1, 0, Enchantment.PROTECTION_ENVIRONMENTAL));
		p.getInventory().setBoots(EnchantItem(Material.CHAINMAIL_BOOTS, "", 1, 0, Enchantment.PROTECTION_FALL));
		p.getInventory().setHelmet(EnchantItem(Material.GOLD_HELMET, "", 1, 0, Enchantment.PROTECTION_PROJECTILE));
		p.getInventory().setLeggings(EnchantItem(Material.IRON_LEGGINGS, "", 1, 0, Enchantment.PROTECTION_ENVIRONMENTAL));
	}
	
	// Scoreboard
	
	public static void setLobbyScoreboard(Player p) {
		// Each call builds a fresh board for one player, so the player count on it is a snapshot
		// taken now.
		Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();
		Objective obj = sb.registerNewObjective("aaa", "dummy");
		obj.setDisplaySlot(DisplaySlot.SIDEBAR);
		obj.setDisplayName(Config.getScoreboardTitle());
		// The sidebar sorts entries by descending score, so 99 down to 90 fixes the top-to-bottom
		// order. The blank lines use different colour codes because each entry text must be
		// unique.
		obj.getScore("§f").setScore(99);
		obj.getScore("§lStatus:").setScore(98);
		obj.getScore("§7» §aLobby").setScore(97);
		obj.getScore("§r").setScore(96);
		obj.getScore("§lMap:").setScore(95);
		obj.getScore("§7» §e" + Config.getMapName()).setScore(94);
		obj.getScore("§c").setScore(93);
		obj.getScore("§lSpieler:").setScore(92);
		obj.getScore("§7» §3" + Bukkit.getOnlinePlayers().size()).setScore(91);
		obj.getScore("§4").setScore(90);
		p.setScoreboard(sb);
	}
	
	public static void setIngameScoreboard() {
		Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();
		Objective obj = sb.registerNewObjective("aaa", "dummy");
		obj.setDisplaySlot(DisplaySlot.SIDEBAR);
		obj.setDisplayName(Config.getScoreboardTitle());
		obj.getScore("§f").setScore(99);
		obj.getScore("§lStatus:").setScore(98);
		obj.getScore("§7» §aIngame").setScore(97);
		obj.getScore("§r").setScore(96);
		obj.getScore("§lMap:").setScore(95);
		obj.getScore("§7» §e" + Config.getMapName()).setScore(94);
		obj.getScore("§6").setScore(93);
		obj.getScore("§lKills:").setScore(92);
		// The kill lines use the team kill counts as their scores. For example, Blau 3 and Rot 5
		// puts Rot above Blau, and §m at -1 stays below both.
		obj.getScore("§7» §1Blau").setScore(KillDeath.blue);
		obj.getScore("§7» §4Rot").setScore(KillDeath.red);
		obj.getScore("§m").setScore(-1);
		sb.registerNewTeam("00Blau");
		sb.registerNewTeam("01Rot");
		sb.getTeam("00Blau").setPrefix("§1▉ §8● §7");
		sb.getTeam("00Blau").setAllowFriendlyFire(false);
		sb.getTeam("01Rot").setPrefix("§4▉ §8● §7");
		sb.getTeam("01Rot").setAllowFriendlyFire(false);
		// A player not in Main.blue goes into 01Rot, even one in neither team list. The team
		// prefix is also copied into that player's display name.
		for(Player all : Bukkit.getOnlinePlayers()) {
			if(Main.blue.contains(all)) {
				sb.getTeam("00Blau").addPlayer(all);
				all.setDisplayName(sb.getTeam("00Blau").getPrefix() + all.getName());
			} else {
				sb.getTeam("01Rot").addPlayer(all);
				all.setDisplayName(sb.getTeam("01Rot").getPrefix() + all.getName());
			}
		}
		for(Player pl : Bukkit.getOnlinePlayers()) {
			pl.setScoreboard(sb);
		}
	}
	
	public static void updateIngame(Player p) {
		// This needs the player's board to have objective aaa, normally the shared board from
		// setIngameScoreboard. Since that board is shared, one call refreshes the kill lines for
		// everyone.
		Objective obj = p.getScoreboard().getObjective("aaa");
		obj.getScore("§7» §1Blau").setScore(KillDeath.blue);
		obj.getScore("§7» §4Rot").setScore(KillDeath.red);
	}

}
