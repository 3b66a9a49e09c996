// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
	public final Set<String> permissions = new HashSet<String>();
	private final String name;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Only nodes in the set count; Bukkit also grants nodes through operator status and permission
	 * defaults.
	 */
	public boolean hasPermission(String node) {
		return permissions.contains(node);
	}

	public void sendMessage(String message) {
		System.out.println(name + ": " + message);
	}
}
