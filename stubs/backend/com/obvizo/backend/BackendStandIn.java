/*
 * Stand-in for the app's backend (content API and loyalty API), a server that can't be had here.
 * A JDK HttpServer on 127.0.0.1: GET serves the files of the folder it is given (feeds, KML, GeoJSON,
 * images); while the folder holds a file named "deactivated" it answers every request 403, the app's deactivation signal.
 * POST {"cardId", "code"} to a folder punches the card stored there as <cardId>.json when the code is its reward's
 * validation URL and it is not full, and answers the card; else it answers {"message"} (empty for an unknown card).
 * Test side only: it is never packaged into the app.
 */
package com.obvizo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {

	private final File mFolder;
	private final HttpServer mServer;

	private BackendStandIn(File folder, int port) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/**
	 * Serves the folder on 127.0.0.1 at the port (0: any free port)
	 */
	public static BackendStandIn start(File folder, int port) throws IOException {
		return new BackendStandIn(folder, port);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		File file = new File(mFolder, exchange.getRequestURI().getPath());
		if (new File(mFolder, "deactivated").exists())
			answer(exchange, 403, "deactivated".getBytes("UTF-8"));
		else if (exchange.getRequestMethod().equals("POST"))
			punch(exchange, file);
		else if (file.isFile())
			answer(exchange, 200, Files.readAllBytes(file.toPath()));
		else
			answer(exchange, 404, "not found".getBytes("UTF-8"));
	}

	private void punch(HttpExchange exchange, File folder) throws IOException {
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			File file = new File(folder, request.optString("cardId") + ".json");
			if (!file.isFile()) {
				answer(exchange, 404, new JSONObject().put("message", "").toString().getBytes("UTF-8"));
				return;
			}
			JSONObject card = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			String message = null;
			if (!request.optString("code").equalsIgnoreCase(card.getJSONObject("reward").optString("qrcodeValidationUrl")))
				message = "This code is not the reward's";
			else if (card.optInt("punches") >= card.optInt("size"))
				message = "This card is full";
			if (message != null) {
				answer(exchange, 409, new JSONObject().put("message", message).toString().getBytes("UTF-8"));
				return;
			}
			card.put("punches", card.optInt("punches") + 1);
			Files.write(file.toPath(), card.toString().getBytes("UTF-8"));
			answer(exchange, 200, card.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			answer(exchange, 400, "{\"message\":\"bad request\"}".getBytes("UTF-8"));
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
