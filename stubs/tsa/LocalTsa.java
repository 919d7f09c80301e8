/*
 * Stand-in for a time-stamp authority (RFC 3161) on the network, which this machine lacks.
 * It is not part of the library. It answers HTTP POSTs of application/timestamp-query with
 * application/timestamp-reply, handing each request to Debian's `openssl ts -reply` with a TSA
 * key and self-signed certificate it makes at start, and returns what openssl answers.
 *
 * Start: java stubs/tsa/LocalTsa.java PORT WORKDIR   (port 0 picks a free one; the first line
 * printed is the URL, e.g. http://127.0.0.1:40123/tsa). It listens on the loopback address only.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class LocalTsa
{
	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		Path dir = Files.createDirectories(Path.of(args[1]));
		Files.writeString(dir.resolve("serial"), "01\n");
		Files.writeString(dir.resolve("tsa.cnf"), String.join("\n",
				"[ tsa ]", "default_tsa = tsa1", "[ tsa1 ]",
				"serial = " + dir.resolve("serial"),
				"signer_cert = " + dir.resolve("tsa.crt"),
				"signer_key = " + dir.resolve("tsa.key"),
				"signer_digest = sha256", "default_policy = 1.2.3.4.1", "other_policies = 1.2.804.2.1.1.1.1.2.3.1",
				"digests = sha1, sha256, sha384, sha512", "accuracy = secs:1", "ess_cert_id_alg = sha256", ""));
		run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
				"-subj", "/CN=Local TSA", "-keyout", "tsa.key", "-out", "tsa.crt",
				"-addext", "extendedKeyUsage=critical,timeStamping");

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tsa", exchange ->
		{
			byte[] reply;
			synchronized (LocalTsa.class)
			{
				File query = File.createTempFile("query", ".tsq", dir.toFile());
				File answer = new File(query.getPath() + ".tsr");
				Files.write(query.toPath(), exchange.getRequestBody().readAllBytes());
				try
				{
					run(dir, "openssl", "ts", "-reply", "-config", "tsa.cnf", "-queryfile", query.getPath(), "-out", answer.getPath());
				}
				catch (Exception e)
				{
					// openssl still writes a rejection response where it can
				}
				reply = answer.exists() ? Files.readAllBytes(answer.toPath()) : new byte[0];
				query.delete();
				answer.delete();
			}
			exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
			exchange.sendResponseHeaders(reply.length == 0 ? 500 : 200, reply.length == 0 ? -1 : reply.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(reply);
			}
		});
		server.start();
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/tsa");
		System.out.flush();
	}

	private static void run(Path dir, String... command) throws IOException, InterruptedException
	{
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("openssl.log").toFile()).start();
		if (p.waitFor() != 0)
			throw new IOException(String.join(" ", command) + " failed");
	}
}
