// Stand-in for Bukkit's Entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
	public Location location;

	public Location getLocation() {
		return location;
	}
}
