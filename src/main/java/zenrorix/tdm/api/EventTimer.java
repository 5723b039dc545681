/*
 * Runs the round's two countdowns as Bukkit repeating tasks, each firing every 20 ticks from the
 * first tick. The lobby countdown splits unassigned players into teams at 5 and starts the game at
 * 0. The game-over countdown ends by shutting the server down. Counters and task ids are static
 * fields shared by the tasks and stopLobbyTimer.
 */
package zenrorix.tdm.api;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

import zenrorix.tdm.main.Main;

public class EventTimer {
	
	public static int LobbyTimer = 60;
	static int LobbyTimerCD;
	static int GameOverTimer = 20;
	static int GameOverCD;
	static int ResetCD;
	
	public static ArrayList<Integer> rt = new ArrayList<Integer>();
	
	public static void LobbyTimer() {
		LobbyTimerCD = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getMain(), new Runnable() {
			public void run() {
				// After this zero branch, the LobbyTimer >= 1 test fails, so the cancelled task
				// does nothing more on this run.
				if(LobbyTimer == 0) {
					Bukkit.getScheduler().cancelTask(LobbyTimerCD);
					// This board reads Main.blue, so it relies on the team split done at 5
					// seconds.
					API.setIngameScoreboard();
					for(Player all : Bukkit.getOnlinePlayers()) {
						all.setLevel(0);
						all.playSound(all.getLocation(), Sound.LEVEL_UP, 1, 0.1F);
						API.setMainEquip(all);
						API.sendActionBar(all, "§cDas Spiel startet in §ejetzt§c.");
						Main.lobby.remove(all);
						Main.gamestate.clear();
						Main.gamestate.add("ingame");
						if(Main.red.contains(all)) {
							all.teleport(Locations.loc.get("SpawnRed"));
							all.sendTitle("§1", "§7Du bist in Team §4Rot§7.");
						}
						if(Main.blue.contains(all)) {
							all.teleport(Locations.loc.get("SpawnBlue"));
							all.sendTitle("§1", "§7Du bist in Team §1Blau§7.");
						}
					}
				}
				if(LobbyTimer == 5) {
					for(Player all : Bukkit.getOnlinePlayers()) {
						all.getInventory().clear();
						if(!(Main.red.contains(all)) && !(Main.blue.contains(all))) {
							// Blue gets the player when it is not larger than red. For example,
							// blue 2, red 3 and blue 3, red 3 both go to blue, while blue 4, red 3
							// goes to red.
							if(Main.blue.size() <= Main.red.size()) {
								Main.blue.add(all);
								all.sendMessage(Main.Prefix + "§aDu wurdest §eautomatisch §ain Team §1Blau §averschoben!");
							} else if(Main.red.size() <= Main.blue.size()) {
								Main.red.add(all);
								all.sendMessage(Main.Prefix + "§aDu wurdest §eautomatisch §ain Team §4Rot §averschoben!");
							} else {
								int random = new Random().nextInt(rt.size());
								Integer i = (Integer) rt.toArray()[random];
								if(i == 1) {
									Main.blue.add(all);
									all.sendMessage(Main.Prefix + "§aDu wurdest §eautomatisch §ain Team §1Blau §averschoben!");
								}
								if(i == 2) {
									Main.red.add(all);
									all.sendMessage(Main.Prefix + "§aDu wurdest §eautomatisch §ain Team §4Rot §averschoben!");
								}
							}
							all.playSound(all.getLocation(), Sound.ANVIL_USE, 1, 1);
						}
					}
				}
				// These checks come before the decrement. At 5 a run both splits the teams and
				// chimes, and the first run chimes for 60.
				if(LobbyTimer==60 || LobbyTimer == 45 || LobbyTimer == 30 || LobbyTimer == 15
						|| LobbyTimer == 10 || LobbyTimer == 5 || LobbyTimer == 4 || LobbyTimer == 3
						|| LobbyTimer == 2 || LobbyTimer == 1) {
					for(Player all : Bukkit.getOnlinePlayers()) {
						all.playSound(all.getLocation(), Sound.NOTE_BASS, 1, 2);
					}
				}
				if(LobbyTimer >= 1) {
					for(Player all : Bukkit.getOnlinePlayers()) {
						API.sendActionBar(all, "§cDas Spiel startet in §e" + LobbyTimer + " §cSekunden.");
					}
					// Decrementing after the action bar means the bar shows 60 down to 1. The zero
					// branch then runs on the next run.
					LobbyTimer--;
				} else {
					return;
				}
			}
		}, 0, 20);
			
	}
	
	public static void GameOverTimer() {
		GameOverCD = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getMain(), new Runnable() {
			public void run() {
				if(GameOverTimer == 0) {
					for(Player all : Bukkit.getOnlinePlayers()) {
						API.sendActionBar(all, "§cDer Server startet §ejetzt §cneu!");
					}
					Bukkit.getScheduler().cancelTask(GameOverCD);
					// The task is cancelled before shutdown, and nothing in this class resets
					// GameOverTimer.
					Bukkit.getServer().shutdown();
				}
				if(GameOverTimer == 20 || GameOverTimer == 15 || GameOverTimer == 10 || GameOverTimer == 5
						 || GameOverTimer == 4 || GameOverTimer == 3 || GameOverTimer == 2 || GameOverTimer == 1) {
					for(Player all : Bukkit.getOnlinePlayers()) {
						all.playSound(all.getLocation(), Sound.LAVA_POP, 1, 1);
					}
				}
				if(GameOverTimer >= 1) {
					for(Player all : Bukkit.getOnlinePlayers()) {
						API.sendActionBar(all, "§cDer Server startet §e" + GameOverTimer + " §cneu!");
					}
					GameOverTimer--;
				} else {
					return;
				}
			}
		}, 0, 20);
			
	}
	
	public static void stopLobbyTimer() {
		Bukkit.getScheduler().cancelTask(LobbyTimerCD);
		// Cancels the countdown and steps LobbyTimer back to 60. From 12, the first 48 passes
		// increment and the remaining passes do nothing.
		for(int in = 0; in < 60; in++) {
			if(LobbyTimer != 60) {
				LobbyTimer++;
			}
		}
	}

}
