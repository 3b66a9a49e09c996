// Stand-in for Bukkit's Block.
package org.bukkit.block;

import java.util.Map;

import org.bukkit.Material;

/**
 * A class here; Bukkit's Block is an interface.
 */
public class Block {
	private final Map<String, Material> blocks;
	private final String key;

	public Block(Map<String, Material> blocks, String key) {
		this.blocks = blocks;
		this.key = key;
	}

	public Material getType() {
		return blocks.containsKey(key) ? blocks.get(key) : Material.AIR;
	}

	public void setType(Material type) {
		if(type == null) throw new IllegalArgumentException("Material cannot be null");
		blocks.put(key, type);
	}
}
