/*
 * Plays the AIR runtime's side against the stub API server. It loads the extension through
 * AirRuntime, calls each function by its ActionScript name with the arguments in that function's
 * order, and prints each answer. Steps that depend on the network wait for their effect: the tutor
 * request reaching the server, and the create and close success events recorded by the context.
 * The final print lists every status event the handler dispatched.
 */
package com.pelvario.adobe.ane;

import static com.pelvario.android.sdk.SdkTestSupport.*;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/**
 * The AIR runtime's part, against the API stand-in: loads the extension and calls each of its
 * functions as ActionScript would, printing every answer and the status events dispatched.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeRun {

	private AirRuntime air;

	/**
	 * A function that answers nothing prints as "null", since the concatenation turns the null
	 * answer into that text.
	 */
	private void call(String name, Object... args) throws Exception {
		System.out.println(name + " -> " + air.call(name, args));
	}

	@Test
	public void run() throws Exception {
		ApiServer server = server();
		air = new AirRuntime();
		installPelvarioApp(RuntimeEnvironment.getApplication(), "com.pelvario.pelvario");
		call("initFunction", API_USER, API_KEY, 800, 480, "beta", true);
		call("onResumePelvario");
		// The Pelvario App answers with the player.
		answerAsPelvarioApp(PLAYER_UUID);
		// Blocks until the stub server has logged the tutor request for tutorId, so createGameplay
		// runs only after the player's answer was handled.
		waitFor(() -> server.requests().contains("GET /api/v1/tutor/" + tutorId));
		call("createGameplay", SUBCONTENT_UUID);
		waitFor(() -> air.context.getStatusEvents().contains("onSuccessCreateGameplay|"));
		call("addElement", "ball", 40, 40, "bouncing");
		call("addTextElement", "word", -1, -1, "", "cat", "en");
		call("addShapeElement", "square", 30, 30, "", 4);
		call("addNumberElement", "seven", 20, 20, "", 7);
		call("addGoal", "plain", -1, true, "");
		call("addMatchingGoal", "match", 3000, false, "word", "ball", "colour");
		call("addSelectionGoal", "select", -1, true, "", 1, 2, true, "tap");
		call("addTappingGoal", "tap", -1, false, "", "square");
		call("newBasicInteraction", "success", "square", "tap", -1, -1, -1);
		call("addDynamicField", "{\"name\":\"level\",\"type\":\"dict\",\"fields\":[{\"name\":\"n\",\"type\":\"int\",\"value\":\"2\"}]}");
		call("closeGameplay");
		waitFor(() -> air.context.getStatusEvents().contains("onSuccessCloseGameplay|"));
		call("onPausePelvario");
		System.out.println("Status events: " + air.context.getStatusEvents());
	}
}
