// Stand-in for the IMS REST API and the Parse server that the app talks to, written for this
// project (neither real server can be had). It listens on 127.0.0.1 only and keeps its data in
// memory, loaded from one JSON data file (stubs/server/data.json by default).
package com.zalnovo.sparc.imsbyod.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the HTTP server and hands each request to {@link ImsApi} (under /api/), {@link ParseApi}
 * (under /parse/) or the small page store (under /pages/, for the URLs in the device settings).
 * Run standalone with {@code main([port] [data file])}; tests use {@link #start(int)} and
 * {@link #stop()}.
 */
public final class StubServer
{
	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_DATA = "stubs/server/data.json";

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final JsonObject mData;
	private final ImsApi mIms;
	private final ParseApi mParse;

	private StubServer(int port, Path dataFile) throws IOException
	{
		try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			mData = JsonParser.parseReader(r).getAsJsonObject();
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mIms = new ImsApi(mData, this);
		mParse = new ParseApi(mData);
		mServer.createContext("/", this::handle);
		// Several threads: Parse saves in the background while the app makes its other calls.
		mExecutor = Executors.newFixedThreadPool(4);
		mServer.setExecutor(mExecutor);
		mServer.start();
		log("listening on " + getBaseUrl() + " (data " + dataFile + ")");
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with the default data file. */
	public static StubServer start(int port) throws IOException
	{
		return start(port, Paths.get(DEFAULT_DATA));
	}

	public static StubServer start(int port, Path dataFile) throws IOException
	{
		return new StubServer(port, dataFile);
	}

	public void stop()
	{
		mServer.stop(0);
		mExecutor.shutdownNow();
		log("stopped");
	}

	public int getPort()
	{
		return mServer.getAddress().getPort();
	}

	/** "http://127.0.0.1:port/" */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** What the app's ApiUrls.setBaseUrl takes. */
	public String getApiUrl()
	{
		return getBaseUrl() + "api/";
	}

	/** What the manifest's com.parse.SERVER_URL holds. */
	public String getParseUrl()
	{
		return getBaseUrl() + "parse/";
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
		StubServer server = start(port, data);
		System.out.println("IMS API:  " + server.getApiUrl());
		System.out.println("Parse:    " + server.getParseUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		// The HTTP threads are not daemons, so the process stays up until it is killed.
	}

	private static final DateTimeFormatter ISO_MILLIS =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	/** The time now as Parse writes dates: ISO 8601, UTC, exactly three digits of milliseconds. */
	static String now()
	{
		return ISO_MILLIS.format(Instant.now());
	}

	static void log(String message)
	{
		System.out.println("[stub-server] " + message);
	}

	// ### Plumbing

	/** One request as the handlers see it. */
	static final class Request
	{
		String method;
		String path;
		final Map<String, String> query = new LinkedHashMap<>();
		String body;
		HttpExchange exchange;

		String header(String name)
		{
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** The body as an object; an empty or non-object body gives an empty object. */
		JsonObject json()
		{
			try {
				JsonElement e = JsonParser.parseString(body);
				return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			} catch (Exception e) {
				return new JsonObject();
			}
		}
	}

	/** Status and body of an answer. */
	static final class Reply
	{
		final int status;
		final String body;
		final String type;

		Reply(int status, String body, String type)
		{
			this.status = status;
			this.body = body;
			this.type = type;
		}

		static Reply json(int status, JsonElement body)
		{
			return new Reply(status, GSON.toJson(body), "application/json; charset=utf-8");
		}
	}

	private void handle(HttpExchange ex) throws IOException
	{
		Request req = new Request();
		req.exchange = ex;
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getRawPath();
		String rawQuery = ex.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				req.query.put(decode(k), decode(v));
			}
		}
		try (InputStream in = ex.getRequestBody()) {
			req.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}

		Reply reply;
		try {
			if (req.path.startsWith("/api/")) {
				req.path = decode(req.path.substring("/api/".length()));
				reply = mIms.handle(req);
			} else if (req.path.startsWith("/parse/")) {
				req.path = decode(req.path.substring("/parse/".length()));
				reply = mParse.handle(req);
			} else if (req.path.startsWith("/pages/")) {
				reply = page(req.path.substring("/pages/".length()));
			} else {
				log("unknown request " + req.method + " " + ex.getRequestURI());
				reply = new Reply(404, "Not found", "text/plain");
			}
		} catch (Exception e) {
			log("failed " + req.method + " " + ex.getRequestURI() + ": " + e);
			reply = ImsApi.error(500, "Server error: " + e.getMessage());
		}
		log(req.method + " " + ex.getRequestURI() + " -> " + reply.status);

		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
		ex.close();
	}

	/** The pages that the settings' URLs (terms, help, no account) point at. */
	private Reply page(String name)
	{
		JsonObject pages = mData.getAsJsonObject("pages");
		if (pages == null || !pages.has(name))
			return new Reply(404, "<html><body>No such page</body></html>", "text/html");
		return new Reply(200, pages.get(name).getAsString(), "text/html; charset=utf-8");
	}

	private static String decode(String s)
	{
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
