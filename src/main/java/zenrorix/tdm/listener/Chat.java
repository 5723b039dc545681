package zenrorix.tdm.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import zenrorix.tdm.main.Main;

public class Chat implements Listener {

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {

		Player p = e.getPlayer();

		// The message is inserted through the %2$s placeholder so that '%' in chat is not read as a format code
		if (Main.red.contains(p)) {
			// Players in neither team keep the server's default chat format.
			e.setFormat("§4" + p.getName() + " §7" + "> " + "%2$s");
		}
		if (Main.blue.contains(p)) {
			e.setFormat("§1" + p.getName() + " §7" + "> " + "%2$s");
		}

	}

}
