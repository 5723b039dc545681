package zenrorix.tdm;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import io.netty.buffer.Unpooled;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketDataSerializer;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_8_R3.scoreboard.CraftScoreboard;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.*;
import org.junit.jupiter.api.*;
import org.mockito.ArgumentCaptor;

import zenrorix.tdm.api.*;
import zenrorix.tdm.listener.*;
import zenrorix.tdm.main.Main;
import zenrorix.tmd.commands.*;

/**
 * The jobs of the plug-in, run through its listeners and command executors against a mocked host.
 */
class JobsTest {

	/**
	 * Live list handed out by the server mock, so adding or removing players here changes what
	 * getOnlinePlayers returns to the plug-in.
	 */
	static List<Player> online = new ArrayList<>();
	/**
	 * Static because Bukkit.setServer throws if a server is already set, so one mock must serve
	 * every test in the JVM.
	 */
	static Host server = mock(Host.class);
	static World world = mock(World.class);
	static PluginManager pm = mock(PluginManager.class);
	static {
		when(server.getPluginManager()).thenReturn(pm);
		// doReturn is used because the wildcard return type of getOnlinePlayers does not accept a
		// List<Player> through thenReturn.
		doReturn(online).when(server).getOnlinePlayers();
		when(server.getLogger()).thenReturn(Logger.getLogger("test"));
		Bukkit.setServer(server);
	}
	/** The host. Server also holds a legacy getOnlinePlayers returning an array, which a mock of it lacks or takes for this one. */
	static abstract class Host implements Server {
		@Override
		public abstract Collection<? extends Player> getOnlinePlayers();
	}

	/**
	 * Instance fields are rebuilt for every test, since JUnit creates a new instance per test
	 * method, so each test gets fresh players, console and task list.
	 */
	ConsoleCommandSender console = mock(ConsoleCommandSender.class);
	BukkitScheduler scheduler = mock(BukkitScheduler.class);
	List<Runnable> tasks = new ArrayList<>();
	Player alice = player("Alice"), bob = player("Bob"), carol = player("Carol");
	Location lobby = new Location(world, 0, 70, 0), spec = new Location(world, 0, 80, 0),
			spawnRed = new Location(world, 100, 64, 0), spawnBlue = new Location(world, -100, 64, 0);

	@BeforeEach
	void reset() throws Exception {
		// The server mock outlives each test; clearing its recorded calls keeps checks such as
		// verify(server).shutdown() limited to the current test while its stubbings stay in place.
		clearInvocations(server);
		online.clear();
		when(server.getMaxPlayers()).thenReturn(20);
		when(server.getConsoleSender()).thenReturn(console);
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		when(server.getWorld("world")).thenReturn(world);
		when(world.getName()).thenReturn("world");
		when(server.getScheduler()).thenReturn(scheduler);
		when(scheduler.scheduleSyncRepeatingTask(any(), any(Runnable.class), anyLong(), anyLong()))
				.thenAnswer(i -> { tasks.add(i.getArgument(1)); return tasks.size(); });
		// The CraftScoreboard constructor is not public, so it is opened by reflection to give
		// every getNewScoreboard call a real, working scoreboard.
		Constructor<CraftScoreboard> board = CraftScoreboard.class.getDeclaredConstructor(net.minecraft.server.v1_8_R3.Scoreboard.class);
		board.setAccessible(true);
		ScoreboardManager manager = mock(ScoreboardManager.class);
		when(manager.getNewScoreboard()).thenAnswer(i -> board.newInstance(new net.minecraft.server.v1_8_R3.Scoreboard()));
		when(server.getScoreboardManager()).thenReturn(manager);
		// Menus of nine slots opened by the plug-in become the array-backed inventories from
		// inventory, so their items can be read back after opening.
		when(server.createInventory(isNull(), eq(9), anyString())).thenAnswer(i -> inventory(i.getArgument(2)));
		// These lists are static in Main and would otherwise carry players and state from one test
		// into the next.
		for (List<?> list : Arrays.asList(Main.red, Main.blue, Main.buildmode, Main.lobby, Main.spectator, Main.gamestate))
			list.clear();
		// The game state is read as its first entry, so exactly one "lobby" entry starts each
		// test.
		Main.gamestate.add("lobby");
		Main.sc = console;
		// Kill counters and the lobby countdown are static too; 60 is the start value the
		// countdown tests count down from.
		KillDeath.red = KillDeath.blue = 0;
		EventTimer.LobbyTimer = 60;
		// The private static configuration in Locations is swapped for a fresh, empty one so no
		// test sees locations saved by another.
		Field cfg = Locations.class.getDeclaredField("cfg");
		cfg.setAccessible(true);
		cfg.set(null, new YamlConfiguration());
		Locations.loc.clear();
		Locations.loc.put("Lobby", lobby);
		Locations.loc.put("SpawnSpec", spec);
		Locations.loc.put("SpawnRed", spawnRed);
		Locations.loc.put("SpawnBlue", spawnBlue);
		// Loads the default settings the scoreboard title and map name assertions rely on.
		Config.setConfigDefaults();
	}

	/**
	 * CraftPlayer is mocked so code that casts to it can reach getHandle().playerConnection, where
	 * sent packets are recorded for bars.
	 */
	static Player player(String name) {
		CraftPlayer p = mock(CraftPlayer.class);
		when(p.getName()).thenReturn(name);
		when(p.getInventory()).thenReturn(mock(PlayerInventory.class));
		when(p.getWorld()).thenReturn(world);
		// Every player stands at (0, 70, 0) unless a test restubs getLocation.
		when(p.getLocation()).thenReturn(new Location(world, 0, 70, 0));
		// Scoreboard and level are stored in these references, so a value set by the plug-in is
		// returned by the next getter; the level starts at 0.
		AtomicReference<Object> board = new AtomicReference<>(), level = new AtomicReference<>(0);
		doAnswer(i -> { board.set(i.getArgument(0)); return null; }).when(p).setScoreboard(any());
		when(p.getScoreboard()).thenAnswer(i -> board.get());
		doAnswer(i -> { level.set(i.getArgument(0)); return null; }).when(p).setLevel(anyInt());
		when(p.getLevel()).thenAnswer(i -> level.get());
		EntityPlayer handle = mock(EntityPlayer.class);
		handle.playerConnection = mock(PlayerConnection.class);
		when(p.getHandle()).thenReturn(handle);
		return p;
	}

	/**
	 * A nine-slot inventory backed by an array: setItem writes and getItem reads it, and a slot
	 * outside 0 to 8 throws an index error.
	 */
	static Inventory inventory(String title) {
		Inventory inv = mock(Inventory.class);
		ItemStack[] items = new ItemStack[9];
		when(inv.getTitle()).thenReturn(title);
		doAnswer(i -> items[(int) i.getArgument(0)] = i.getArgument(1)).when(inv).setItem(anyInt(), any());
		when(inv.getItem(anyInt())).thenAnswer(i -> items[(int) i.getArgument(0)]);
		return inv;
	}

	void join(Player p) {
		// The player is added to the online list before the event, so the join message counts
		// them, giving [1/20] for the first player.
		online.add(p);
		new Join().onJoin(new PlayerJoinEvent(p, "join"));
	}

	Inventory opened(Player p) {
		ArgumentCaptor<Inventory> inv = ArgumentCaptor.forClass(Inventory.class);
		// Plain verify requires exactly one openInventory call, so a test fails if the menu was
		// opened twice or not at all.
		verify(p).openInventory(inv.capture());
		return inv.getValue();
	}

	static InventoryClickEvent click(Player p, Inventory inv, int slot) {
		// The item is read from the inventory when the event is built, so a later setItem does not
		// change what the click carries.
		ItemStack item = inv.getItem(slot);
		InventoryView view = mock(InventoryView.class);
		when(view.getTopInventory()).thenReturn(inv);
		when(view.getPlayer()).thenReturn(p);
		when(view.getItem(slot)).thenReturn(item);
		return new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL);
	}

	/** The action-bar texts sent to the player, read back from the chat packets (position 2). */
	static List<String> bars(Player p) throws Exception {
		ArgumentCaptor<Packet> sent = ArgumentCaptor.forClass(Packet.class);
		// atLeast(0) lets the capture succeed even when no packet was sent, giving an empty list.
		verify(((CraftPlayer) p).getHandle().playerConnection, atLeast(0)).sendPacket(sent.capture());
		List<String> texts = new ArrayList<>();
		for (Packet<?> packet : sent.getAllValues()) {
			PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
			((PacketPlayOutChat) packet).b(data);
			// After the JSON component string, the position byte must follow; 2 marks the action
			// bar, so any other chat packet fails the test.
			texts.add(IChatBaseComponent.ChatSerializer.a(data.c(32767)).c());
			assertEquals(2, data.readByte());
		}
		return texts;
	}

	/**
	 * Each call gets a fresh Command mock and the label "cmd"; only the arguments vary between
	 * tests.
	 */
	static boolean command(CommandExecutor executor, CommandSender sender, String... args) {
		return executor.onCommand(sender, mock(Command.class), "cmd", args);
	}

	/**
	 * Throws a NullPointerException if the player has no scoreboard or no sidebar objective yet.
	 */
	static int sidebar(Player p, String entry) {
		return p.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getScore(entry).getScore();
	}

	/**
	 * Only the first scheduled task is run, so tests that start several tasks step just the
	 * earliest one.
	 */
	void runTask(int times) {
		for (int i = 0; i < times; i++)
			tasks.get(0).run();
	}

	/**
	 * Adds both players to the online list and puts one in each team, without running join or the
	 * team selector.
	 */
	void teams(Player red, Player blue) {
		online.addAll(Arrays.asList(red, blue));
		Main.red.add(red);
		Main.blue.add(blue);
	}

	@Test
	void enableRegistersListenersAndCommandsAndDisableSaysSo() throws Exception {
		// Reads the real plugin.yml from the test resources, so its main class, name and commands
		// are checked as shipped.
		PluginDescriptionFile yml = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		assertEquals(Main.class.getName(), yml.getMain());
		assertEquals("TDM", yml.getName());
		// Real methods run, but getCommand is stubbed per command below, since the plug-in has no
		// loader to supply commands.
		Main main = mock(Main.class, CALLS_REAL_METHODS);
		Map<String, PluginCommand> commands = new HashMap<>();
		for (String name : yml.getCommands().keySet()) {
			commands.put(name, mock(PluginCommand.class));
			doReturn(commands.get(name)).when(main).getCommand(name);
		}
		// With the sender and game state cleared, the console messages and the "lobby" entry show
		// that onEnable set them itself.
		Main.sc = null;
		Main.gamestate.clear();
		// Deleting the file makes onEnable write the defaults anew, which are then read back from
		// disk.
		new File("plugins/TDM/Config.yml").delete();
		main.onEnable();
		verify(console).sendMessage("§7[§cTDM§7] §aDas Plugin wurde aktiviert.");
		verify(console).sendMessage("§7[§cTDM§7] §4Es müssen alle Locations gesetzt werden! §7(/setloc)");
		assertEquals(Arrays.asList("lobby"), Main.gamestate);
		ArgumentCaptor<org.bukkit.event.Listener> listeners = ArgumentCaptor.forClass(org.bukkit.event.Listener.class);
		// Eight listener registrations must name this plug-in, and one of them must be the Shop,
		// which also serves as the shop command.
		verify(pm, times(8)).registerEvents(listeners.capture(), same(main));
		assertTrue(listeners.getAllValues().stream().anyMatch(l -> l instanceof Shop));
		verify(commands.get("setloc")).setExecutor(isA(SetLoc.class));
		verify(commands.get("shop")).setExecutor(isA(Shop.class));
		verify(commands.get("build")).setExecutor(isA(Build.class));
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(new File("plugins/TDM/Config.yml"));
		assertEquals("DeinMapName", cfg.getString("Scoreboard.MapName"));
		assertEquals("   §c§lTeamDeathMatch   ", Config.getScoreboardTitle());
		main.onDisable();
		verify(console).sendMessage("§7[§cTDM§7] §cDas Plugin wurde deaktiviert.");
	}

	// Also the locations that its setters write and loadChache reads back
	@Test
	void setLocStoresLocationsThatLoadAtTheNextStart() {
		when(alice.hasPermission("tdm.admin")).thenReturn(true);
		// Command names are mixed in case, while the stored keys keep one fixed spelling.
		String[] names = { "lobby", "spawnspec", "SpawnRed", "spawnblue" }, keys = { "Lobby", "SpawnSpec", "SpawnRed", "SpawnBlue" };
		for (int i = 0; i < 4; i++) {
			// Each round gives a distinct x of i + 0.5, so 0.5 to 3.5, plus yaw 90 and pitch 10,
			// so each key's reloaded location can be matched exactly.
			when(alice.getLocation()).thenReturn(new Location(world, i + 0.5, 65, -3.5, 90, 10));
			assertTrue(command(new SetLoc(), alice, names[i]));
		}
		verify(alice).sendMessage("§7[§cTDM§7] §aDu hast die §eLobby §aerfolgreich gesetzt.");
		verify(alice).sendMessage("§7[§cTDM§7] §aDu hast den §eSpawn-Rot §aerfolgreich gesetzt.");
		Locations.loc.clear();
		Locations.loadChache();
		verify(console).sendMessage("§7[§cTDM§7] §aEs wurden alle Locations geladen!");
		for (int i = 0; i < 4; i++)
			assertEquals(new Location(world, i + 0.5, 65, -3.5, 90, 10), Locations.loc.get(keys[i]));
	}

	@Test
	void adminCommandsRefuseWrongUseAndOthers() {
		when(alice.hasPermission("tdm.admin")).thenReturn(true);
		// With permission but no arguments, the usage line is expected.
		command(new SetLoc(), alice);
		verify(alice).sendMessage("§7[§cTDM§7] §c/setloc (lobby/spawnspec/spawnred/spawnblue)");
		// Bob was never given the permission, and the mock answers false, so both commands refuse
		// him.
		command(new SetLoc(), bob, "lobby");
		command(new Build(), bob);
		verify(bob, times(2)).sendMessage("§7[§cTDM§7] §cKeine Rechte!");
		assertTrue(Main.buildmode.isEmpty());
		// The console sender is not a player, so each of the three executors answers with the same
		// refusal.
		for (CommandExecutor executor : new CommandExecutor[] { new SetLoc(), new Build(), new Shop() })
			command(executor, console, "lobby");
		verify(console, times(3)).sendMessage("§7[§cTDM§7] §cDu musst ein Spieler sein!");
	}

	@Test
	void buildModeTogglesAndLiftsProtections() {
		when(alice.hasPermission("tdm.admin")).thenReturn(true);
		CancleEvents protect = new CancleEvents();
		command(new Build(), alice);
		verify(alice).sendMessage("§7[§cTDM§7] §aBuild-Modus aktiviert.");
		// The same four event objects are reused for the second round; this works only because
		// none was cancelled in the first.
		BlockBreakEvent breaking = new BlockBreakEvent(mock(Block.class), alice);
		PlayerDropItemEvent drop = new PlayerDropItemEvent(alice, mock(Item.class));
		HangingBreakByEntityEvent painting = new HangingBreakByEntityEvent(mock(Painting.class), alice);
		EntityDamageByEntityEvent stand = new EntityDamageByEntityEvent(alice, mock(ArmorStand.class), DamageCause.ENTITY_ATTACK, 1.0);
		protect.AntiBlockDestory(breaking);
		protect.AntiItemDrop(drop);
		protect.AntiEntityDestory(painting);
		protect.AntiEntityDamage(stand);
		assertFalse(breaking.isCancelled() || drop.isCancelled() || painting.isCancelled() || stand.isCancelled());
		// A second call toggles build mode off again.
		command(new Build(), alice);
		verify(alice).sendMessage("§7[§cTDM§7] §cBuild-Modus deaktiviert.");
		protect.AntiBlockDestory(breaking);
		protect.AntiItemDrop(drop);
		protect.AntiEntityDestory(painting);
		protect.AntiEntityDamage(stand);
		assertTrue(breaking.isCancelled() && drop.isCancelled() && painting.isCancelled() && stand.isCancelled());
	}

	// Bought at exactly the price
	@Test
	void shopSellsItemsForLevels() {
		command(new Shop(), alice);
		Inventory shop = opened(alice);
		assertEquals("§e3x §7Brot", shop.getItem(0).getItemMeta().getDisplayName());
		assertEquals(Arrays.asList("§e2 Level"), shop.getItem(0).getItemMeta().getLore());
		// Slot 4 holds a potion whose durability value is checked as given.
		assertEquals(8229, shop.getItem(4).getDurability());
		// A level of 2 against the price of 2 shown in the lore leaves exactly 0.
		alice.setLevel(2);
		InventoryClickEvent buy = click(alice, shop, 0);
		new Shop().ShopInv(buy);
		assertTrue(buy.isCancelled());
		assertEquals(0, alice.getLevel());
		verify(alice.getInventory()).addItem(argThat((ItemStack item) -> item.getType() == Material.BREAD && item.getAmount() == 3));
		alice.setLevel(2);
		// addItem now returns the item as left over, as a full inventory does, so the arrows from
		// slot 8 must be dropped in the world instead.
		when(alice.getInventory().addItem(any())).thenAnswer(i -> new HashMap<>(Collections.singletonMap(0, i.getArgument(0))));
		new Shop().ShopInv(click(alice, shop, 8));
		verify(world).dropItem(any(Location.class), argThat(item -> item.getType() == Material.ARROW && item.getAmount() == 6));
	}

	@Test
	void shopRefusesOneLevelBelowThePrice() {
		command(new Shop(), alice);
		// At level 8 the purchase in slot 4 is refused: the level stays 8 and no item is added.
		alice.setLevel(8);
		new Shop().ShopInv(click(alice, opened(alice), 4));
		assertEquals(8, alice.getLevel());
		verify(alice).sendMessage("§7[§cTDM§7] §cDu hast nicht genügend Level, um dieses Item kaufen zu können!");
		verify(alice.getInventory(), never()).addItem(any());
	}

	@Test
	void joinInLobbyResetsTeleportsAndSecondPlayerStartsCountdown() {
		PlayerJoinEvent event = new PlayerJoinEvent(alice, "join");
		online.add(alice);
		new Join().onJoin(event);
		verify(alice.getInventory()).clear();
		// The join resets food and health and hands out the selector book in slot 4.
		verify(alice).setFoodLevel(26);
		verify(alice).setHealth(20D);
		assertEquals("§eAlice §7hat das Spiel §abetreten§7. §8[§e1§8/§e20§8]", event.getJoinMessage());
		verify(alice).teleport(lobby);
		verify(alice.getInventory()).setItem(eq(4), argThat(item -> item.getType() == Material.BOOK
				&& item.getItemMeta().getDisplayName().equals("§6Team-Selector")));
		assertEquals("   §c§lTeamDeathMatch   ", alice.getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName());
		// The sidebar entry carries the online count in its text, here 1 and later 2, at score 91.
		assertEquals(91, sidebar(alice, "§7» §31"));
		assertTrue(Main.lobby.contains(alice));
		// One player does not start the countdown; the second join below starts exactly one task.
		assertTrue(tasks.isEmpty());
		join(bob);
		assertEquals(1, tasks.size());
		assertEquals(91, sidebar(alice, "§7» §32"));
	}

	@Test
	void joinWithoutLocationsTellsThePlayer() {
		// Without the lobby location the player gets an error message and no teleport.
		Locations.loc.clear();
		join(alice);
		verify(alice).sendMessage("§7[§cTDM§7] §cEs gab einen Fehler! Die Lobby wurde noch nicht geetzt, kontaktiere bitte einen Admin.");
		verify(alice, never()).teleport(any(Location.class));
	}

	@Test
	void teamSelectorJoinsTheChosenTeam() {
		TeamSelector selector = new TeamSelector();
		// Right-clicking with the selector book is cancelled and opens the menu.
		PlayerInteractEvent use = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR,
				API.Item(Material.BOOK, "§6Team-Selector", 1, 0), null, null);
		selector.TeamItem(use);
		assertTrue(use.isCancelled());
		Inventory menu = opened(alice);
		assertEquals("§6Team-Selector", menu.getTitle());
		assertEquals(Arrays.asList("§7In diesem Team sind bereits §e0 §7Spieler."), menu.getItem(2).getItemMeta().getLore());
		// The click on slot 0 comes first; the end state must still be Alice alone in blue through
		// the slot 2 click.
		selector.TeamInv(click(alice, menu, 0));
		selector.TeamInv(click(alice, menu, 2));
		assertEquals(Arrays.asList(alice), Main.blue);
		verify(alice).sendMessage("§7[§cTDM§7] §aDu bist jetzt in Team §1Blau§a.");
	}

	@Test
	void teamSelectorRefusesTeamMembersAndFullTeams() {
		// The menu is built by hand, with blue in slot 2 and red in slot 6, without opening it
		// through the book.
		Inventory menu = inventory("§6Team-Selector");
		menu.setItem(2, API.Item(Material.WOOL, "§1Blau", 1, 11));
		menu.setItem(6, API.Item(Material.WOOL, "§4Rot", 1, 14));
		Main.blue.add(alice);
		new TeamSelector().TeamInv(click(alice, menu, 6));
		verify(alice).sendMessage("§7[§cTDM§7] §cDu bist bereits in diesem oder einem anderen Team!");
		// Ten players in red are enough to make the team count as full; neither team list changes.
		for (int i = 0; i < 10; i++)
			Main.red.add(player("Red" + i));
		new TeamSelector().TeamInv(click(bob, menu, 6));
		verify(bob).sendMessage("§7[§cTDM§7] §cDieses Team ist bereits voll!");
		assertEquals(10, Main.red.size());
		assertEquals(1, Main.blue.size());
	}

	@Test
	void lobbyCountdownStartsTheGame() throws Exception {
		join(alice);
		join(bob);
		Main.red.add(alice);
		// After 55 runs of the 60-second countdown Bob is still without a team; the 56th run puts
		// him in blue, beside Alice in red.
		runTask(55);
		assertTrue(Main.blue.isEmpty());
		runTask(1);
		assertEquals(Arrays.asList(bob), Main.blue);
		// Four more runs still leave the lobby; the 61st run switches the state to "ingame" and
		// cancels the task with id 1.
		runTask(4);
		assertEquals("lobby", Main.gamestate.get(0));
		runTask(1);
		assertEquals("ingame", Main.gamestate.get(0));
		verify(scheduler).cancelTask(1);
		List<String> bars = bars(alice);
		// The bars count 60 at index 0 and 1 at index 59, then "jetzt" at index 60, one per run.
		assertEquals("§cDas Spiel startet in §e60 §cSekunden.", bars.get(0));
		assertEquals("§cDas Spiel startet in §e1 §cSekunden.", bars.get(59));
		assertEquals("§cDas Spiel startet in §ejetzt§c.", bars.get(60));
		verify(alice).teleport(spawnRed);
		verify(bob).teleport(spawnBlue);
		verify(bob).sendTitle("§1", "§7Du bist in Team §1Blau§7.");
		verify(alice.getInventory()).setItem(eq(0), argThat(item -> item.getType() == Material.IRON_SWORD
				&& item.getEnchantmentLevel(Enchantment.DAMAGE_ALL) == 1));
		// Bob's in-game sidebar starts red at 0, and his display name carries the blue team
		// prefix.
		assertEquals(0, sidebar(bob, "§7» §4Rot"));
		verify(bob).setDisplayName("§1▉ §8● §7Bob");
		assertTrue(Main.lobby.isEmpty());
	}

	@Test
	void countdownPutsPlayersWithoutTeamIntoTheSmallerTeamBlueOnATie() {
		// Order matters: Carol is already blue, Alice goes to the empty red team, then Bob meets a
		// 1 to 1 tie and goes to blue.
		online.addAll(Arrays.asList(carol, alice, bob));
		Main.blue.add(carol);
		// With the timer at 5, one run reaches the team assignment.
		EventTimer.LobbyTimer = 5;
		EventTimer.LobbyTimer();
		runTask(1);
		assertEquals(Arrays.asList(alice), Main.red);
		assertEquals(Arrays.asList(carol, bob), Main.blue);
		verify(bob).sendMessage("§7[§cTDM§7] §aDu wurdest §eautomatisch §ain Team §1Blau §averschoben!");
	}

	@Test
	void quitEmptyingATeamInGameEndsIt() {
		Main.gamestate.set(0, "ingame");
		teams(alice, bob);
		online.add(carol);
		// Bob's leaving empties blue, so red wins; every player in the online list, Bob included
		// since the test never removes him, gets the spectator mode and winner title.
		new Quit().onQuit(new PlayerQuitEvent(bob, "quit"));
		assertTrue(Main.blue.isEmpty());
		for (Player p : online) {
			verify(p).setGameMode(GameMode.SPECTATOR);
			verify(p).sendTitle("§4Team Rot", "§7hat gewonnen!");
		}
		// The single new task is the game-over countdown.
		assertEquals(1, tasks.size());
	}

	@Test
	void quitAnnouncesTeamSizeInGameAndStopsTheCountdownInTheLobby() {
		Main.gamestate.set(0, "ingame");
		online.addAll(Arrays.asList(alice, bob, carol));
		// Two red players less the leaving Bob leaves one, as Carol is told; no team empties, so
		// no task starts.
		Main.red.addAll(Arrays.asList(alice, bob));
		new Quit().onQuit(new PlayerQuitEvent(bob, "quit"));
		verify(carol).sendMessage("§7[§cTDM§7] §7Team §4Rot §7hat noch §e1 §7Spieler.");
		assertTrue(tasks.isEmpty());
		Main.gamestate.set(0, "lobby");
		online.remove(carol);
		// In the lobby, one player left after Alice quits is too few: the timer goes back from 42
		// to 60 and the task is cancelled.
		EventTimer.LobbyTimer = 42;
		PlayerQuitEvent quit = new PlayerQuitEvent(alice, "quit");
		new Quit().onQuit(quit);
		// The count 1 in the quit message excludes Alice, who is still in the online list.
		assertEquals("§eAlice §7hat das Spiel §cverlassen§7. §8[§e1§8/§e20§8]", quit.getQuitMessage());
		assertTrue(Main.red.isEmpty());
		assertEquals(60, EventTimer.LobbyTimer);
		verify(scheduler).cancelTask(anyInt());
		verify(bob).sendMessage("§7[§cTDM§7] §cEs sind nicht genügend Spieler online! Der Countdown wurde abgebrochen!");
	}

	@Test
	void killScoresForTheKillersTeam() {
		teams(alice, bob);
		API.setIngameScoreboard();
		when(bob.getKiller()).thenReturn(alice);
		// A kill raises the killer's level from 3 to 4, adds a golden apple and counts 1 for red
		// on both players' sidebars.
		alice.setLevel(3);
		PlayerDeathEvent death = new PlayerDeathEvent(bob, new ArrayList<>(), 0, "died");
		new KillDeath().KillDeathListener(death);
		// The dead player keeps items and level, is healed to 20 and sent back to the blue spawn.
		assertTrue(death.getKeepInventory() && death.getKeepLevel());
		verify(bob).setHealth(20);
		verify(bob.getInventory()).setItem(eq(0), argThat(item -> item.getType() == Material.IRON_SWORD));
		verify(bob).teleport(spawnBlue);
		assertEquals("§7[§cTDM§7] §1Bob §7wurde von §4Alice §7getötet.", death.getDeathMessage());
		verify(alice.getInventory()).addItem(argThat((ItemStack item) -> item.getType() == Material.GOLDEN_APPLE));
		assertEquals(4, alice.getLevel());
		verify(alice).sendMessage("§7[§cTDM§7] §aDu hast §1Bob §agetötet!");
		assertEquals(1, KillDeath.red);
		assertEquals(1, sidebar(alice, "§7» §4Rot"));
		assertEquals(1, sidebar(bob, "§7» §4Rot"));
		assertTrue(tasks.isEmpty());
	}

	@Test
	void fiftiethKillWinsAndDeathWithoutKillerOnlyRespawns() {
		teams(alice, bob);
		API.setIngameScoreboard();
		// At 49 blue kills, Bob's kill makes the 50th and blue wins, starting one game-over task.
		KillDeath.blue = 49;
		when(alice.getKiller()).thenReturn(bob);
		new KillDeath().KillDeathListener(new PlayerDeathEvent(alice, new ArrayList<>(), 0, "died"));
		verify(alice).sendTitle("§1Team Blau", "§7hat gewonnen!");
		verify(bob).setGameMode(GameMode.SPECTATOR);
		assertEquals(1, tasks.size());
		// A death with no killer only respawns: the count stays at 50 and Alice is sent to the red
		// spawn a second time.
		when(alice.getKiller()).thenReturn(null);
		PlayerDeathEvent death = new PlayerDeathEvent(alice, new ArrayList<>(), 0, "died");
		new KillDeath().KillDeathListener(death);
		assertEquals("§7[§cTDM§7] §1Alice §7ist gestorben.", death.getDeathMessage());
		verify(alice, times(2)).teleport(spawnRed);
		assertEquals(50, KillDeath.blue);
	}

	@Test
	void gameOverCountsDownAndShutsTheServerDown() throws Exception {
		online.add(alice);
		// The game-over countdown shows 20 down to 1, then "jetzt", and the server shuts down only
		// on the 21st run.
		EventTimer.GameOverTimer();
		runTask(20);
		verify(server, never()).shutdown();
		runTask(1);
		verify(server).shutdown();
		List<String> bars = bars(alice);
		assertEquals("§cDer Server startet §e20 §cneu!", bars.get(0));
		assertEquals("§cDer Server startet §e1 §cneu!", bars.get(19));
		assertEquals("§cDer Server startet §ejetzt §cneu!", bars.get(20));
	}

	@Test
	void lateJoinerBecomesSpectator() {
		// During a game a joining player gets no join message, is sent to the spectator spawn and
		// is not listed in the lobby.
		Main.gamestate.set(0, "ingame");
		PlayerJoinEvent event = new PlayerJoinEvent(carol, "join");
		new Join().onJoin(event);
		assertNull(event.getJoinMessage());
		verify(carol).teleport(spec);
		verify(carol).setGameMode(GameMode.SPECTATOR);
		verify(carol).sendMessage("§7[§cTDM§7] §aDu bist nun Zuschauer.");
		assertFalse(Main.lobby.contains(carol));
	}

	@Test
	void chatCarriesTheTeamColour() {
		Main.red.add(alice);
		Main.blue.add(bob);
		Map<Player, String> formats = new HashMap<>();
		for (Player p : Arrays.asList(alice, bob, carol)) {
			// The message contains a percent sign, which must stay in the %2$s argument rather
			// than in the format string.
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(false, p, "100% gut", new HashSet<>());
			new Chat().onChat(chat);
			formats.put(p, chat.getFormat());
		}
		assertEquals("§4Alice §7> %2$s", formats.get(alice));
		assertEquals("§1Bob §7> %2$s", formats.get(bob));
		// A player without a team keeps the default chat format.
		assertEquals("<%1$s> %2$s", formats.get(carol));
	}

	// Only within 10 blocks and only for the spawn's own team
	@Test
	void spawnProtectionGuardsOwnTeamNearItsSpawn() {
		Main.red.add(alice);
		Main.blue.add(carol);
		// Offset (6, 0, 8) puts Alice exactly 10 blocks from the red spawn, since the square root
		// of 36 + 64 is 10, so the hit is cancelled.
		when(alice.getLocation()).thenReturn(spawnRed.clone().add(6, 0, 8));
		// Carol stands on the red spawn but is blue, so her hit goes through.
		when(carol.getLocation()).thenReturn(spawnRed.clone());
		EntityDamageByEntityEvent near = new EntityDamageByEntityEvent(bob, alice, DamageCause.ENTITY_ATTACK, 4.0);
		EntityDamageByEntityEvent enemy = new EntityDamageByEntityEvent(bob, carol, DamageCause.ENTITY_ATTACK, 4.0);
		new SpawnProtection().AntiDamage(near);
		new SpawnProtection().AntiDamage(enemy);
		assertTrue(near.isCancelled());
		assertFalse(enemy.isCancelled());
		verify(bob).sendMessage("§7[§cTDM§7] §cIn der Spawn-Protection, kannst du keinen Schaden zufügen.");
		// With 8.1, the distance is the square root of 101.61, about 10.08, which is outside the
		// protected radius.
		when(alice.getLocation()).thenReturn(spawnRed.clone().add(6, 0, 8.1));
		EntityDamageByEntityEvent far = new EntityDamageByEntityEvent(bob, alice, DamageCause.ENTITY_ATTACK, 4.0);
		new SpawnProtection().AntiDamage(far);
		assertFalse(far.isCancelled());
	}

	@Test
	void protectionsInTheLobbyAndForEveryone() {
		CancleEvents protect = new CancleEvents();
		Main.lobby.add(alice);
		Main.buildmode.add(bob);
		// Alice is in the lobby, so fall damage, hunger and inventory clicks are cancelled; Bob is
		// not, so his fall damage goes through.
		EntityDamageEvent damage = new EntityDamageEvent(alice, DamageCause.FALL, 2.0);
		FoodLevelChangeEvent hunger = new FoodLevelChangeEvent(alice, 10);
		InventoryClickEvent click = click(alice, inventory("x"), 0);
		EntityDamageEvent ingame = new EntityDamageEvent(bob, DamageCause.FALL, 2.0);
		protect.AntiLobbyPvp(damage);
		protect.AntiHunger(hunger);
		protect.AntiInventoryClick(click);
		protect.AntiLobbyPvp(ingame);
		assertTrue(damage.isCancelled() && hunger.isCancelled() && click.isCancelled());
		assertFalse(ingame.isCancelled());
		Block chest = mock(Block.class), door = mock(Block.class), grass = mock(Block.class), fire = mock(Block.class);
		when(chest.getType()).thenReturn(Material.CHEST);
		when(door.getType()).thenReturn(Material.WOODEN_DOOR);
		when(grass.getType()).thenReturn(Material.GRASS);
		when(fire.getType()).thenReturn(Material.FIRE);
		when(grass.getLocation()).thenReturn(new Location(world, 5, 64, 5));
		// Fire is placed one block above the grass, so the left click on the grass counts as
		// putting out fire.
		when(world.getBlockAt(new Location(world, 5, 65, 5))).thenReturn(fire);
		PlayerInteractEvent open = new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, null, chest, null);
		PlayerInteractEvent openDoor = new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, null, door, null);
		PlayerInteractEvent trample = new PlayerInteractEvent(bob, Action.PHYSICAL, null, grass, null);
		PlayerInteractEvent putOut = new PlayerInteractEvent(bob, Action.LEFT_CLICK_BLOCK, null, grass, null);
		// Every interaction is cancelled for Bob even though he is in build mode.
		for (PlayerInteractEvent e : Arrays.asList(open, openDoor, trample, putOut)) {
			protect.AntiInteract(e);
			protect.AntiCropDropJump(e);
			protect.AntiFireRemove(e);
			assertTrue(e.isCancelled());
		}
	}

	@Test
	void apiSendsActionBarAndBuildsItems() throws Exception {
		// One call sends exactly one action-bar packet.
		API.sendActionBar(alice, "§aHallo");
		assertEquals(Arrays.asList("§aHallo"), bars(alice));
		// The durability value, amount and single lore line passed in come back unchanged on the
		// item.
		ItemStack lore = API.LoreItem(Material.POTION, 8261, 2, "§eTrank", "§e7 Level");
		assertEquals(8261, lore.getDurability());
		assertEquals(2, lore.getAmount());
		assertEquals(Arrays.asList("§e7 Level"), lore.getItemMeta().getLore());
		ItemStack boots = API.EnchantItem(Material.CHAINMAIL_BOOTS, "§bSchuhe", 1, 0, Enchantment.PROTECTION_FALL);
		assertEquals("§bSchuhe", boots.getItemMeta().getDisplayName());
		assertEquals(1, boots.getEnchantmentLevel(Enchantment.PROTECTION_FALL));
	}
}
