/*
 * Exercises the tutor build of the SDK end to end through its Pelvario_SDK singleton, which setUp
 * resets so each test starts from a fresh instance. Every test uses the same developer credentials
 * and a RecordingHandler. It then waits on recorded callback names and checks the requests and
 * data the ApiServer from stubs received. Each asynchronous call is followed by a wait for its
 * callback before the next call that depends on it, for example a player lookup before a gameplay
 * is created.
 */
package com.pelvario.android.sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** The jobs of SDK v1 with tutor login and players, through the Pelvario_SDK singleton and the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Pelvario004JobsTest {

	private ApiServer server;
	private Context context;
	/**
	 * JUnit builds a new test object for each test, so every test records into its own handler.
	 */
	private RecordingHandler handler = new RecordingHandler();
	private Pelvario_SDK sdk;

	@Before
	public void setUp() throws Exception {
		server = server();
		// Clearing the static instance makes getPelvario_SDK(context) below build a new SDK;
		// otherwise the instance from an earlier test, with its handler and player, would be
		// reused.
		setStatic(Pelvario_SDK.class, "pelvario_SDK", null);
		setStatic(Queue.class, "tries", 0);
		context = RuntimeEnvironment.getApplication();
		sdk = Pelvario_SDK.getPelvario_SDK(context);
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
	}

	/**
	 * Counts recorded calls whose text begins with name, so "onSuccessPlayerList: 1" matches only
	 * list callbacks with that suffix; the handler's monitor is held while iterating.
	 */
	private int count(String name) {
		synchronized (handler) {
			int n = 0;
			for (String call : handler.calls) {
				n += call.startsWith(name) ? 1 : 0;
			}
			return n;
		}
	}

	/**
	 * Used where the same callback is expected a second time in one test, as after a list refresh
	 * or a second player lookup.
	 */
	private void waitForCount(final String name, final int n) throws Exception {
		waitFor(() -> count(name) >= n);
	}

	/**
	 * The player lookup has to succeed before createGameplay, and the gameplay has to exist before
	 * startPlaying; each wait keeps that order.
	 */
	private void openGameplay() throws Exception {
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		sdk.createGameplay(SUBCONTENT_UUID);
		waitForCallback(handler, "onSuccessCreateGameplay");
		sdk.startPlaying();
	}

	/**
	 * These tests treat login as done once the player list arrives, which follows the login
	 * success.
	 */
	private void login() throws Exception {
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.login("tutor@example.com", "secret");
		waitForCallback(handler, "onSuccessPlayerList");
	}


	@Test
	public void setUpFindsTheContentApp() throws Exception {
		// A null context is accepted here because the instance already exists: the call returns
		// the one made in setUp.
		assertTrue(sdk == Pelvario_SDK.getPelvario_SDK(null));
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		waitForCallback(handler, "onSuccessContentApp");
		// The content app check is the first request the server sees.
		assertTrue(server.requests().get(0).startsWith("GET /api/v1/contentapp"));
	}

	@Test
	public void identifiesThePlayerByUuidAndFromTheApp() throws Exception {
		sdk.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		// Looking up a player also fills in its tutor.
		assertEquals(tutorId, sdk.tutor.getTutor_id());
		assertEquals("Alex", sdk.getSelectedPlayer().getNickname());

		// With the companion app installed and onResumePelvario called, the app's answer starts a
		// second player lookup, so the server sees two GET player requests in all.
		installPelvarioApp(context, "com.pelvario.telefonica");
		sdk.onResumePelvario();
		sdk.getPlayerUUIDFromApp();
		answerAsPelvarioApp(PLAYER_UUID);
		waitForCount("onSuccessGetPlayerByUUID", 2);
		assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /api/v1/player")).count());
	}

	@Test
	public void opensAndClosesAGameplay() throws Exception {
		openGameplay();
		// Kept before closing, because the check after the close reads the server's gameplay by
		// this uuid.
		String uuid = sdk.gameplay_uuid;
		assertEquals(server.gameplay(uuid).getInt("id"), sdk.gameplay_id);
		sdk.closeGameplay();
		waitForCallback(handler, "onSuccessCloseGameplay");
		assertTrue(server.gameplay(uuid).getBoolean("finished"));
	}

	@Test
	public void sendsAGameRound() throws Exception {
		openGameplay();
		List<Integer> size = Arrays.asList(40, 40);
		// Ids and vocabularies are stored in lower case: "SPIN" is sent as spin and the goal
		// "Bowl" as bowl.
		assertEquals(PelvarioResponse.Valid, sdk.addElements(Arrays.asList(
				new Element("Cat", size, "black", "animal", "cat", Arrays.asList(100, 100)),
				new Element("Bowl", size, "white", "object", "cup", Arrays.asList(300, 300)))));
		assertEquals(PelvarioResponse.Valid, sdk.addSound(new Sound("meow", "animal", "cat")));
		assertEquals(PelvarioResponse.Valid, sdk.addFixedAnimation(new Animation("cat", Arrays.asList(100, 100), Arrays.asList(150, 100), "SPIN", 500)));
		assertEquals(PelvarioResponse.Valid, sdk.setTarget(new Target("Cat", "Bowl")));
		assertEquals(PelvarioResponse.Valid, sdk.setEvaluate(Arrays.asList("cat")));
		assertEquals(PelvarioResponse.Valid, sdk.tapOnObjects("cat", "success", "meow"));
		assertEquals(PelvarioResponse.Valid, sdk.startDragging("cat", Arrays.asList(100, 100)));
		assertEquals(PelvarioResponse.Valid, sdk.finishDragging(Arrays.asList(300, 300), "success"));
		sdk.sendGameRawData();
		waitForCallback(handler, "onSuccessGameRawData");

		JSONObject data = server.rawdata().get(0).getJSONObject("data");
		assertEquals(2, data.getJSONArray("elements").length());
		// No dimension was set, so the element reports 2d.
		assertEquals("2d", data.getJSONArray("elements").getJSONObject(0).getString("dimension"));
		assertEquals("spin", data.getJSONArray("animations").getJSONObject(0).getString("type"));
		assertEquals("bowl", data.getJSONArray("targets").getJSONObject(0).getString("goal"));
		assertEquals("meow", data.getJSONObject("tap_on_objects").getJSONArray("taps").getJSONObject(0).getString("sound_id"));
		assertEquals(300, data.getJSONArray("draggings").getJSONObject(0).getInt("end_y"));
	}

	@Test
	public void sendsEbookAndVideoRawdata() throws Exception {
		openGameplay();
		sdk.setContentUUID(CONTENT_UUID);
		sdk.sendEbookRawData(2, false, true);
		waitForCallback(handler, "onSuccessEbookRawData");
		sdk.sendVideoRawdata(60, 0, 0, 1, 0);
		waitForCallback(handler, "onSuccessVideoRawData");
		assertEquals(2, server.rawdata().get(0).getJSONObject("data").getInt("numPage"));
		assertEquals(60, server.rawdata().get(1).getJSONObject("data").getInt("view_time"));
	}

	@Test
	public void queueKeepsRequestsOfflineAndRetriesErrors() throws Exception {
		// Offline, both calls are only stored; the empty request list shows that nothing was sent.
		network(context, false);
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.setPlayerUUID(PLAYER_UUID);
		assertTrue(server.requests().isEmpty());
		network(context, true);
		// Advancing the main looper 15 seconds lets the queue's periodic check run; the three
		// requests arrive in order, the tutor fetch after the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		assertEquals(Arrays.asList("GET /api/v1/contentapp/", "GET /api/v1/player/", "GET /api/v1/tutor/" + tutorId),
				server.requests());

		sdk.setDeveloperCredentials(API_USER, "wrong_key");
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		// A wrong key fails the first send and each of three retries: 4 more requests on top of
		// the earlier 3, so 7 in all.
		assertTrue(waitForCallback(handler, "onFailureContentApp").contains("api_key may be incorrect"));
		assertEquals(3 + 4, server.requests().size());

		// A fresh handler keeps the retried request's callbacks apart from the earlier failure;
		// the helper gets the action that queues one more content-app request.
		RecordingHandler retried = new RecordingHandler();
		sdk.setDeveloperHandler(retried);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		assertRetriesStartAfresh(server, retried, () -> sdk.setContentAppUUID(CONTENTAPP_UUID));
		assertEquals("onSuccessContentApp", retried.calls.get(0));
	}

	@Test
	public void returnsToThePelvarioApp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Without the app installed, returning fails and the task is moved to the back instead.
		assertEquals(false, sdk.returnToPelvarioApp(activity));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		installPelvarioApp(context, "com.pelvario.telefonica");
		assertEquals(true, sdk.returnToPelvarioApp(activity));
		assertEquals("com.pelvario.telefonica", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void tutorLogsInAndOut() throws Exception {
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.login("tutor@example.com", "wrong");
		// A refused login leaves the tutor id at -1, the value for nobody logged in.
		assertTrue(waitForCallback(handler, "onFailureLogin").contains("do not match"));
		assertEquals(-1, sdk.tutor.getTutor_id());

		sdk.login("tutor@example.com", "secret");
		waitForCallback(handler, "onSuccessLogin");
		assertEquals(tutorId, sdk.tutor.getTutor_id());
		// The tutor uuid comes from the server tutor's userprofile_uuid.
		assertEquals(server.tutor(tutorId).getString("userprofile_uuid"), sdk.tutor.getTutor_uuid());
		waitForCallback(handler, "onSuccessPlayerList: 1");

		// Logout resets the tutor id to -1 and drops the player list.
		sdk.logout();
		waitForCallback(handler, "onSuccessLogout");
		assertEquals(-1, sdk.tutor.getTutor_id());
		assertNull(sdk.getPlayerList());
	}

	@Test
	public void managesPlayers() throws Exception {
		login();
		// Adding Bea refreshes the list to two players; a second "Alex" is refused because that
		// nickname exists.
		sdk.newPlayer("Bea", 30, "G");
		waitForCallback(handler, "onSuccessNewPlayer");
		waitForCallback(handler, "onSuccessPlayerList: 2");
		sdk.newPlayer("Alex", 61, "B");
		assertTrue(waitForCallback(handler, "onFailureNewPlayer").contains("already exists"));

		List<String> nicknames = new ArrayList<String>();
		for (Player player : sdk.getPlayerList()) {
			nicknames.add(player.getNickname());
		}
		// The list keeps the server's order: Alex first, then Bea.
		assertEquals(Arrays.asList("Alex", "Bea"), nicknames);
		String bea = sdk.getPlayerList().get(1).getUUID();
		sdk.selectPlayer(bea);
		assertEquals("Bea", sdk.getSelectedPlayer().getNickname());
		assertEquals(30, sdk.getSelectedPlayer().getMonths());
		// Selecting a uuid that is not in the list throws IllegalArgumentException.
		try {
			sdk.selectPlayer("00000000000000000000000000000000");
			fail("an unknown player is selected");
		} catch (IllegalArgumentException expected) {
		}
		// After the server drops Bea, the refresh yields a one-player list again (the second such
		// callback after the login's), and Bea can no longer be selected.
		server.removePlayer(bea);
		sdk.refreshPlayerList();
		waitForCount("onSuccessPlayerList: 1", 2);
		try {
			sdk.selectPlayer(bea);
			fail("a removed player is selected");
		} catch (IllegalArgumentException expected) {
		}

		// The anonymous player is reported with its nickname, then looked up and selected; the
		// server then holds Alex and Cai, two players.
		sdk.newAnonymousPlayer("Cai", 20);
		assertEquals("onSuccessNewAnonymousPlayer: Cai", waitForCallback(handler, "onSuccessNewAnonymousPlayer"));
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		assertEquals("Cai", sdk.getSelectedPlayer().getNickname());
		assertEquals(sdk.getSelectedPlayer().getUUID(), sdk.fplayer.getPlayer_uuid());
		assertEquals(2, server.players().size());
	}

	@Test
	public void aRejectedBatchLeavesNoSharedTimestamp() throws Exception {
		// With the network off, requests stay queued, so the checks work only on the SDK's local
		// recording state.
		network(context, false);
		sdk.setPlayerUUID(PLAYER_UUID);
		sdk.createGameplay(SUBCONTENT_UUID);
		sdk.startPlaying();
		assertRejectedBatchesLeaveNoSharedTimestamp(sdk);
	}

	@Test
	public void lowerCaseVocabulariesAndTheCallersDragPosition() throws Exception {
		network(context, false);
		sdk.setPlayerUUID(PLAYER_UUID);
		sdk.createGameplay(SUBCONTENT_UUID);
		sdk.startPlaying();
		Thread.sleep(5);
		// "3D", "fade_in" and "FADE_OUT" are accepted whatever their case, while an unknown type
		// such as "wobble" returns InvalidAnimationType.
		Element cube = new Element("Cube", Arrays.asList(10, 10), null, "polygon", "square", Arrays.asList(5, 5));
		cube.setDimension("3D");
		assertEquals(PelvarioResponse.Valid, sdk.addElement(cube));
		assertEquals(PelvarioResponse.Valid, sdk.addFixedAnimation(new Animation("cube", Arrays.asList(5, 5), Arrays.asList(9, 9), "fade_in", 10)));
		assertEquals(PelvarioResponse.Valid, sdk.startAnimation("cube", Arrays.asList(5, 5), "FADE_OUT"));
		assertEquals(PelvarioResponse.InvalidAnimationType, sdk.startAnimation("cube", Arrays.asList(5, 5), "wobble"));

		// finishDragging leaves the list passed to startDragging unchanged, and a second finish
		// without a new start returns UnstartedDragging.
		List<Integer> start = Arrays.asList(5, 5);
		assertEquals(PelvarioResponse.Valid, sdk.startDragging("cube", start));
		assertEquals(PelvarioResponse.Valid, sdk.finishDragging(Arrays.asList(7, 7), "none"));
		assertEquals(Arrays.asList(5, 5), start);
		assertEquals(PelvarioResponse.UnstartedDragging, sdk.finishDragging(Arrays.asList(7, 7), "none"));
	}
}
