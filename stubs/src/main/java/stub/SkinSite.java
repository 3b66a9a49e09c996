// Stand-in for the skin site that /bhead reads: /skin/<name> is <folder>/<name>.png, over HTTPS on 127.0.0.1:443.
package stub;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SkinSite {
	public static void main(String[] args) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		serve(server, new File(args.length > 0 ? args[0] : "stubs/skins"));
	}

	public static void serve(HttpServer server, File folder) {
		server.createContext("/skin/", exchange -> {
			File skin = new File(folder, exchange.getRequestURI().getPath().substring(6) + ".png");
			byte[] body = skin.isFile() ? Files.readAllBytes(skin.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if(body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
