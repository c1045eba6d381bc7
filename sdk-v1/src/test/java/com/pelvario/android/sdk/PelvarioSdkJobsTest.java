/*
 * Checks each job of SDK v1 against the ApiServer from stubs, mostly on separate Pelvario_SDK
 * instances and in two tests on the PelvarioSDK facade's singleton. Tests first set up the content
 * app and player and wait for each recorded callback before the next dependent call. They then
 * inspect what the server stored or how many rows the request queue holds. Robolectric's main
 * looper is advanced by hand to drive the queue's 15-second polling and the 10-second wait for the
 * companion app.
 */
package com.pelvario.android.sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pelvario.android.sdk.database.DatabaseSqlPelvario;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

/** The jobs of SDK v1, each through the SDK against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PelvarioSdkJobsTest {

	private ApiServer server;
	private Context context;
	private RecordingHandler handler;

	@Before
	public void setUp() throws Exception {
		server = server();
		context = RuntimeEnvironment.getApplication();
		handler = new RecordingHandler();
	}

	/**
	 * Builds a separate instance instead of the singleton, with the 800 by 480 screen, the test
	 * credentials and this test's handler.
	 */
	private Pelvario_SDK newSdk() {
		Pelvario_SDK sdk = new Pelvario_SDK(context);
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
		return sdk;
	}

	/** Content app, player, and a gameplay of the subcontent, open on the server. */
	private Pelvario_SDK openGameplay() throws Exception {
		Pelvario_SDK sdk = newSdk();
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		// createGameplay returns Valid at once; the server's answer arrives later through
		// onSuccessCreateGameplay.
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay(SUBCONTENT_UUID));
		waitForCallback(handler, "onSuccessCreateGameplay");
		return sdk;
	}


	private long queuedRows() {
		// Counts the rows of the queue table, which are the requests stored but not yet finally
		// answered.
		return DatabaseUtils.queryNumEntries(DatabaseSqlPelvario.getInstance(context).getReadableDatabase(), "Pelvario");
	}

	@Test
	public void setUpChecksTheContentAppWithTheServer() throws Exception {
		// The facade's setters return a PelvarioResponse at once, while the server check reports
		// through the handler.
		PelvarioSDK sdk = PelvarioSDK.getPelvarioSDK(context);
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
		assertEquals(PelvarioResponse.Valid, sdk.setContentAppUUID(CONTENTAPP_UUID));
		waitForCallback(handler, "onSuccessContentApp");
		assertEquals(PelvarioResponse.Valid, sdk.setContentUUID(CONTENT_UUID));
		assertEquals(PelvarioResponse.Valid, sdk.setSubContentUUID(SUBCONTENT_UUID));

		sdk.setContentAppUUID("99999999999999999999999999999999");
		// An unknown content app uuid fails with a description containing "Not found".
		assertTrue(waitForCallback(handler, "onFailureContentApp").contains("Not found"));
	}

	@Test
	public void identifiesThePlayerByUuidFromTheAppOrByDefault() throws Exception {
		Pelvario_SDK sdk = newSdk();
		sdk.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		assertEquals(tutorId, sdk.tutor.getTutor_id());
		assertEquals("Alex", sdk.fplayer.getNickname());
		// Fetching the player also fetches its tutor, which shows as a GET on the tutor id.
		assertTrue(server.requests().contains("GET /api/v1/tutor/" + tutorId));

		// No Pelvario App, so no reply within 10 s: the default player.
		Pelvario_SDK lonely = newSdk();
		// With no companion app installed nobody answers, so after 10 seconds of main-looper time
		// the SDK falls back to a default player and reports one success.
		RecordingHandler lonelyHandler = new RecordingHandler();
		lonely.setDeveloperHandler(lonelyHandler);
		lonely.getPlayerUUIDFromApp();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Arrays.asList("onSuccessGetPlayerByUUID"), lonelyHandler.calls);
		assertEquals("728bd4a018454777ba2e01a504ab7ad7", lonely.fplayer.getPlayer_uuid());

		// The Pelvario App answers getPlayerUUIDFromApp with a broadcast to the facade's receiver.
		installPelvarioApp(context, "com.pelvario.pelvario");
		RecordingHandler appHandler = new RecordingHandler();
		PelvarioSDK facade = PelvarioSDK.getPelvarioSDK(context);
		facade.setDeveloperCredentials(API_USER, API_KEY);
		facade.setDeveloperHandler(appHandler);
		facade.onResumePelvario();
		facade.getPlayerUUIDFromApp();
		Intent asked = answerAsPelvarioApp(PLAYER_UUID);
		// The request goes out as an intent to the installed app's package, and the reply reaches
		// the facade's player through the broadcast.
		assertEquals("com.xamarin.ServicePelvario", asked.getAction());
		assertEquals("com.pelvario.pelvario", asked.getComponent().getPackageName());
		waitForCallback(appHandler, "onSuccessGetPlayerByUUID");
		// Another 11 seconds takes the clock past the 10-second fallback, and still only one call
		// is recorded, so no second lookup follows the app's answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, appHandler.calls.size());
	}

	@Test
	public void opensPlaysAndClosesAGameplay() throws Exception {
		Pelvario_SDK sdk = openGameplay();
		// The server's gameplay records the player and the content app it was created for.
		JSONObject gameplay = server.gameplay(sdk.gameplay_uuid);
		assertEquals(PLAYER_UUID, gameplay.getString("player_uuid"));
		assertEquals(CONTENTAPP_UUID, gameplay.getString("contentapp_uuid"));
		assertEquals(gameplay.getInt("id"), sdk.gameplay_id);

		assertEquals(PelvarioResponse.Valid, sdk.startPlaying());
		// startPlaying stamps the rawdata start time with a positive value.
		assertTrue(sdk.rawdataVars.startRawdata > 0);

		String uuid = sdk.gameplay_uuid;
		assertEquals(PelvarioResponse.Valid, sdk.closeGameplay());
		waitForCallback(handler, "onSuccessCloseGameplay");
		assertTrue(server.gameplay(uuid).getBoolean("finished"));
		// After the close, startPlaying is refused with GameplayNotCreated.
		assertEquals(PelvarioResponse.GameplayNotCreated, sdk.startPlaying());
	}

	@Test
	public void recordsAGameRoundAndSendsItAsGameRawdata() throws Exception {
		Pelvario_SDK sdk = openGameplay();
		sdk.startPlaying();
		List<Integer> size = Arrays.asList(50, 50);
		// Element ids are lower-cased: "Ball" is sent as ball, so later calls can name it in
		// either case, as startDragging("ball") does.
		assertEquals(PelvarioResponse.Valid, sdk.addElement(new Element("Ball", size, "red", "polygon", "circle", Arrays.asList(100, 100))));
		assertEquals(PelvarioResponse.Valid, sdk.addElements(Arrays.asList(
				new Element("Box", size, "blue", "object", "case", Arrays.asList(300, 100)),
				new Element("Dog", size, "brown", "animal", "dog", Arrays.asList(500, 100)))));
		assertEquals(PelvarioResponse.Valid, sdk.addSound(new Sound("bark", "animal", "dog")));
		assertEquals(PelvarioResponse.Valid, sdk.addFixedAnimation(new Animation("dog", Arrays.asList(500, 100), Arrays.asList(600, 200), "spin", 1000)));
		assertEquals(PelvarioResponse.Valid, sdk.addTarget(new Target("Ball", "Box")));
		assertEquals(PelvarioResponse.Valid, sdk.setEvaluate(Arrays.asList("Ball")));
		assertEquals(PelvarioResponse.Valid, sdk.tapOnObjects("Dog", "success", "bark"));
		assertEquals(PelvarioResponse.Valid, sdk.tapNoObjects(Arrays.asList(10, 20), "error"));
		assertEquals(PelvarioResponse.Valid, sdk.startDragging("ball", Arrays.asList(100, 100)));
		assertEquals(PelvarioResponse.Valid, sdk.finishDragging(Arrays.asList(300, 100), "success"));
		// A started and ended animation follows the fixed one, so the array holds two, the second
		// with type fade_out and end_y 300 taken from endAnimation.
		assertEquals(PelvarioResponse.Valid, sdk.startAnimation("dog", Arrays.asList(500, 100), "fade_out"));
		assertEquals(PelvarioResponse.Valid, sdk.endAnimation("dog", Arrays.asList(500, 300)));
		assertEquals(PelvarioResponse.Valid, sdk.addDynamicField(new DynamicField("level", "int", "3")));
		assertEquals(PelvarioResponse.Valid, sdk.setSuccesses(2));
		assertEquals(PelvarioResponse.Valid, sdk.setFailures(1));
		sdk.sendGameRawData();
		waitForCallback(handler, "onSuccessGameRawData");

		// The body wraps the round with its subtype, gameplay and subcontent; the round itself is
		// under data.
		JSONObject body = server.rawdata().get(0);
		assertEquals("game", body.getString("content_subtype"));
		assertEquals(sdk.gameplay_uuid, body.getString("gameplay_uuid"));
		assertEquals(SUBCONTENT_UUID, body.getString("subcontent_uuid"));
		JSONObject data = body.getJSONObject("data");
		assertEquals(3, data.getJSONArray("elements").length());
		assertEquals("ball", data.getJSONArray("elements").getJSONObject(0).getString("id"));
		assertEquals("bark", data.getJSONArray("sounds").getJSONObject(0).getString("id"));
		JSONArray animations = data.getJSONArray("animations");
		assertEquals(2, animations.length());
		assertEquals("fade_out", animations.getJSONObject(1).getString("type"));
		assertEquals(300, animations.getJSONObject(1).getInt("end_y"));
		assertEquals("box", data.getJSONArray("targets").getJSONObject(0).getString("goal"));
		assertEquals("ball", data.getJSONArray("evaluate").getString(0));
		assertEquals(1, data.getJSONObject("tap_on_objects").getInt("count"));
		assertEquals(20, data.getJSONObject("tap_no_objects").getJSONArray("taps").getJSONObject(0).getInt("y_pos"));
		assertEquals(300, data.getJSONArray("draggings").getJSONObject(0).getInt("end_x"));
		assertEquals("3", data.getJSONArray("DynamicFields").getJSONObject(0).getString("value"));
		assertEquals(2, data.getInt("success"));
		// The width 800 is the one newSdk passed to setDeviceInfo.
		assertEquals(800, data.getJSONObject("device").getInt("w"));
	}

	@Test
	public void sendsEbookAndVideoRawdata() throws Exception {
		Pelvario_SDK sdk = openGameplay();
		sdk.setContentUUID(CONTENT_UUID);
		// The queue sends in order, so rawdata entry 0 is the ebook and entry 1 the video.
		sdk.sendEbookRawData(3, true, false);
		waitForCallback(handler, "onSuccessEbookRawData");
		sdk.sendVideoRawdata(120, 1, 2, 3, 4);
		waitForCallback(handler, "onSuccessVideoRawData");

		JSONObject ebook = server.rawdata().get(0);
		assertEquals("ebook", ebook.getString("content_subtype"));
		assertEquals(CONTENT_UUID, ebook.getString("content_uuid"));
		assertEquals(3, ebook.getJSONObject("data").getInt("numPage"));
		JSONObject video = server.rawdata().get(1);
		assertEquals("video", video.getString("content_subtype"));
		assertEquals(120, video.getJSONObject("data").getInt("view_time"));
		assertEquals(4, video.getJSONObject("data").getInt("replay"));
	}

	@Test
	public void queueKeepsRequestsOfflineAndSendsThemInOrderWithRetries() throws Exception {
		network(context, false);
		Pelvario_SDK sdk = newSdk();
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.setPlayerUUID(PLAYER_UUID);
		// Offline, both requests are stored as two rows and nothing is sent.
		assertEquals(2, queuedRows());
		assertTrue(server.requests().isEmpty());

		// Back online, but paused: the polling is stopped until onResume.
		network(context, true);
		// While paused, 30 seconds pass with no send because the poll was removed. After resuming,
		// one 15-second period sends all three requests (the tutor one is added when the player
		// arrives) and empties the table.
		sdk.onPausePelvario();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(server.requests().isEmpty());
		sdk.onResumePelvario();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		assertEquals(Arrays.asList("GET /api/v1/contentapp/", "GET /api/v1/player/", "GET /api/v1/tutor/" + tutorId),
				server.requests());
		assertEquals(0, queuedRows());

		// A server error is sent again three times, then reported.
		sdk.setDeveloperCredentials(API_USER, "wrong_key");
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		assertTrue(waitForCallback(handler, "onFailureContentApp").contains("api_key may be incorrect"));
		// With the wrong key, one send plus three retries gives 4 requests after the earlier 3;
		// the failing row is dropped, leaving 0 rows.
		assertEquals(4 + 3, server.requests().size());
		assertEquals(0, queuedRows());

		RecordingHandler retried = new RecordingHandler();
		sdk.setDeveloperHandler(retried);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		// The helper gets the action that queues one more content-app request; the first call the
		// new handler records is a success.
		assertRetriesStartAfresh(server, retried, () -> sdk.setContentAppUUID(CONTENTAPP_UUID));
		assertEquals("onSuccessContentApp", retried.calls.get(0));

		// An offline request stays as one row until disposeDB clears the table.
		network(context, false);
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		assertEquals(1, queuedRows());
		sdk.disposeDB();
		assertEquals(0, queuedRows());
	}

	@Test
	public void returnsToThePelvarioAppOrMovesTheTaskBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Pelvario_SDK sdk = newSdk();
		// With no companion app the call returns false and the task moves to the back.
		assertFalse(sdk.returnToPelvarioApp(activity));
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		installPelvarioApp(context, "com.pelvario.pelvario");
		// With the app installed, it is started by its package and true is returned.
		assertTrue(sdk.returnToPelvarioApp(activity));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.pelvario.pelvario", started.getComponent().getPackageName());
	}
}
