package com.example.test_sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;

import com.pelvario.android.sdk.Pelvario_SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/**
 * The test app's sample calls, run as the app would against the API stand-in: set up the SDK, open
 * a gameplay, call every funcionesRawdata helper in the order a round needs, send the game rawdata
 * and print each response and what the stand-in stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleCallsExample {

	/** Every helper in the order a round needs; each prints the SDK's response. */
	static void playSampleRound(Pelvario_SDK sdk) {
		// Order matters. Elements and animations are added before the taps, drags and live
		// animation that name them. AddSound runs before AddSounds so that sonido_1 counts as a
		// repeat. StartDragging and StartAnimation each come before the step that ends them.
		String[] steps = { "AddElement", "AddElements", "AddSound", "AddSounds", "AddFixedAnimation",
				"AddFixedAnimations", "SetTargets", "SetEvaluate", "TapOnObject", "TapNoObject", "StartDragging",
				"FinishDragging", "StartAnimation", "EndAnimation", "SetSuccesses", "SetFails" };
		for (String step : steps) {
			System.out.print("funcion" + step + ": ");
			try {
				// Looked up by name. Each step must match a public static "funcion" + step method
				// taking a single Pelvario_SDK, or NoSuchMethodException is thrown.
				funcionesRawdata.class.getMethod("funcion" + step, Pelvario_SDK.class).invoke(null, sdk);
			} catch (Exception e) {
				// Stops the round at the first failing step. That step's label has already been
				// printed without a newline.
				throw new IllegalStateException(e);
			}
		}
	}

	/** The host's part: the SDK set up against the stand-in, with a gameplay open and playing. */
	static Pelvario_SDK startGameplay(RecordingHandler handler) throws Exception {
		Pelvario_SDK sdk = new Pelvario_SDK(RuntimeEnvironment.getApplication());
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
		sdk.setDeviceInfo(800, 480);
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		sdk.setPlayerUUID(PLAYER_UUID);
		// The player lookup must finish before createGameplay is called.
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		sdk.createGameplay(SUBCONTENT_UUID);
		waitForCallback(handler, "onSuccessCreateGameplay");
		// Required before the helpers record anything for this gameplay.
		sdk.startPlaying();
		return sdk;
	}

	@Test
	public void run() throws Exception {
		ApiServer server = server();
		RecordingHandler handler = new RecordingHandler();
		Pelvario_SDK sdk = startGameplay(handler);
		playSampleRound(sdk);
		sdk.sendGameRawData();
		waitForCallback(handler, "onSuccessGameRawData");
		System.out.println("Callbacks: " + handler.calls);
		System.out.println("Stored game rawdata: " + server.rawdata().get(0).toString(2));
	}
}
