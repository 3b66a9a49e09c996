/*
 * Turns images into colored blocks or dyed sheep in a Minecraft world. Each command is routed from
 * onCommand to a builder that downloads a picture and scales it to the requested width. The
 * builder then maps every pixel to the nearest of a fixed set of dye colors. The blocks and colors
 * lists are filled once by loadColors during onEnable and are read as parallel lists by every
 * builder. Because of that, loadColors must run before any command is handled.
 */
package nl.zenrario;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class png extends JavaPlugin implements Listener {

	/**
	 * Dye names, kept at the same index as their RGB value in colors; a name plus a suffix such as
	 * "_CONCRETE" forms a Material name, and the bare name is also used as a DyeColor constant.
	 */
	ArrayList<String> blocks = new ArrayList<String>();
	ArrayList<Color> colors = new ArrayList<Color>();

	public void onEnable() {
		getLogger().info("png enabled");
		// Fills the palette before any command can look colors up.
		loadColors();
		getServer().getPluginManager();
	}
	
	/**
	 * Returns null instead of throwing: any failure, such as a bad URL, a timeout or an HTTP
	 * error, is logged. ImageIO.read also returns null when no reader handles the format, so
	 * callers only need a null check.
	 */
	private BufferedImage fetchImage(String link) {//fetch the image from the url
		BufferedImage image = null;
		try{
			URL url = new URL(link);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);//give up on hosts that don't answer
			connection.setReadTimeout(5000);
			connection.setRequestProperty( "User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:92.0) Gecko/20100101 Firefox/92.0" );
		 
			try(InputStream in = connection.getInputStream()) {
				image = ImageIO.read(in);
			}
		}catch (Exception e) {
			this.getLogger().info(e.getMessage());
		}
		return image;
	}
	
	private BufferedImage getImage(String link, int width) {//get the image and reformat it
		BufferedImage pre = fetchImage(link);
		if(pre == null) {
			return null;
		}
		// Keeps the aspect ratio, e.g. width 8 on a 64x32 source gives scale 0.125 and height 4; a
		// 100x1 source gives round(0.08)=0, so Math.max forces at least one row.
		float scale = (float)width/pre.getWidth();
		return resizeImage(pre, width, Math.max(1, Math.round(scale*pre.getHeight())));
	}
	
	private BufferedImage resizeImage(BufferedImage originalImage, int targetWidth, int targetHeight)  {
		// TYPE_INT_RGB has no alpha, so transparent source pixels end up as the image's initial
		// black pixels.
		BufferedImage resizedImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
	    Graphics2D graphics2D = resizedImage.createGraphics();
	    graphics2D.drawImage(originalImage, 0, 0, targetWidth, targetHeight, null);
	    graphics2D.dispose();
	    return resizedImage;
	}
	
	/**
	 * Order matters only for ties in closestColorInList, where the earlier entry wins.
	 */
	private void loadColors() {//load the colors corresponding to the wool/concrete and assign RGB color values.
		blocks.add("WHITE");
		colors.add(new Color(249,255,255));
		
		blocks.add("LIGHT_GRAY");
		colors.add(new Color(156,157,151));

		blocks.add("GRAY");
		colors.add(new Color(71,79,82));
		
		blocks.add("BLACK");
		colors.add(new Color(29,28,33));
		
		blocks.add("YELLOW");
		colors.add(new Color(255,216,61));
		
		blocks.add("ORANGE");
		colors.add(new Color(249,128,29));
		
		blocks.add("RED");
		colors.add(new Color(176,46,38));
		
		blocks.add("BROWN");
		colors.add(new Color(130,84,50));
		
		blocks.add("LIME");
		colors.add(new Color(128,199,31));
		
		blocks.add("GREEN");
		colors.add(new Color(93,124,21));
		
		blocks.add("LIGHT_BLUE");
		colors.add(new Color(58,179,218));
		
		blocks.add("CYAN");
		colors.add(new Color(22,156,157));
		
		blocks.add("BLUE");
		colors.add(new Color(60,68,169));
		
		blocks.add("PINK");
		colors.add(new Color(243,79,189));
		
		blocks.add("MAGENTA");
		colors.add(new Color(198,79,189));
		
		blocks.add("PURPLE");
		colors.add(new Color(137,50,183));
	}
	
	/**
	 * Manhattan distance over the three channels, from 0 to 765; e.g. (255,0,0) against RED
	 * (176,46,38) gives 79+46+38=163.
	 */
	public int ColorDistance(Color color1, Color color2) {//Distance between two RGB colors
		return Math.abs(color1.getRed()-color2.getRed()) + Math.abs(color1.getGreen()-color2.getGreen()) + Math.abs(color1.getBlue()-color2.getBlue());
	}
	
	/**
	 * Returns the palette instance itself, so callers can find its name with colors.indexOf; white
	 * is the result only if the palette is empty.
	 */
	private Color closestColorInList(Color color) {//Find the closest color in an array of colors
		Color closestcolor = new Color(255,255,255);
		int closestdistance = 999999999;
		
		for(Color test:colors) {
			int distance = ColorDistance(color, test);
			// Strict comparison keeps the first of equally close colors.
			if(distance < closestdistance) {
				closestdistance = distance;
				closestcolor = test;
			}
		}
		
		return closestcolor;
	}
	
	private void createImage(String url, int width, String material , Player player) {//create the image
		
		if(!player.hasPermission("png.create")) {
			player.sendMessage(ChatColor.RED + "You dont have permissions for this action!");
			return;
		}
		
		
		// Only the white variant is checked, e.g. "WHITE"+"_CONCRETE" must name a Material.
		if(Material.getMaterial("WHITE"+material) == null) {
			player.sendMessage(ChatColor.RED + "Invalid material");
			return;
		}
		
		BufferedImage img = getImage(url, width);
		if(img == null) {
			player.sendMessage(ChatColor.RED + "Could not get the image");
			return;
		}
		Location loc = player.getLocation();
		Color color;
		Material block;
		
		//first check the position to add the image in
		if(!player.hasPermission("png.overwrite")) {
			for(int x = 0; x < img.getWidth(); x++) {
				for(int y = 0; y < img.getHeight(); y++) {
					// Same mapping as the placement loop: image column x goes to blockX-x, and row
					// y goes to blockY+height-y. For height 4 the top row lands at Y+4 and the
					// bottom row at Y+1, just above the player's feet.
					if(!loc.getWorld().getBlockAt(new Location(loc.getWorld(), loc.getBlockX()-x,loc.getBlockY()-y+img.getHeight(),loc.getBlockZ())).getType().equals(Material.AIR)) {
						player.sendMessage(ChatColor.RED + "You dont have permissions to overwrite other blocks!");
						return;
					}
				}
			}
		}
		
		
		
		//then set the blocks
		for(int x = 0; x < img.getWidth(); x++) {
			for(int y = 0; y < img.getHeight(); y++) {

				color = closestColorInList(new Color(img.getRGB(x,y)));
				// Rebuilds the Material name from the matched dye name and the suffix, e.g.
				// "LIGHT_BLUE"+"_WOOL".
				block = Material.getMaterial(blocks.get(colors.indexOf(color))+material);
				loc.getWorld().getBlockAt(new Location(loc.getWorld(), loc.getBlockX()-x,loc.getBlockY()-y+img.getHeight(),loc.getBlockZ())).setType(block);
			}
		}
		
		player.sendMessage(ChatColor.GREEN + "Here you go!");
	}
	
	private void createSheeps(String url, int width, Player player) {//color the sheeps around the player
		if(!player.hasPermission("png.sheeps")) {
			player.sendMessage(ChatColor.RED + "You dont have permissions to color sheeps!");
			return;
		}
		
		BufferedImage img = getImage(url, width);
		if(img == null) {
			player.sendMessage(ChatColor.RED + "Could not get the image");
			return;
		}
		Location loc = player.getLocation();
		
		Color color;
		int x,z;
		
		
		// Scans every entity in the world, not just nearby ones; the bounds test below picks out
		// the sheep standing on the image.
		for(Entity entity:loc.getWorld().getEntities()) {//for all sheeps in range, change their colours
			if(entity instanceof Sheep) {

				Sheep sheep = (Sheep) entity;
				x = sheep.getLocation().getBlockX();
				z = sheep.getLocation().getBlockZ();
				
				// The image lies flat from the player's block corner: a sheep at offset (dx, dz)
				// takes pixel (dx, dz), with 0 <= dx < width and 0 <= dz < height.
				if(x < loc.getBlockX()+img.getWidth() && x >= loc.getBlockX() && z < loc.getBlockZ()+img.getHeight() && z >= loc.getBlockZ() ) {
					color = closestColorInList(new Color(img.getRGB(x-loc.getBlockX(),z-loc.getBlockZ())));
					// Relies on each palette name also being a DyeColor constant name.
					sheep.setColor(DyeColor.valueOf(blocks.get(colors.indexOf(color))));
				}
			}
		}
		
		player.sendMessage(ChatColor.GREEN + "Here you go!");
	}
	
	
	private void blockHead(String playername, String type , Player player) {//create a head of a player using blocks which are the closest color
		
		if(!player.hasPermission("png.heads")) {
			player.sendMessage(ChatColor.RED + "You dont have permission to create heads!");
			return;
		}
		
		if(Material.getMaterial("WHITE"+type) == null) {
			player.sendMessage(ChatColor.RED + "Invalid material");
			return;
		}
		
		// The skin is read at fixed pixel offsets up to x=31 and y=15. A smaller image would make
		// getRGB throw.
		BufferedImage skin = fetchImage("https://mc-heads.net/skin/" + playername);
		if(skin == null) {
			player.sendMessage(ChatColor.RED + "Could not get the skin");
			return;
		}
		Color color;
		Material block;
		
		//The following 3 loops set the blocks for the 6 faces of a minecraft head, two faces per loop.
		for(int x = 0; x < 8; x++) {
			for(int y = 0; y < 8; y++) {

				// Region starting at (8,0) becomes the top layer at Y+8, and the region at (16,0)
				// becomes the bottom layer at Y+1.
				color = closestColorInList(new Color(skin.getRGB(x+8,y)));
				block = Material.getMaterial(blocks.get(colors.indexOf(color))+type);
				player.getWorld().getBlockAt(new Location(player.getWorld(), player.getLocation().getBlockX()+x,player.getLocation().getBlockY()+8,player.getLocation().getBlockZ()+y-7)).setType(block);
				
				color = closestColorInList(new Color(skin.getRGB(x+16,y)));
				block = Material.getMaterial(blocks.get(colors.indexOf(color))+type);
				player.getWorld().getBlockAt(new Location(player.getWorld(), player.getLocation().getBlockX()+x,player.getLocation().getBlockY()+1,player.getLocation().getBlockZ()+y-7)).setType(block);
			}
		}

		for(int x = 0; x < 8; x++) {
			for(int y = 0; y < 8; y++) {

				// Regions at (0,8) and (16,8) become the vertical faces at X and X+7. Skin row y
				// maps to height Y+8-y, so the top row stays on top.
				color = closestColorInList(new Color(skin.getRGB(x,y+8)));
				block = Material.getMaterial(blocks.get(colors.indexOf(color))+type);
				player.getWorld().getBlockAt(new Location(player.getWorld(), player.getLocation().getBlockX(),player.getLocation().getBlockY()-y+8,player.getLocation().getBlockZ()+x-7)).setType(block);
				
				color = closestColorInList(new Color(skin.getRGB(x+16,y+8)));
				block = Material.getMaterial(blocks.get(colors.indexOf(color))+type);
				player.getWorld().getBlockAt(new Location(player.getWorld(), player.getLocation().getBlockX()+7,player.getLocation().getBlockY()-y+8,player.getLocation().getBlockZ()+x-7)).setType(block);
			}
		}
		
		for(int x = 0; x < 8; x++) {
			for(int y = 0; y < 8; y++) {

				// Regions at (8,8) and (24,8) become the vertical faces at Z and Z-7.
				color = closestColorInList(new Color(skin.getRGB(x+8,y+8)));
				block = Material.getMaterial(blocks.get(colors.indexOf(color))+type);
				player.getWorld().getBlockAt(new Location(player.getWorld(), player.getLocation().getBlockX()+x,player.getLocation().getBlockY()-y+8,player.getLocation().getBlockZ())).setType(block);
				
				color = closestColorInList(new Color(skin.getRGB(x+24,y+8)));
				block = Material.getMaterial(blocks.get(colors.indexOf(color))+type);
				player.getWorld().getBlockAt(new Location(player.getWorld(), player.getLocation().getBlockX()+x,player.getLocation().getBlockY()-y+8,player.getLocation().getBlockZ()-7)).setType(block);
			}
		}
		
	}
	
	@EventHandler
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Every command needs a player, because the player's location and permissions drive the
		// builders.
		if(!(sender instanceof Player)) {
			sender.sendMessage("This command must be executed by a player!");
			return true;
		}
		Player player = (Player)sender;
		

		//command /png
		if (cmd.getName().equalsIgnoreCase("png")) {
			
			if(args.length < 1) {
				player.sendMessage(ChatColor.RED + "Provide a url");
				return true;
			}
			// Default width in blocks (or sheep) when only a URL is given.
			int width = 8;
			
			if(args.length > 1) {
				try {
					width = Integer.parseInt(args[1]);
					if(width < 1) {
						// Zero and negative widths go to the same "Invalid width" reply as
						// unparseable text.
						throw new NumberFormatException();
					}
				}catch(Exception e) {
					player.sendMessage(ChatColor.RED + "Invalid width");
					return true;
				}
			}
			String type;
			
			if(args.length > 2) {
				// The material argument is turned into a Material suffix, e.g. "wool" becomes
				// "_WOOL".
				type = "_"+args[2].toUpperCase();
			}else {
				type = "_CONCRETE";
			}
			
			createImage(args[0], width, type ,player);
		}
		
		//command /bhead
		if (cmd.getName().equalsIgnoreCase("bhead")) {
			

			if(args.length < 1) {
				player.sendMessage(ChatColor.RED + "Provide a player name");
				return true;
			}
			
			String type;
			
			if(args.length > 1) {
				type = "_"+args[1].toUpperCase();
			}else {
				type = "_CONCRETE";
			}
			
			blockHead(args[0], type, player);
			
			
		}
		//command /createsheeps
		if (cmd.getName().equalsIgnoreCase("createsheeps")) {
			
			if(args.length < 1) {
				player.sendMessage(ChatColor.RED + "Provide a url");
				return true;
			}
			int width = 8;
			
			if(args.length > 1) {
				try {
					width = Integer.parseInt(args[1]);
					if(width < 1) {
						throw new NumberFormatException();
					}
				}catch(Exception e) {
					player.sendMessage(ChatColor.RED + "Invalid width");
					return true;
				}
			}
			
			createSheeps(args[0], width ,player);
		}
		
		// True in every branch, so Bukkit never prints the command's usage text. Errors are
		// reported through the messages above.
		return true;
	}
	
	
}
