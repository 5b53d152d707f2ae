package com.zalnovo.sparc.imsbyod.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalnovo.sparc.imsbyod.domain.model.ProductInformation;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.GenericResponse;
import com.zalnovo.sparc.imsbyod.domain.service.base.response.ResponseWrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plain JUnit: the stand-in server's answers go through the app's own response wrapper classes.
 * AuthenticationResponse is not compiled in this tree yet (it needs AppNotification), so the
 * sign-in answer is read as a JsonObject, and the token it gives fetches an item parsed as the
 * app's ProductInformation.
 */
public class StubServerTest
{
	private StubServer mServer;

	@Before
	public void start() throws Exception
	{
		mServer = StubServer.start(0);
	}

	@After
	public void stop()
	{
		mServer.stop();
	}

	@Test
	public void signInThenItemAndStoresParseIntoTheAppsModels() throws Exception
	{
		String login = "{\"UserName\":\"dana.driver\",\"Password\":\"Deliver2day!\",\"StoreId\":\"1021\",\"Domain\":\"VENDOR\"}";
		ResponseWrapper signIn = call("POST", "Authentication", login, null);
		assertTrue(signIn.isSuccess());
		JsonObject auth = GenericResponse.<JsonObject>buildGSON(JsonObject.class)
				.<GenericResponse<JsonObject>>fromJson(signIn.getPayload(), GenericResponse.class).getResponse();
		String token = auth.get("Token").getAsString();
		assertTrue(auth.get("Permissions").getAsJsonArray().toString().contains("\"DSD\""));

		ResponseWrapper wrong = call("POST", "Authentication", login.replace("Deliver2day!", "nope"), null);
		assertEquals(400, wrong.getStatus());
		GenericResponse<?> err = new com.google.gson.Gson().fromJson(wrong.getPayload(), GenericResponse.class);
		assertEquals("The user name or password is incorrect.", err.getErrors().get(0));

		assertEquals(401, call("GET", "items/00012345678905?storeId=1021&barcodeType=UPCA", null, "bogus").getStatus());
		ResponseWrapper item = call("GET", "items/012345678905?storeId=1021&barcodeType=UPCA", null, token);
		ProductInformation info = GenericResponse.<ProductInformation>buildGSON(ProductInformation.class)
				.<GenericResponse<ProductInformation>>fromJson(item.getPayload(), GenericResponse.class).getResponse();
		info.sanitize();
		assertEquals("100234", info.getItemNumber());
		assertFalse(info.getCrossReferenceChain().isEmpty());

		Type list = new TypeToken<ArrayList<StoreLocation>>(){}.getType();
		ResponseWrapper stores = call("GET", "locatestores?latitude=41.5&longitude=-81.7", null, null);
		ArrayList<StoreLocation> found = GenericResponse.<ArrayList<StoreLocation>>buildGSON(list)
				.<GenericResponse<ArrayList<StoreLocation>>>fromJson(stores.getPayload(), GenericResponse.class).getResponse();
		assertEquals("2207", found.get(0).getStoreNumber());
		assertNotNull(found.get(0).getAddress());
		assertTrue(found.get(0).getDistance() < found.get(1).getDistance());
	}

	private ResponseWrapper call(String method, String path, String body, String token) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.getApiUrl() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("RFI-App-Version", "3.2.0");
		if (token != null)
			c.setRequestProperty("AuthToken", token);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		try (InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream()) {
			return new ResponseWrapper(new String(in.readAllBytes(), StandardCharsets.UTF_8), status);
		}
	}
}
