package com.pelvario.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelvario.android.sdk.database.DatabaseSqlPelvario;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ApiServer;

/** Shared by the SDK modules' tests: the API stand-in seeded for a test, and waiting for the SDK's callbacks. */
public class SdkTestSupport {

	public static final String API_USER = "test_developer";
	public static final String API_KEY = "test_api_key";
	/**
	 * 32 lower-case characters, the form the SDK accepts in these tests.
	 */
	public static final String CONTENTAPP_UUID = "0123456789abcdef0123456789abcdef";
	public static final String CONTENT_UUID = "11111111111111111111111111111111";
	public static final String SUBCONTENT_UUID = "22222222222222222222222222222222";
	public static final String PLAYER_UUID = "fedcba9876543210fedcba9876543210";

	/**
	 * Set again by every server() call, so it is only valid after one.
	 */
	public static int tutorId;

	/** The stand-in, emptied and seeded with a developer, a content app, a tutor and its player; the SDK's singletons forgotten. */
	public static ApiServer server() throws Exception {
		ApiServer server = ApiServer.start();
		// reset clears what earlier tests stored, before the seeding below.
		server.reset();
		server.addDeveloper(API_USER, API_KEY);
		server.addContentApp(CONTENTAPP_UUID);
		tutorId = server.addTutor("tutor@example.com", "secret", "female");
		server.addPlayer(PLAYER_UUID, "Alex", 60, "male", tutorId);
		// Without this, the next test would reuse the old database helper and facade, so queued
		// rows and SDK state would carry over from one test to the next.
		setStatic(DatabaseSqlPelvario.class, "instance", null);
		setStatic(PelvarioSDK.class, "_pelvarioSDK", null);
		return server;
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Plays the Pelvario App: answers the SDK's last request for the player with its reply broadcast. Returns the request. */
	public static Intent answerAsPelvarioApp(String playerUuid) {
		Application app = RuntimeEnvironment.getApplication();
		// Takes the SDK's started-service intent. Its BroadCastToPelvario extra names the action
		// to reply on.
		Intent asked = shadowOf(app).getNextStartedService();
		app.sendBroadcast(new Intent(asked.getStringExtra("BroadCastToPelvario")).putExtra("player_uuid", playerUuid));
		return asked;
	}

	/** Installs a launchable Pelvario App under the given package, with the service that the SDK asks for the player. */
	public static void installPelvarioApp(Context context, String packageName) throws Exception {
		ComponentName app = new ComponentName(packageName, packageName + ".MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
		// The launcher filter makes the app launchable, which returnToPelvarioApp relies on.
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, launcher);
		ComponentName service = new ComponentName(packageName, packageName + ".ServicePelvario");
		shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
		// The action the SDK's player request targets. Without this filter, the SDK finds no
		// service to ask.
		shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.xamarin.ServicePelvario"));
	}

	/** Takes the device's network down, or brings it back. */
	public static void network(Context context, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	/** Runs the main looper (where the SDK's HTTP answers arrive) until the condition holds, 20 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is in wall-clock time, since HTTP answers come from real threads.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out waiting for the SDK's callback");
			}
			// idle runs the tasks posted so far, and the sleep gives the HTTP threads time to post
			// their answers.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A request that goes through on its third try leaves the next one all its retries: both reach the handler's same callback. */
	public static void assertRetriesStartAfresh(ApiServer server, final RecordingHandler handler, Runnable request) throws Exception {
		// The first request goes through on its third try. The second fails three times and still
		// succeeds, which holds only if the retry count started again from zero.
		server.failNext(2);
		request.run();
		waitFor(() -> handler.calls.size() == 1);
		server.failNext(3);
		request.run();
		waitFor(() -> handler.calls.size() == 2);
		// Both requests reached the same callback, a success or a failure alike.
		assertEquals(handler.calls.get(0), handler.calls.get(1));
	}

	/** After a batch that an invalid entry stops, single additions get their own time again (play started). */
	public static void assertRejectedBatchesLeaveNoSharedTimestamp(Pelvario_SDK sdk) throws Exception {
		// Keeps the batch's times apart from the time of startPlaying.
		Thread.sleep(5);
		List<Integer> size = Arrays.asList(10, 10);
		assertEquals(PelvarioResponse.NonUniqueElementId, sdk.addElements(Arrays.asList(
				new Element("a", size, null, "animal", "dog", Arrays.asList(1, 1)),
				new Element("A", size, null, "animal", "dog", Arrays.asList(1, 1)))));
		// A 10 ms gap makes a fresh time strictly later than one the batch could have left behind.
		Thread.sleep(10);
		sdk.addElement(new Element("c", size, null, "animal", "dog", Arrays.asList(1, 1)));
		// Compares "c" with the first stored element, "a" from the rejected batch. The two are
		// equal if the batch's time were reused.
		assertTrue(later(sdk.rawdata.getElements(), "appears"));

		assertEquals(PelvarioResponse.NonUniqueSoundId, sdk.addSounds(Arrays.asList(new Sound("s"), new Sound("S"))));
		Thread.sleep(10);
		sdk.addSound(new Sound("t"));
		assertTrue(later(sdk.rawdata.getSounds(), "appears"));

		assertEquals(PelvarioResponse.AnimationNoElementRelated, sdk.addFixedAnimations(Arrays.asList(
				new Animation("a", Arrays.asList(1, 1), Arrays.asList(2, 2), "spin", 10),
				new Animation("ghost", Arrays.asList(1, 1), Arrays.asList(2, 2), "spin", 10))));
		Thread.sleep(10);
		sdk.addFixedAnimation(new Animation("c", Arrays.asList(1, 1), Arrays.asList(2, 2), "spin", 10));
		assertTrue(later(sdk.rawdata.getAnimations(), "happens_start"));
	}

	/** The last entry came after the first. */
	private static boolean later(JSONArray array, String key) throws Exception {
		// Strictly greater, so equal times, meaning a shared timestamp, fail.
		return array.getJSONObject(array.length() - 1).getLong(key) > array.getJSONObject(0).getLong(key);
	}

	/** Waits until the handler saw a callback whose name starts with the given one, and returns it. */
	public static String waitForCallback(final RecordingHandler handler, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matches by prefix, so a failure's name is found whatever description follows it.
				return handler.find(name) != null;
			}
		});
		return handler.find(name);
	}

	/** Records every callback as "name" or "name: description". */
	public static class RecordingHandler extends PelvarioAsyncResponseHandler {
		public final List<String> calls = new ArrayList<String>();

		/**
		 * Synchronized because callbacks may be added from other threads while a test polls.
		 */
		public synchronized String find(String name) {
			for (String call : calls) {
				if (call.startsWith(name)) {
					return call;
				}
			}
			return null;
		}

		synchronized void add(String call) {
			calls.add(call);
		}

		@Override public void onSuccessContentApp() { add("onSuccessContentApp"); }
		@Override public void onFailureContentApp(String d) { add("onFailureContentApp: " + d); }
		@Override public void onSuccessGetPlayerByUUID() { add("onSuccessGetPlayerByUUID"); }
		@Override public void onFailureGetPlayerByUUID(String d) { add("onFailureGetPlayerByUUID: " + d); }
		@Override public void onSuccessCreateGameplay() { add("onSuccessCreateGameplay"); }
		@Override public void onFailureCreateGameplay(String d) { add("onFailureCreateGameplay: " + d); }
		@Override public void onSuccessCloseGameplay() { add("onSuccessCloseGameplay"); }
		@Override public void onFailureCloseGameplay(String d) { add("onFailureCloseGameplay: " + d); }
		@Override public void onSuccessVideoRawData() { add("onSuccessVideoRawData"); }
		@Override public void onFailureVideoRawData(String d) { add("onFailureVideoRawData: " + d); }
		@Override public void onSuccessEbookRawData() { add("onSuccessEbookRawData"); }
		@Override public void onFailureEbookRawData(String d) { add("onFailureEbookRawData: " + d); }
		@Override public void onSuccessGameRawData() { add("onSuccessGameRawData"); }
		@Override public void onFailureGameRawdata(String d) { add("onFailureGameRawdata: " + d); }
		@Override public void onSuccessNewPlayer() { add("onSuccessNewPlayer"); }
		@Override public void onFailureNewPlayer(String d) { add("onFailureNewPlayer: " + d); }
		@Override public void onSuccessNewAnonymousPlayer(Player p) { add("onSuccessNewAnonymousPlayer: " + p.getNickname()); }
		@Override public void onFailureNewAnonymousPlayer(String d) { add("onFailureNewAnonymousPlayer: " + d); }
		@Override public void onSuccessPlayerList(List<Player> players) { add("onSuccessPlayerList: " + players.size()); }
		@Override public void onFailurePlayerList(String d) { add("onFailurePlayerList: " + d); }
		@Override public void onSuccessLogin() { add("onSuccessLogin"); }
		@Override public void onFailureLogin(String d) { add("onFailureLogin: " + d); }
		@Override public void onSuccessLogout() { add("onSuccessLogout"); }
		@Override public void onFailureLogout(String d) { add("onFailureLogout: " + d); }
	}
}
