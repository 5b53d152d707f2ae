// Stand-in for the Parse server's REST API, written for this project: only the calls that
// parse-android 1.15.8 makes for the app (saving the installation, querying class "Message").
package com.zalnovo.sparc.imsbyod.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalnovo.sparc.imsbyod.stub.server.StubServer.Reply;
import com.zalnovo.sparc.imsbyod.stub.server.StubServer.Request;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects carry objectId, createdAt and updatedAt (ISO 8601, UTC); errors are {"code": n,
 * "error": "..."} as Parse answers them. The library sends a GET query as a POST whose body holds
 * "_method": "GET" and the query parameters (where, limit, skip, order); a plain GET with those
 * parameters in the URL is answered too. Every request is logged with its body.
 */
final class ParseApi
{
	private static final int OBJECT_NOT_FOUND = 101;

	private final JsonObject mData;
	private final Map<String, JsonObject> mInstallations = new LinkedHashMap<>();
	private final SecureRandom mRandom = new SecureRandom();

	ParseApi(JsonObject data)
	{
		mData = data;
	}

	synchronized Reply handle(Request req)
	{
		StubServer.log("parse " + req.method + " " + req.path + " " + req.query + " body=" + req.body);
		JsonObject body = req.json();
		String method = req.method;
		if (body.has("_method")) {
			method = body.get("_method").getAsString();
			body.remove("_method");
		}
		if (method.equals("GET") && req.path.equals("classes/Message"))
			return findMessages();
		if (method.equals("POST") && req.path.equals("classes/_Installation"))
			return createInstallation(body);
		if (method.equals("PUT") && req.path.startsWith("classes/_Installation/"))
			return updateInstallation(req.path.substring("classes/_Installation/".length()), body);

		StubServer.log("parse: unknown request " + method + " " + req.path);
		return parseError(404, OBJECT_NOT_FOUND, "unsupported request " + method + " " + req.path);
	}

	/** The app's query has no constraints: every message is an answer. */
	private Reply findMessages()
	{
		JsonObject out = new JsonObject();
		out.add("results", mData.getAsJsonArray("parseMessages").deepCopy());
		return Reply.json(200, out);
	}

	private Reply createInstallation(JsonObject body)
	{
		String now = StubServer.now();
		// The server keeps one installation per installationId; a second create updates it.
		for (JsonObject existing : mInstallations.values()) {
			if (body.has("installationId") && body.get("installationId").equals(existing.get("installationId"))) {
				merge(existing, body, now);
				JsonObject out = new JsonObject();
				out.add("objectId", existing.get("objectId"));
				out.add("createdAt", existing.get("createdAt"));
				return Reply.json(200, out);
			}
		}
		JsonObject inst = body.deepCopy();
		String id = newObjectId();
		inst.addProperty("objectId", id);
		inst.addProperty("createdAt", now);
		inst.addProperty("updatedAt", now);
		mInstallations.put(id, inst);
		StubServer.log("parse: installation " + id + " saved: " + inst);
		JsonObject out = new JsonObject();
		out.addProperty("objectId", id);
		out.addProperty("createdAt", now);
		return Reply.json(201, out);
	}

	private Reply updateInstallation(String id, JsonObject body)
	{
		JsonObject inst = mInstallations.get(id);
		if (inst == null)
			return parseError(404, OBJECT_NOT_FOUND, "object not found for update");
		String now = StubServer.now();
		merge(inst, body, now);
		StubServer.log("parse: installation " + id + " updated: " + inst);
		JsonObject out = new JsonObject();
		out.addProperty("updatedAt", now);
		return Reply.json(200, out);
	}

	private static void merge(JsonObject into, JsonObject from, String now)
	{
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			if (!e.getKey().equals("objectId") && !e.getKey().equals("createdAt"))
				into.add(e.getKey(), e.getValue());
		into.addProperty("updatedAt", now);
	}

	private String newObjectId()
	{
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 10; i++)
			sb.append(chars.charAt(mRandom.nextInt(chars.length())));
		return sb.toString();
	}

	private static Reply parseError(int status, int code, String message)
	{
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("error", message);
		return Reply.json(status, o);
	}
}
