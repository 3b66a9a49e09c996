// Stand-in for Bukkit's DyeColor.
package org.bukkit;

public enum DyeColor {
	WHITE, LIGHT_GRAY, GRAY, BLACK, YELLOW, ORANGE, RED, BROWN, LIME, GREEN, LIGHT_BLUE, CYAN, BLUE, PINK, MAGENTA, PURPLE
}
