/*
 * Runs one whole gameplay through Pelvario_SDK against the stub API server and prints each step's
 * response. Setup calls come first. Each networked step is then followed by a wait for its named
 * success callback on the recording handler: the player lookup, the gameplay creation, the rawdata
 * send and the close. The round declares a three-sided shape, a tapping goal on it and one success
 * interaction, and sends them as game rawdata before closing.
 */
package com.pelvario.android.sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;

import com.pelvario.android.sdk.elements.ShapeElement;
import com.pelvario.android.sdk.goals.TappingGoal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gameplay of SDK v2.2.2 against the API stand-in: set up, a round with a shape to tap, sent as game rawdata. */
@RunWith(RobolectricTestRunner.class)
public class Sdk005Example {

	@Test
	public void run() throws Exception {
		stubs.ApiServer server = server();
		RecordingHandler handler = new RecordingHandler();
		ISDK sdk = new Pelvario_SDK(RuntimeEnvironment.getApplication());
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.setPlayerUUID(PLAYER_UUID);
		// Waits for the player lookup that the setup calls started, so createGameplay runs with
		// the player already known.
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		System.out.println("createGameplay: " + sdk.createGameplay(SUBCONTENT_UUID));
		waitForCallback(handler, "onSuccessCreateGameplay");
		System.out.println("startPlaying: " + sdk.startPlaying());
		ShapeElement triangle = new ShapeElement("triangle");
		triangle.set_n_sides(3);
		System.out.println("addElement: " + sdk.addElement(triangle));
		System.out.println("addGoal: " + sdk.addGoal(new TappingGoal("tap_triangle", "triangle")));
		System.out.println("newBasicInteraction: " + sdk.newBasicInteraction("success", "triangle", "tap_triangle"));
		sdk.sendGameRawData();
		waitForCallback(handler, "onSuccessGameRawData");
		System.out.println("closeGameplay: " + sdk.closeGameplay());
		waitForCallback(handler, "onSuccessCloseGameplay");
		System.out.println("Callbacks: " + handler.calls);
		// Prints the first rawdata record the stub server stored, which is the one sent by
		// sendGameRawData above.
		System.out.println("Stored game rawdata: " + server.rawdata().get(0));
	}
}
