// Stand-in for a Bukkit server's console: loads the plug-ins in plugins/ and reads commands from standard input.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		World world = new World();
		Player steve = new Player("Steve", new Location(world, 0, 64, 0));
		CommandSender console = new CommandSender() {};
		Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();

		//load each plug-in jar from its plugin.yml
		for(File jar:new File(args.length > 0 ? args[0] : "plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
			Map<String, Object> yml = new Yaml().load(loader.findResource("plugin.yml").openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
			plugin.server = server;
			plugin.logger = Logger.getLogger((String) yml.get("name"));
			// Only onEnable runs; Bukkit calls onLoad before it.
			plugin.onEnable();
			for(Object command:((Map<?, ?>) yml.get("commands")).keySet()) {
				commands.put((String) command, plugin);
			}
		}

		//"/command" is typed by Steve, anything else by the console
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null;) {
			boolean typedBySteve = line.startsWith("/");
			String[] words = line.substring(typedBySteve ? 1 : 0).trim().split(" +");
			CommandSender sender = typedBySteve ? steve : console;
			try {
				if(words[0].isEmpty()) {
					continue;
				}else if(!typedBySteve && words[0].equals("tp")) {
					steve.location = at(world, words);
				}else if(!typedBySteve && words[0].equals("perm")) {
					steve.permissions.add(words[1]);
				}else if(!typedBySteve && words[0].equals("sheep")) {
					world.entities.add(new Sheep(at(world, words)));
				}else if(commands.containsKey(words[0])) {
					// Unlike Bukkit, the command's plugin.yml permission is not checked, and a
					// false return sends no usage message.
					commands.get(words[0]).onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
				}else {
					sender.sendMessage("Unknown command");
				}
			}catch(Exception e) {
				sender.sendMessage("An internal error occurred while performing this command: " + e);
			}
		}

		//the world as the commands left it
		for(Map.Entry<String, Material> block:world.blocks.entrySet()) {
			if(block.getValue() != Material.AIR) {
				System.out.println(block.getKey() + " " + block.getValue());
			}
		}
		for(Entity entity:world.entities) {
			Location loc = entity.getLocation();
			System.out.println("sheep " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ() + " " + ((Sheep) entity).color);
		}
	}

	private static Location at(World world, String[] words) {
		return new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
	}
}
