// Stand-in for Bukkit's World: its blocks, AIR until set, and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * A class with public block and entity collections here; Bukkit's World is an interface.
 */
public class World {
	public final Map<String, Material> blocks = new LinkedHashMap<String, Material>();
	public final List<Entity> entities = new ArrayList<Entity>();

	public Block getBlockAt(Location loc) {
		return new Block(blocks, loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
	}

	public List<Entity> getEntities() {
		return entities;
	}
}
