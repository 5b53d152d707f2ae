// Stand-in for the IMS REST API, written for this project: answers the calls that the app's
// services (domain/service/**) make, with the shapes their models (domain/model/**) read.
package com.zalnovo.sparc.imsbyod.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalnovo.sparc.imsbyod.stub.server.StubServer.Reply;
import com.zalnovo.sparc.imsbyod.stub.server.StubServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Success is 2xx with {"response": ...}; failure a 4xx with {"errors": [{"Message": ...}],
 * "status": n}, which BaseIntentService.decodeErrorResponse reads. Calls the app makes through
 * BaseWebService.executeAuthenticated must carry a known, unexpired AuthToken, else 401.
 * Every method runs under the lock of this object, so the in-memory data stays consistent.
 */
final class ImsApi
{
	/** JSON "status" that the login screen reads as "upgrade required" (with HTTP 403). */
	static final int STATUS_UPGRADE_REQUIRED = 1000;

	/**
	 * The loaded data set, which the handlers read and also change in place: picks, backroom and
	 * on-hand quantities and count requests live in it, so later calls see earlier changes for as
	 * long as this object lives.
	 */
	private final JsonObject mData;
	/**
	 * Asked only for its base URL, which replaces "{base}" in the settings reply.
	 */
	private final StubServer mServer;

	/** Signed-in sessions by token. */
	private final Map<String, Session> mSessions = new HashMap<>();
	/** Open DSD check-ins by GUID. */
	private final Map<String, JsonObject> mCheckIns = new HashMap<>();
	/**
	 * Queued label jobs, only ever appended to here; a job's JobId is its 1-based place in this
	 * array.
	 */
	private final JsonArray mPrintJobs = new JsonArray();
	/**
	 * Id for the next count request; the constructor starts it above every Id in the loaded data.
	 */
	private int mNextOnHandId = 1;

	/**
	 * One signed-in session; changeStore rewrites storeNumber, so print jobs and count requests
	 * record the store the user last switched to.
	 */
	private static final class Session
	{
		JsonObject user;
		String storeNumber;
		/**
		 * Wall-clock deadline; session() drops the token on the first request after it passes.
		 */
		long expiresAtMillis;
	}

	/**
	 * Ids 3 and 7 in "onHandRequests" give a next id of 8; with no requests it stays 1.
	 */
	ImsApi(JsonObject data, StubServer server)
	{
		mData = data;
		mServer = server;
		for (JsonElement e : array("onHandRequests"))
			mNextOnHandId = Math.max(mNextOnHandId,
					e.getAsJsonObject().getAsJsonObject("OnHandRequest").get("Id").getAsInt() + 1);
	}

	/**
	 * Routes by method and path, tested in order, so the calls that need no session come before
	 * the token check; the first matching route answers and anything unmatched is logged and gets
	 * a 404.
	 */
	synchronized Reply handle(Request req)
	{
		String m = req.method;
		String p = req.path;

		// Calls the app makes without a session.
		if (m.equals("POST") && p.equals("Authentication"))
			return authenticate(req);
		if (m.equals("POST") && p.equals("resetpassword"))
			return resetPassword(req);
		if (m.equals("GET") && p.startsWith("settings/"))
			return settings(p.substring("settings/".length()));
		if (m.equals("GET") && p.equals("locatestores"))
			return locateStores(req);
		// The app sends the check-out with the session token it had, which may have expired
		// (CheckOutType "ExpiredSession"); the GUID identifies the check-in.
		if (m.equals("POST") && p.equals("StoreCheckOut"))
			return checkOut(req);

		// Null for a missing, unknown or expired token, so all three get the same 401.
		Session session = session(req);
		if (session == null)
			return error(401, "Your session has expired. Please sign in again.");

		if (m.equals("POST") && p.equals("ChangeStore"))
			return changeStore(req, session);
		if (m.equals("POST") && p.equals("StoreCheckIn"))
			return checkIn(req, session);
		// One path, two replies: with a storeId or barcodeType query the suffix is an item code
		// and one item comes back, otherwise the suffix is a plan id and the products at that
		// location come back.
		if (m.equals("GET") && p.startsWith("items/"))
			return req.query.containsKey("storeId") || req.query.containsKey("barcodeType")
					? item(p.substring("items/".length()))
					: productsAt(p.substring("items/".length()));
		if (m.equals("GET") && p.equals("ProductsInLocation"))
			return productsAt(req.query.get("planId"));
		if (m.equals("GET") && p.startsWith("pihistory/"))
			return history(p.substring("pihistory/".length()));
		if (m.equals("POST") && p.equals("picks"))
			return createPick(req);
		if (m.equals("GET") && p.equals("PendingPicksByBin"))
			return picksByBin();
		if (m.equals("GET") && p.equals("PendingPicks"))
			return pendingPicks(req);
		if (m.equals("PUT") && p.equals("picks"))
			return workPick(req);
		if (m.equals("DELETE") && p.startsWith("picks/"))
			return removePick(p.substring("picks/".length()));
		if (m.equals("GET") && p.equals("LabelFormats"))
			return labelFormats(req.query.get("printerId"));
		if (m.equals("POST") && p.equals("Print"))
			return print(req, session);
		// The exact path is tested before the prefix below; the prefix needs the slash, so the two
		// never overlap.
		if (m.equals("GET") && p.equals("ProductCountRequest"))
			return onHandPendings("true".equalsIgnoreCase(req.query.get("pendingOnly")));
		if (m.equals("GET") && p.startsWith("ProductCountRequest/"))
			return onHandExists(p.substring("ProductCountRequest/".length()));
		if (m.equals("POST") && p.equals("ProductCountRequest"))
			return createOnHand(req, session);
		if (m.equals("DELETE") && p.startsWith("ProductCountRequest/"))
			return removeOnHand(p.substring("ProductCountRequest/".length()));

		StubServer.log("unknown IMS call " + m + " " + p + " " + req.query + " body=" + req.body);
		return error(404, "Unknown call: " + m + " " + p);
	}

	// ### Sign-in, sessions, stores, check-in

	private Reply authenticate(Request req)
	{
		// The version check runs before the credentials are read, so an outdated app is refused
		// even with a wrong password.
		String version = req.header("RFI-App-Version");
		String minimum = mData.get("minimumAppVersion").getAsString();
		if (isOlder(version, minimum)) {
			// Built with errorBody rather than error() because the JSON status (1000) differs from
			// the HTTP status (403).
			JsonObject body = errorBody("This version of the app is no longer supported. Please update to version "
					+ minimum + " or later.", STATUS_UPGRADE_REQUIRED);
			return Reply.json(403, body);
		}

		JsonObject body = req.json();
		JsonObject user = user(str(body, "UserName"));
		// User names match without regard to case (see user()), passwords only exactly.
		if (user == null || !user.get("Password").getAsString().equals(str(body, "Password")))
			// Not 401: on a fixed-length POST the JDK's HttpURLConnection (the app's transport under
			// Robolectric) throws HttpRetryException for 401, and the message would never reach the app.
			return error(400, "The user name or password is incorrect.");
		String storeNumber = str(body, "StoreId");
		if (store(storeNumber) == null)
			return error(400, "Please select a store before signing in.");

		Session s = new Session();
		s.user = user;
		s.storeNumber = storeNumber;
		// The same number becomes the session lifetime and the "Expires" value sent back, in
		// seconds.
		long seconds = mData.get("sessionSeconds").getAsLong();
		s.expiresAtMillis = System.currentTimeMillis() + seconds * 1000;
		// A random UUID, so tokens from separate sign-ins differ and a token is only known to the
		// client it was sent to.
		String token = UUID.randomUUID().toString();
		mSessions.put(token, s);
		StubServer.log("signed in " + user.get("UserName").getAsString() + " at store " + storeNumber
				+ " (domain " + str(body, "Domain") + ")");

		JsonObject out = new JsonObject();
		out.addProperty("Token", token);
		out.addProperty("Expires", seconds);
		out.add("IsReadOnly", user.get("IsReadOnly"));
		out.add("ReportingId", user.get("ReportingId"));
		out.add("Permissions", user.get("Permissions"));
		// Users without "Messages" in the data still get an empty array, so the app always finds
		// the key.
		out.add("Messages", user.has("Messages") ? user.get("Messages") : new JsonArray());
		return ok(out);
	}

	private Reply resetPassword(Request req)
	{
		// The app's reset screen takes the user's email address and sends it as UserName.
		JsonObject user = userByEmail(str(req.json(), "UserName"));
		if (user == null)
			return error(404, "No account was found for that user name.");
		StubServer.log("password reset mail sent for " + user.get("UserName").getAsString());
		return ok(new JsonObject());
	}

	private Session session(Request req)
	{
		String token = req.header("AuthToken");
		// An expired session is removed lazily, here, on its next use; nothing else clears
		// mSessions.
		Session s = token == null ? null : mSessions.get(token);
		if (s != null && System.currentTimeMillis() > s.expiresAtMillis) {
			mSessions.remove(token);
			s = null;
		}
		return s;
	}

	private Reply changeStore(Request req, Session session)
	{
		// The key is "storeNumber" here but "StoreId" at sign-in; the session keeps the store only
		// if it exists in the data.
		String storeNumber = str(req.json(), "storeNumber");
		if (store(storeNumber) == null)
			return error(404, "Store " + storeNumber + " was not found.");
		session.storeNumber = storeNumber;
		return ok(new JsonObject());
	}

	private Reply settings(String appVersion)
	{
		// The settings' URLs may point at this server's own pages: "{base}" stands for its address.
		String text = StubServer.GSON.toJson(mData.get("settings")).replace("{base}", mServer.getBaseUrl());
		StubServer.log("settings for app version " + appVersion);
		return Reply.json(200, wrap(com.google.gson.JsonParser.parseString(text)));
	}

	private Reply locateStores(Request req)
	{
		double lat, lng;
		// A missing parameter makes parseDouble throw too, so absent and malformed coordinates
		// both give this 400.
		try {
			lat = Double.parseDouble(req.query.get("latitude"));
			lng = Double.parseDouble(req.query.get("longitude"));
		} catch (Exception e) {
			return error(400, "latitude and longitude are required.");
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : array("stores")) {
			// A copy, so the added Distance never reaches the stored store.
			JsonObject store = e.getAsJsonObject().deepCopy();
			double miles = miles(lat, lng, store.get("Latitude").getAsDouble(), store.get("Longitude").getAsDouble());
			// Rounds to two decimals: 3.14159 miles becomes 314.159, rounds to 314, and is sent as
			// 3.14.
			store.addProperty("Distance", Math.round(miles * 100) / 100.0);
			found.add(store);
		}
		// Nearest first; every store is returned, however far.
		found.sort(Comparator.comparingDouble(s -> s.get("Distance").getAsDouble()));
		JsonArray out = new JsonArray();
		found.forEach(out::add);
		return ok(out);
	}

	private Reply checkIn(Request req, Session session)
	{
		// The app checks every signed-in user in (LoginActivity's location step), DSD or not.
		JsonObject body = req.json();
		if (store(str(body, "StoreNumber")) == null)
			return error(404, "Store " + str(body, "StoreNumber") + " was not found.");
		String guid = UUID.randomUUID().toString();
		// The request body is copied so the stored check-in is separate from the parsed request,
		// then tagged with who checked in and when.
		JsonObject checkIn = body.deepCopy();
		checkIn.addProperty("UserName", session.user.get("UserName").getAsString());
		checkIn.addProperty("CheckedInAt", StubServer.now());
		mCheckIns.put(guid, checkIn);
		StubServer.log("check-in " + guid + " " + checkIn);
		JsonObject out = new JsonObject();
		out.addProperty("GUID", guid);
		return ok(out);
	}

	private Reply checkOut(Request req)
	{
		JsonObject body = req.json();
		// Removing the entry means a second check-out with the same GUID gets the 404 below.
		JsonObject checkIn = mCheckIns.remove(str(body, "GUID"));
		if (checkIn == null)
			return error(404, "There is no open check-in " + str(body, "GUID") + ".");
		StubServer.log("check-out " + str(body, "GUID") + " (" + str(body, "CheckOutType") + ") of " + checkIn);
		return ok(new JsonObject());
	}

	// ### Items

	private Reply item(String code)
	{
		JsonObject item = itemByCode(code);
		if (item == null)
			return error(404, "Item " + code + " was not found.");
		// History is dropped from a copy, leaving it in the data for the pihistory call.
		JsonObject out = item.deepCopy();
		out.remove("History");
		return ok(out);
	}

	/** The products with a modular location of that plan (planogram). */
	private Reply productsAt(String planId)
	{
		JsonArray out = new JsonArray();
		for (JsonElement e : array("items")) {
			JsonObject item = e.getAsJsonObject();
			for (JsonElement loc : item.getAsJsonArray("Locations")) {
				// The break stops at the first matching location, so an item listed twice for one
				// plan appears once.
				if (loc.getAsJsonObject().get("PlanId").getAsString().equals(planId)) {
					JsonObject p = new JsonObject();
					p.add("GTIN", item.get("GTIN"));
					p.add("PrimaryDescription", item.get("Description"));
					out.add(p);
					break;
				}
			}
		}
		// An empty result is reported as 404, not as an empty list.
		if (out.isEmpty())
			return error(404, "No products were found at location " + planId + ".");
		return ok(out);
	}

	private Reply history(String itemNumber)
	{
		JsonObject item = itemByNumber(itemNumber);
		if (item == null)
			return error(404, "Item " + itemNumber + " was not found.");
		// Missing history sections are filled with empty arrays, so the reply always has all four
		// keys; the copy keeps these additions out of the data.
		JsonObject h = item.has("History") ? item.getAsJsonObject("History").deepCopy() : new JsonObject();
		for (String k : new String[] { "LastOnHandInfo", "LastShelfCapacity", "LastSaleInfo", "LastDelivery" })
			if (!h.has(k))
				h.add(k, new JsonArray());
		return ok(h);
	}

	/** By GTIN, leading zeros ignored (a 12-digit UPC matches its 14-digit GTIN), or by item number. */
	private JsonObject itemByCode(String code)
	{
		// "012345678905" and "00012345678905" both reduce to "12345678905" and so match the same
		// item.
		String want = stripZeros(code);
		for (JsonElement e : array("items"))
			if (stripZeros(e.getAsJsonObject().get("GTIN").getAsString()).equals(want))
				return e.getAsJsonObject();
		// Only when no GTIN matches is the code tried as an item number.
		return itemByNumber(code);
	}

	private JsonObject itemByNumber(String itemNumber)
	{
		for (JsonElement e : array("items"))
			if (e.getAsJsonObject().get("ItemNumber").getAsString().equals(itemNumber))
				return e.getAsJsonObject();
		return null;
	}

	// ### Picks

	private Reply createPick(Request req)
	{
		JsonObject body = req.json();
		JsonObject item = itemByCode(str(body, "GTIN"));
		if (item == null)
			return error(404, "Item " + str(body, "GTIN") + " was not found.");
		// No Quantity means 1; an explicit 0 or less is refused below.
		int qty = body.has("Quantity") ? body.get("Quantity").getAsInt() : 1;
		if (qty <= 0)
			return error(400, "The pick quantity must be at least 1.");
		JsonArray backroom = item.getAsJsonArray("BackroomLocations");
		// Only the first backroom location is used; its bin code is looked up among the bins.
		JsonObject bin = backroom.isEmpty() ? null : binByCode(backroom.get(0).getAsJsonObject().get("Bin").getAsString());
		if (bin == null)
			return error(400, "Item " + item.get("ItemNumber").getAsString() + " has no backroom bin.");
		// Compared with the backroom quantity alone, not with what pending picks already ask for.
		if (qty > item.get("BackroomQuantity").getAsInt())
			return error(400, "Only " + item.get("BackroomQuantity").getAsInt() + " are in the backroom.");

		JsonObject pick = pickFor(bin, item.get("ItemNumber").getAsString());
		// A second pick of an item in the same bin adds to the existing one: a pending 2 plus a
		// new 3 gives 5.
		if (pick != null) {
			pick.addProperty("PickQty", pick.get("PickQty").getAsInt() + qty);
		} else {
			pick = new JsonObject();
			pick.add("ItemNumber", item.get("ItemNumber"));
			pick.addProperty("PickQty", qty);
			bin.getAsJsonArray("Picks").add(pick);
		}
		StubServer.log("pick of " + qty + " x " + item.get("ItemNumber").getAsString() + " in bin " + bin.get("Sgln").getAsString()
				+ " for store " + str(body, "StoreId"));
		return ok(new JsonObject());
	}

	private Reply picksByBin()
	{
		JsonArray out = new JsonArray();
		for (JsonElement e : array("bins")) {
			JsonObject bin = e.getAsJsonObject();
			int count = bin.getAsJsonArray("Picks").size();
			// Bins without pending picks are left out of the list.
			if (count == 0)
				continue;
			JsonObject b = new JsonObject();
			for (String k : new String[] { "Zone", "Aisle", "Bin", "Sgln", "FormattedBinNumber" })
				b.add(k, bin.get(k));
			b.addProperty("PickCount", count);
			out.add(b);
		}
		return ok(out);
	}

	private Reply pendingPicks(Request req)
	{
		// A bin is found by SGLN first, and only without a match by zone, aisle and bin together.
		JsonObject bin = binBySgln(req.query.get("sgln"));
		if (bin == null) {
			for (JsonElement e : array("bins")) {
				JsonObject b = e.getAsJsonObject();
				// The loop does not stop at a match, so the last bin matching all three wins.
				if (b.get("Zone").getAsString().equals(req.query.get("zone"))
						&& b.get("Aisle").getAsString().equals(req.query.get("aisle"))
						&& b.get("Bin").getAsString().equals(req.query.get("bin")))
					bin = b;
			}
		}
		if (bin == null)
			return error(404, "Bin " + req.query.get("bin") + " was not found.");
		JsonArray out = new JsonArray();
		for (JsonElement e : bin.getAsJsonArray("Picks")) {
			JsonObject pick = e.getAsJsonObject();
			JsonObject item = itemByNumber(pick.get("ItemNumber").getAsString());
			JsonObject p = new JsonObject();
			p.add("PickQty", pick.get("PickQty"));
			p.add("BinQty", item.get("BackroomQuantity"));
			p.add("GTIN", item.get("GTIN"));
			p.add("ItemNumber", item.get("ItemNumber"));
			p.add("ItemName", item.get("Description"));
			out.add(p);
		}
		return ok(out);
	}

	/** Picking moves the quantity from the backroom to the shelf; a fully worked pick is done. */
	private Reply workPick(Request req)
	{
		JsonObject body = req.json();
		JsonObject bin = binBySgln(str(body, "Sgln"));
		if (bin == null)
			return error(404, "Bin " + str(body, "Sgln") + " was not found.");
		JsonObject pick = pickFor(bin, str(body, "ItemNumber"));
		if (pick == null)
			return error(404, "There is no pending pick of item " + str(body, "ItemNumber") + " in this bin.");
		// An absent or JSON-null PickQty counts as 0, which moves nothing and leaves the pick as
		// it was.
		int picked = body.has("PickQty") && !body.get("PickQty").isJsonNull() ? body.get("PickQty").getAsInt() : 0;
		if (picked < 0)
			return error(400, "The picked quantity cannot be negative.");
		JsonObject item = itemByNumber(str(body, "ItemNumber"));
		// Stock moved is capped by what the backroom holds, but the pick is reduced by the full
		// picked amount: picking 5 with 3 in the backroom and 4 pending moves 3, and left becomes
		// -1, so the pick is removed.
		int moved = Math.min(picked, item.get("BackroomQuantity").getAsInt());
		item.addProperty("BackroomQuantity", item.get("BackroomQuantity").getAsInt() - moved);
		item.addProperty("OnHandQuantity", item.get("OnHandQuantity").getAsDouble() + moved);
		int left = pick.get("PickQty").getAsInt() - picked;
		if (left > 0)
			pick.addProperty("PickQty", left);
		else
			bin.getAsJsonArray("Picks").remove(pick);
		StubServer.log("worked pick " + body + ", " + Math.max(left, 0) + " left");
		return ok(new JsonObject());
	}

	private Reply removePick(String itemNumber)
	{
		// Bins are searched in data order and only the first pending pick of the item is removed.
		for (JsonElement e : array("bins")) {
			JsonObject bin = e.getAsJsonObject();
			JsonObject pick = pickFor(bin, itemNumber);
			if (pick != null) {
				bin.getAsJsonArray("Picks").remove(pick);
				StubServer.log("removed pick of item " + itemNumber + " from bin " + bin.get("Sgln").getAsString());
				return ok(new JsonObject());
			}
		}
		return error(404, "There is no pending pick of item " + itemNumber + ".");
	}

	private JsonObject pickFor(JsonObject bin, String itemNumber)
	{
		// At most one pick per item is expected in a bin, since createPick merges repeats into
		// one.
		for (JsonElement e : bin.getAsJsonArray("Picks"))
			if (e.getAsJsonObject().get("ItemNumber").getAsString().equals(itemNumber))
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject binBySgln(String sgln)
	{
		for (JsonElement e : array("bins"))
			if (e.getAsJsonObject().get("Sgln").getAsString().equals(sgln))
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject binByCode(String code)
	{
		for (JsonElement e : array("bins"))
			if (e.getAsJsonObject().get("Bin").getAsString().equals(code))
				return e.getAsJsonObject();
		return null;
	}

	// ### Printing

	private Reply labelFormats(String printerId)
	{
		JsonObject printer = printer(printerId);
		if (printer == null)
			return error(404, "Printer " + printerId + " was not found.");
		return ok(printer.get("LabelFormats"));
	}

	private Reply print(Request req, Session session)
	{
		JsonObject body = req.json();
		JsonObject printer = printer(str(body, "PrinterId"));
		if (printer == null)
			return error(404, "Printer " + str(body, "PrinterId") + " was not found.");
		boolean knownFormat = false;
		// The format must match one loaded on the printer; |= keeps a match once found while the
		// loop runs on.
		for (JsonElement f : printer.getAsJsonArray("LabelFormats"))
			knownFormat |= f.getAsJsonObject().get("Code").getAsString().equals(str(body, "LabelFormat"));
		if (!knownFormat)
			return error(400, "Label format " + str(body, "LabelFormat") + " is not loaded on this printer.");
		if (itemByCode(str(body, "GTIN")) == null)
			return error(404, "Item " + str(body, "GTIN") + " was not found.");
		if (!body.has("Quantity") || body.get("Quantity").getAsInt() <= 0)
			return error(400, "The label quantity must be at least 1.");

		JsonObject job = body.deepCopy();
		// Jobs are never removed here, so size + 1 gives 1, 2, 3 and so on without repeats.
		job.addProperty("JobId", mPrintJobs.size() + 1);
		job.addProperty("UserName", session.user.get("UserName").getAsString());
		job.addProperty("StoreNumber", session.storeNumber);
		job.addProperty("QueuedAt", StubServer.now());
		mPrintJobs.add(job);
		StubServer.log("print job " + job);
		JsonObject out = new JsonObject();
		out.add("JobId", job.get("JobId"));
		return ok(out);
	}

	/** MACs compare without separators or case: "00:11:22:aa:bb:cc" is "001122AABBCC". */
	private JsonObject printer(String mac)
	{
		// A null id becomes "", which matches only a printer whose MAC is empty once separators
		// are removed.
		String want = mac == null ? "" : mac.replaceAll("[:-]", "").toUpperCase();
		for (JsonElement e : array("printers"))
			if (e.getAsJsonObject().get("MAC").getAsString().replaceAll("[:-]", "").toUpperCase().equals(want))
				return e.getAsJsonObject();
		return null;
	}

	// ### On-hand count requests

	private Reply onHandExists(String itemNumber)
	{
		JsonObject out = new JsonObject();
		out.addProperty("ItemNumber", itemNumber);
		// Only unprocessed requests count; a processed request for the item still gives false.
		out.addProperty("RequestExists", pendingOnHand(itemNumber) != null);
		return ok(out);
	}

	private Reply onHandPendings(boolean pendingOnly)
	{
		JsonArray items = new JsonArray();
		for (JsonElement e : array("onHandRequests"))
			if (!pendingOnly || !e.getAsJsonObject().get("IsProcessed").getAsBoolean())
				items.add(e);
		JsonObject out = new JsonObject();
		out.add("Days", mData.get("onHandDays"));
		out.add("OnHandRequestHistoryItems", items);
		return ok(out);
	}

	private Reply createOnHand(Request req, Session session)
	{
		JsonObject body = req.json();
		JsonObject item = itemByNumber(str(body, "ItemNumber"));
		if (item == null)
			return error(404, "Item " + str(body, "ItemNumber") + " was not found.");
		// One unprocessed request per item; another is refused with 409 until it is processed or
		// removed.
		if (pendingOnHand(str(body, "ItemNumber")) != null)
			return error(409, "A count request for this item is already pending.");
		String now = StubServer.now();
		JsonObject r = new JsonObject();
		// Post-increment: this request takes the current id and the next one gets one more.
		r.addProperty("Id", mNextOnHandId++);
		r.add("Username", session.user.get("UserName"));
		r.addProperty("DateCreated", now);
		// Omitted quantities fall back to the item's stored on-hand count for QuantityFrom and to
		// 0 for QuantityTo.
		r.addProperty("QuantityFrom", body.has("CurrentQOH") ? body.get("CurrentQOH").getAsInt() : item.get("OnHandQuantity").getAsInt());
		r.addProperty("QuantityTo", body.has("SuggestedQOH") ? body.get("SuggestedQOH").getAsInt() : 0);
		// The session keeps the store as text; the request stores it as a number.
		r.addProperty("StoreNumber", Integer.parseInt(session.storeNumber));
		r.add("ItemNumber", item.get("ItemNumber"));
		r.add("GTIN", item.get("GTIN"));
		r.add("Description", item.get("Description"));
		JsonObject entry = new JsonObject();
		entry.add("OnHandRequest", r);
		entry.addProperty("LastChangeDate", now);
		entry.addProperty("IsProcessed", false);
		// Appended to the same array pendingOnHand searches, so the pending check above sees it at
		// once.
		array("onHandRequests").add(entry);
		return ok(new JsonObject());
	}

	private Reply removeOnHand(String itemNumber)
	{
		JsonObject pending = pendingOnHand(itemNumber);
		if (pending == null)
			return error(404, "There is no pending count request for item " + itemNumber + ".");
		// Processed requests cannot be removed this way: pendingOnHand skips them and the call
		// gives 404.
		array("onHandRequests").remove(pending);
		return ok(new JsonObject());
	}

	private JsonObject pendingOnHand(String itemNumber)
	{
		// The first unprocessed entry for the item is returned, in data order.
		for (JsonElement e : array("onHandRequests")) {
			JsonObject o = e.getAsJsonObject();
			if (!o.get("IsProcessed").getAsBoolean()
					&& o.getAsJsonObject("OnHandRequest").get("ItemNumber").getAsString().equals(itemNumber))
				return o;
		}
		return null;
	}

	// ### Helpers

	private JsonArray array(String key)
	{
		// Every lookup goes through the live data, so changes made by other handlers show up
		// immediately.
		return mData.getAsJsonArray(key);
	}

	private JsonObject user(String userName)
	{
		for (JsonElement e : array("users"))
			if (e.getAsJsonObject().get("UserName").getAsString().equalsIgnoreCase(userName == null ? "" : userName))
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject userByEmail(String email)
	{
		for (JsonElement e : array("users"))
			if (e.getAsJsonObject().has("Email") && e.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(email == null ? "" : email))
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject store(String storeNumber)
	{
		for (JsonElement e : array("stores"))
			if (e.getAsJsonObject().get("StoreNumber").getAsString().equals(storeNumber))
				return e.getAsJsonObject();
		return null;
	}

	private static String str(JsonObject o, String key)
	{
		// Absent keys and JSON nulls both give null; a number comes back as its text.
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static String stripZeros(String s)
	{
		// Only leading zeros go; null becomes "", and an all-zero code becomes "" too.
		return s == null ? "" : s.replaceFirst("^0+", "");
	}

	/** Great-circle distance in miles. */
	static double miles(double lat1, double lng1, double lat2, double lng2)
	{
		// Haversine: half-angle sines of the latitude and longitude differences, the longitude
		// term weighted by the cosines of both latitudes.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// 2·atan2 of the two roots gives the central angle in radians, which the constant radius
		// turns into miles.
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

	/**
	 * True when the first dotted number in the header is below the minimum. A missing header or
	 * one without a version number is let through.
	 */
	static boolean isOlder(String header, String minimum)
	{
		Matcher m = header == null ? null : VERSION.matcher(header);
		if (m == null || !m.find())
			return false;
		// Header "App 2.3" against minimum "2.10": the parts are [2,3] and [2,10]; the first parts
		// are equal and 3 < 10, so the app is older.
		String[] have = m.group().split("\\.");
		String[] need = minimum.split("\\.");
		for (int i = 0; i < Math.max(have.length, need.length); i++) {
			// The shorter version is padded with zeros, so "2.3" and "2.3.0" are equal and not
			// older.
			int h = i < have.length ? Integer.parseInt(have[i]) : 0;
			int n = i < need.length ? Integer.parseInt(need[i]) : 0;
			if (h != n)
				return h < n;
		}
		return false;
	}

	private static JsonObject wrap(JsonElement response)
	{
		JsonObject o = new JsonObject();
		// The success envelope; ok() and settings() both use it.
		o.add("response", response);
		return o;
	}

	private static Reply ok(JsonElement response)
	{
		return Reply.json(200, wrap(response));
	}

	private static JsonObject errorBody(String message, int status)
	{
		JsonObject msg = new JsonObject();
		msg.addProperty("Message", message);
		JsonArray errors = new JsonArray();
		errors.add(msg);
		JsonObject o = new JsonObject();
		o.add("errors", errors);
		o.addProperty("status", status);
		return o;
	}

	static Reply error(int status, String message)
	{
		return Reply.json(status, errorBody(message, status));
	}
}
