/*
 * Runs one whole session against the ApiServer from stubs and prints each step: a tutor logs in,
 * the first listed player is chosen, a gameplay is created and started, a tapped star with one
 * success is recorded, and the round is sent before the gameplay is closed.
 */
package com.pelvario.android.sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gameplay of sdk-v1-tutor against the API stand-in: a tutor logs in, picks a player, plays a round and sends it. */
@RunWith(RobolectricTestRunner.class)
public class Sdk004Example {

	@Test
	public void run() throws Exception {
		stubs.ApiServer server = server();
		RecordingHandler handler = new RecordingHandler();
		Pelvario_SDK sdk = Pelvario_SDK.getPelvario_SDK(RuntimeEnvironment.getApplication());
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.login("tutor@example.com", "secret");
		// The player list arrives after the login, and selectPlayer needs a uuid from it.
		waitForCallback(handler, "onSuccessPlayerList");
		Player player = sdk.getPlayerList().get(0);
		sdk.selectPlayer(player.getUUID());
		System.out.println("Playing as " + player.getNickname() + " (" + player.getMonths() + " months)");

		sdk.createGameplay(SUBCONTENT_UUID);
		waitForCallback(handler, "onSuccessCreateGameplay");
		sdk.startPlaying();
		System.out.println("addElement: " + sdk.addElement(new Element("Star", Arrays.asList(30, 30), "yellow", "polygon", "star", Arrays.asList(200, 120))));
		System.out.println("tapOnObjects: " + sdk.tapOnObjects("star", "success"));
		System.out.println("setSuccesses: " + sdk.setSuccesses(1));
		// The round is sent and its success awaited before closeGameplay is called.
		sdk.sendGameRawData();
		waitForCallback(handler, "onSuccessGameRawData");
		sdk.closeGameplay();
		waitForCallback(handler, "onSuccessCloseGameplay");
		System.out.println("Callbacks: " + handler.calls);
		System.out.println("Stored game rawdata: " + server.rawdata().get(0).getJSONObject("data"));
	}
}
