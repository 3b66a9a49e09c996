/*
 * Runs Console.main end to end on the plug-in jars in target and checks what it prints. serve()
 * puts a two-pixel image and a 64×64 skin in a temp folder and serves that folder over local HTTP
 * and HTTPS; run() pipes command lines in and captures the output. Each run starts a fresh world
 * and Steve, and the block dump keeps placement order.
 */
package nl.zenrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stub.Console;
import stub.SkinSite;

public class pngTest {

	static String wall;

	@BeforeClass
	public static void serve() throws Exception {
		File dir = Files.createTempDirectory("skin").toFile();
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xC81E1E);
		image.setRGB(1, 0, 0x283CC8);
		ImageIO.write(image, "png", new File(dir, "wall.png"));

		BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = skin.getGraphics();
		// Triples of x, y and colour, each an 8×8 square that bhead should put on a different face
		// of the head.
		int[] faces = {8, 0, 0xFFD83D, 16, 0, 0x474F52, 0, 8, 0xB02E26, 8, 8, 0x80C71F, 16, 8, 0x3C44A9, 24, 8, 0x8932B7};
		for(int i = 0; i < faces.length; i += 3) {
			graphics.setColor(new Color(faces[i+2]));
			graphics.fillRect(faces[i], faces[i+1], 8, 8);
		}
		ImageIO.write(skin, "png", new File(dir, "Alex.png"));

		// Port 0 takes a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		SkinSite.serve(server, dir);
		wall = "http://127.0.0.1:" + server.getAddress().getPort() + "/skin/wall";
		SkinSite.main(new String[] {dir.getPath()});
	}

	/**
	 * Restores System.out even if Console.main throws, and reads the output as UTF-8 so the §
	 * prefix stays intact.
	 */
	static String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes("UTF-8")));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Console.main(new String[] {"target"});
		}finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void pngBuildsNearestColoursInProportion() throws Exception {
		// Width 4 turns the 2×1 image into 4×2: x 0 to -3 from Steve's 0 64 0, rows 66 and 65, red
		// then blue; width 2 after the tp gives one row at x 10 and 9.
		assertEquals("Steve: \u00a7aHere you go!\nSteve: \u00a7aHere you go!\n"
				+ "0 66 0 RED_CONCRETE\n0 65 0 RED_CONCRETE\n-1 66 0 RED_CONCRETE\n-1 65 0 RED_CONCRETE\n"
				+ "-2 66 0 BLUE_CONCRETE\n-2 65 0 BLUE_CONCRETE\n-3 66 0 BLUE_CONCRETE\n-3 65 0 BLUE_CONCRETE\n"
				+ "10 65 0 RED_WOOL\n9 65 0 BLUE_WOOL\n",
				run("perm png.create", "/png " + wall + " 4", "tp 10 64 0", "/png " + wall + " 2 wool"));
	}

	@Test
	public void pngNeedsPermissions() throws Exception {
		String png = "/png " + wall + " 2";
		assertEquals("Steve: \u00a7cYou dont have permissions for this action!\n", run(png));
		// The second /png lands on the first one's blocks, so without png.overwrite only the
		// concrete stays.
		assertEquals("Steve: \u00a7aHere you go!\nSteve: \u00a7cYou dont have permissions to overwrite other blocks!\n"
				+ "0 65 0 RED_CONCRETE\n-1 65 0 BLUE_CONCRETE\n", run("perm png.create", png, png + " wool"));
		assertTrue(run("perm png.create", "perm png.overwrite", png, png + " wool").endsWith("0 65 0 RED_WOOL\n-1 65 0 BLUE_WOOL\n"));
	}

	@Test
	public void createsheepsDyesTheSheepOnTheFootprint() throws Exception {
		assertEquals("Steve: \u00a7cYou dont have permissions to color sheeps!\nsheep 0 64 0 WHITE\n", run("sheep 0 64 0", "/createsheeps " + wall + " 2"));
		// Only the sheep at x 0 and 1 on z 0 lie in the width-2 footprint; the rest stay WHITE.
		assertTrue(run("sheep 0 64 0", "sheep 1 64 0", "sheep 2 64 0", "sheep 0 64 1", "sheep -1 64 0", "perm png.sheeps", "/createsheeps " + wall + " 2")
				.endsWith("sheep 0 64 0 RED\nsheep 1 64 0 BLUE\nsheep 2 64 0 WHITE\nsheep 0 64 1 WHITE\nsheep -1 64 0 WHITE\n"));
	}

	@Test
	public void bheadBuildsEachFaceFromItsOwnFaceOfTheSkin() throws Exception {
		assertEquals("Steve: \u00a7cYou dont have permission to create heads!\n", run("/bhead Alex"));
		String out = run("perm png.heads", "/bhead Alex", "tp 20 64 0", "/bhead Alex wool");
		// A hollow 8×8×8 shell has 512 − 216 = 296 blocks; the wool lines after the concrete keep
		// the last split piece from being dropped.
		assertEquals(8*8*8 - 6*6*6, out.split("_CONCRETE\n").length - 1);
		// One block per face of the cube spanning x 0..7, y 65..72 and z 0..-7.
		for(String face:new String[] {"3 72 -3 YELLOW", "3 65 -3 GRAY", "0 68 -3 RED", "7 68 -3 BLUE", "3 68 0 LIME", "3 68 -7 PURPLE"}) {
			assertTrue(face, out.contains(face + "_CONCRETE\n"));
		}
		assertTrue(out.contains("23 68 -7 PURPLE_WOOL\n"));
	}

	@Test(timeout = 30000)
	public void messagesForMissingOrWrongArguments() throws Exception {
		// Bound but never accepted, so a request gets no HTTP reply; the timeout caps the wait.
		ServerSocket silent = new ServerSocket(0);
		// Argument checks answer before permission checks, and the console-typed png line gets no
		// Steve: prefix.
		assertEquals("Steve: \u00a7cProvide a url\nSteve: \u00a7cInvalid width\nSteve: \u00a7cInvalid width\nSteve: \u00a7cProvide a url\nSteve: \u00a7cInvalid width\n"
				+ "Steve: \u00a7cProvide a player name\nThis command must be executed by a player!\nSteve: \u00a7cInvalid width\n"
				+ "Steve: \u00a7cCould not get the image\n",
				run("/png", "/png " + wall + " x", "/png " + wall + " 0", "/createsheeps", "/createsheeps " + wall + " x", "/bhead", "png " + wall, "/createsheeps " + wall + " -1",
						"perm png.create", "/png http://127.0.0.1:" + silent.getLocalPort()));
		silent.close();
	}
}
