// Stand-in for Bukkit's Sheep.
package org.bukkit.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;

/**
 * A class here; Bukkit's Sheep is an interface.
 */
public class Sheep extends Entity {
	public DyeColor color = DyeColor.WHITE;

	public Sheep(Location location) {
		this.location = location;
	}

	public void setColor(DyeColor color) {
		this.color = color;
	}
}
