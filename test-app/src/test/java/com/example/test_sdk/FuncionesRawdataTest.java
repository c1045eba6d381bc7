package com.example.test_sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.pelvario.android.sdk.Pelvario_SDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FuncionesRawdataTest {

	@Test
	public void sampleCallsEndInAGameRawdataOnTheServer() throws Exception {
		ApiServer server = server();
		RecordingHandler handler = new RecordingHandler();
		// A gameplay must be open and playing before the helpers run.
		Pelvario_SDK sdk = SampleCallsExample.startGameplay(handler);
		SampleCallsExample.playSampleRound(sdk);
		sdk.sendGameRawData();
		waitForCallback(handler, "onSuccessGameRawData");

		// Only the first stored rawdata is read. One sendGameRawData call is expected to store
		// exactly one.
		JSONObject data = server.rawdata().get(0).getJSONObject("data");
		// elemento_prueba from funcionAddElement plus the five from funcionAddElements.
		assertEquals(6, data.getJSONArray("elements").length());
		assertEquals("elemento_prueba", data.getJSONArray("elements").getJSONObject(0).getString("id"));
		// addSounds repeats sonido_1 (added by addSound) and sonido_2: only addSound's is kept.
		assertEquals(1, data.getJSONArray("sounds").length());
		// 1 + 4 fixed animations and the live one of elemento_1, whose upper-case type is accepted.
		assertEquals(6, data.getJSONArray("animations").length());
		assertEquals("linear_translation", data.getJSONArray("animations").getJSONObject(5).getString("type"));
		// The sample targets map each element to itself, which the SDK refuses.
		assertEquals(0, data.getJSONArray("targets").length());
		assertEquals(4, data.getJSONArray("evaluate").length());
		assertEquals("elemento_2", data.getJSONObject("tap_on_objects").getJSONArray("taps").getJSONObject(0).getString("element_id"));
		// The single tap made by funcionTapNoObject.
		assertEquals(1, data.getJSONObject("tap_no_objects").getInt("count"));
		assertEquals("elemento_prueba", data.getJSONArray("draggings").getJSONObject(0).getString("element_id"));
		assertEquals(10, data.getInt("success"));
		assertEquals(5, data.getInt("fails"));
	}
}
