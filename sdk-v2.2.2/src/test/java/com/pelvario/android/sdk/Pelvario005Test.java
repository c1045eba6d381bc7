/*
 * Robolectric tests of SDK v2.2.2 that go through ISDK with the network up, then check both the
 * handler's callbacks and what the server recorded in gameplays() and rawdata(). setUp reseeds the
 * server and clears the database and facade singletons. It then configures the SDK with a screen
 * size, credentials and a RecordingHandler. openGameplay holds the setup order that a gameplay
 * needs. waitFor and waitForCallback pump the main looper, since the HTTP answers are delivered
 * there. Two calls outside ISDK are reached by casting to Pelvario_SDK.
 */
package com.pelvario.android.sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.pelvario.android.sdk.database.DatabaseSqlPelvario;
import com.pelvario.android.sdk.dynamicfields.DynamicField;
import com.pelvario.android.sdk.elements.Element;
import com.pelvario.android.sdk.elements.NumberElement;
import com.pelvario.android.sdk.goals.SelectionGoal;
import com.pelvario.android.sdk.goals.TappingGoal;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** The jobs of SDK v2.2.2, through its own Pelvario_SDK and ISDK against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Pelvario005Test {

	private ApiServer server;
	private Context context;
	private RecordingHandler handler = new RecordingHandler();
	/**
	 * Typed as the interface so the tests use the public contract; casts are needed only for
	 * onFailureCreateFinalGameplay and disposeDB.
	 */
	private ISDK sdk;

	@Before
	public void setUp() throws Exception {
		server = server();
		context = RuntimeEnvironment.getApplication();
		sdk = new Pelvario_SDK(context);
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
	}

	/**
	 * Each wait holds back the next step until the previous request has been answered.
	 */
	private void openGameplay() throws Exception {
		assertEquals(PelvarioResponse.Valid, sdk.setContentAppUUID(CONTENTAPP_UUID));
		waitForCallback(handler, "onSuccessContentApp");
		sdk.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		// Checked deliberately before setContentUUID to see the rejection.
		assertEquals(PelvarioResponse.ContentUUIDNotSet, sdk.createGameplay());
		assertEquals(PelvarioResponse.Valid, sdk.setContentUUID(CONTENT_UUID));
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay());
		// Waiting here means the server already holds the gameplay when callers read gameplays().
		waitForCallback(handler, "onSuccessCreateGameplay");
	}

	@Test
	public void setsUpAndOpensAGameplay() throws Exception {
		openGameplay();
		JSONObject gameplay = server.gameplays().get(0);
		assertEquals(PLAYER_UUID, gameplay.getString("player_uuid"));
		assertEquals(CONTENTAPP_UUID, gameplay.getString("contentapp_uuid"));
		assertEquals(PelvarioResponse.Valid, sdk.closeGameplay());
		waitForCallback(handler, "onSuccessCloseGameplay");
		// Read again after the close callback, because the JSONObject from before holds the
		// earlier state.
		assertTrue(server.gameplays().get(0).getBoolean("finished"));
	}

	@Test
	public void eachRoundSendsOnlyItsOwnElementsAndGoals() throws Exception {
		openGameplay();
		sdk.setSubContentUUID(SUBCONTENT_UUID);
		sdk.startPlaying();
		NumberElement five = new NumberElement("five");
		// Comes back in the first round's t_params as "value".
		five.set_value(5);
		assertEquals(PelvarioResponse.Valid, sdk.addElements(Arrays.asList(five, new Element("six"))));
		SelectionGoal pick = new SelectionGoal("pick");
		pick.set_n_correct_choices(1);
		assertEquals(PelvarioResponse.Valid, sdk.addGoals(Arrays.asList(pick, new TappingGoal("tap", "five"))));
		// The three-argument form names the tapped element; the two-argument form on the next line
		// gives only the goal.
		assertEquals(PelvarioResponse.Valid, sdk.newBasicInteraction("success", "five", "tap"));
		assertEquals(PelvarioResponse.Valid, sdk.newBasicInteraction("error", "pick"));
		sdk.sendGameRawData();
		// Waiting for this first round keeps it at index 0 of rawdata().
		waitForCallback(handler, "onSuccessGameRawData");

		sdk.startPlaying();
		sdk.addElement(new Element("seven"));
		sdk.addGoal(new TappingGoal("tap_seven", "seven"));
		assertEquals(PelvarioResponse.Valid, sdk.addDynamicField(new DynamicField("word", "string", "猫", null)));
		sdk.sendGameRawData();
		// waitForCallback would return at once, because the first onSuccessGameRawData already
		// matches; counting the server's entries waits for the second round instead.
		waitFor(() -> server.rawdata().size() == 2);

		JSONObject first = server.rawdata().get(0).getJSONObject("data");
		assertEquals(2, first.getJSONArray("elements").length());
		assertEquals(5, first.getJSONArray("elements").getJSONObject(0).getJSONObject("t_params").getInt("value"));
		assertEquals(1, first.getJSONObject("goals").getJSONObject("pick").getJSONObject("t_params").getInt("n_correct_choices"));
		assertEquals(2, first.getJSONArray("basic_interactions").length());
		JSONObject second = server.rawdata().get(1).getJSONObject("data");
		// One element, and one goal in the next check, show that the first round's additions were
		// not sent again.
		assertEquals(1, second.getJSONArray("elements").length());
		assertEquals("seven", second.getJSONArray("elements").getJSONObject(0).getString("id"));
		assertEquals(1, second.getJSONObject("goals").length());
		// The non-ASCII value reaches the server unchanged.
		assertEquals("猫", second.getJSONArray("DynamicFields").getJSONObject(0).getString("value"));
	}

	@Test
	public void gameplaysThatFailOrCloseEarlyDoNotStayOpen() throws Exception {
		sdk.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		sdk.setContentUUID(CONTENT_UUID);
		// Closed before the server answered: its id arrives after the close.
		sdk.createGameplay();
		sdk.closeGameplay();
		// The create reply arrives after the close.
		waitForCallback(handler, "onSuccessCreateGameplay");
		network(context, false);
		// Valid, although that reply came late, so the early close left no gameplay open.
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay());
		sdk.closeGameplay();
		sdk.closeGameplay();
		// The third close finds nothing open; the second close's result is not checked.
		assertEquals(PelvarioResponse.GameplayNotCreated, sdk.closeGameplay());

		assertEquals(PelvarioResponse.Valid, sdk.createGameplay());
		// What the queue hands on when the connection fails on every try.
		((Pelvario_SDK) sdk).onFailureCreateFinalGameplay(new java.net.ConnectException("Connection refused"), null);
		assertTrue(handler.find("onFailureCreateGameplay").contains("Exception when connecting"));
		// Valid again shows that the failure callback closed the gameplay.
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay());
	}

	@Test
	public void sendsEbookAndVideoRawdata() throws Exception {
		openGameplay();
		sdk.addElement(new Element("page"));
		sdk.sendEbookRawData(1, true, false);
		waitForCallback(handler, "onSuccessEbookRawData");
		// A pause of -1 is rejected and reported to the handler during the call itself, so find on
		// the next line needs no wait.
		sdk.sendVideoRawdata(10, -1, 0, 0, 0);
		assertTrue(handler.find("onFailureVideoRawData").contains("negative"));
		sdk.sendVideoRawdata(10, 1, 0, 0, 0);
		waitForCallback(handler, "onSuccessVideoRawData");
		// Index 0 is the ebook send and index 1 the second video send; the rejected video send
		// never reached the server.
		assertEquals(1, server.rawdata().get(0).getJSONObject("data").getInt("numPage"));
		assertEquals(10, server.rawdata().get(1).getJSONObject("data").getInt("view_time"));
	}

	@Test
	public void disposeDBEmptiesTheQueue() {
		// Without a network both requests stay in the SQLite queue.
		network(context, false);
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.setPlayerUUID(PLAYER_UUID);
		// One queued row for each of the two calls above.
		assertEquals(2, DatabaseUtils.queryNumEntries(DatabaseSqlPelvario.getInstance(context).getReadableDatabase(), "Pelvario"));
		((Pelvario_SDK) sdk).disposeDB();
		assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseSqlPelvario.getInstance(context).getReadableDatabase(), "Pelvario"));
	}
}
