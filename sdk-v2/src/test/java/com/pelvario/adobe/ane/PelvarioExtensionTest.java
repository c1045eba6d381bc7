package com.pelvario.adobe.ane;

import static com.pelvario.android.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.pelvario.android.sdk.dynamicfields.DynamicField;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** The extension as the AIR runtime joins it: PelvarioExtension -> context -> function map -> SDK. */
@RunWith(RobolectricTestRunner.class)
public class PelvarioExtensionTest {

	private ApiServer server;
	private AirRuntime air;

	@Before
	public void setUp() throws Exception {
		server = server();
		air = new AirRuntime();
	}

	/** init, resume (the Pelvario App answers with the player), and a gameplay of the subcontent. */
	private void startGameplay() throws Exception {
		installPelvarioApp(RuntimeEnvironment.getApplication(), "com.pelvario.pelvario");
		assertEquals("Valid", air.call("initFunction", API_USER, API_KEY, 800, 480, "beta", true));
		assertEquals("Valid", air.call("onResumePelvario"));
		answerAsPelvarioApp(PLAYER_UUID);
		waitFor(() -> server.requests().contains("GET /api/v1/tutor/" + tutorId));
		assertEquals("Valid", air.call("createGameplay", SUBCONTENT_UUID));
		waitFor(() -> air.context.getStatusEvents().contains("onSuccessCreateGameplay|"));
	}

	@Test
	public void initResumeAndCreateGameplayReachTheServer() throws Exception {
		startGameplay();
		JSONObject gameplay = server.gameplays().get(0);
		assertEquals(PLAYER_UUID, gameplay.getString("player_uuid"));
		// The gameplay uuid is generated, so only its length is compared with a subcontent uuid.
		assertEquals(SUBCONTENT_UUID.length(), gameplay.getString("gameplay_uuid").length());
		// An invalid uuid answers at once and also dispatches a failure event, with the reason
		// after the '|'.
		assertEquals("InvalidUUID", air.call("createGameplay", "nope"));
		assertTrue(air.context.getStatusEvents().contains("onFailureCreateGameplay|Error: Invalid SubContent UUID: 'nope'"));
	}

	@Test
	public void elementAndGoalFunctionsDeclareInTheSdk() throws Exception {
		air.call("initFunction", API_USER, API_KEY, 800, 480, "beta", true);
		// "Ball" is stored as "ball". That is why the later "ball" answers NonUniqueId, and why
		// element_ids lists it in lower case.
		assertEquals("Valid", air.call("addElement", "Ball", 40, 40, "bouncing"));
		// A -1 width and height still answer Valid.
		assertEquals("Valid", air.call("addTextElement", "word", -1, -1, "", "cat", "en"));
		assertEquals("Valid", air.call("addShapeElement", "square", 10, 10, "", 4));
		// Even with InvalidSize, "seven" ends up in element_ids, as the assertion below expects.
		assertEquals("InvalidSize", air.call("addNumberElement", "seven", 900, 10, "", 7));
		assertEquals("NonUniqueId", air.call("addElement", "ball", -1, -1, ""));
		// Too few arguments, or an argument of the wrong type, give no answer (null) instead of a
		// response code.
		assertNull(air.call("addElement", "too", "few"));
		assertNull(air.call("addShapeElement", "sides", 1, 1, "", "four"));

		assertEquals("Valid", air.call("addGoal", "plain", -1, true, ""));
		assertEquals("Valid", air.call("addMatchingGoal", "match", 3000, false, "word", "ball", "colour"));
		assertEquals("Valid", air.call("addSelectionGoal", "select", -1, true, "", 1, 2, true, "tap"));
		assertEquals("Valid", air.call("addTappingGoal", "tap", -1, false, "", "square"));
		// tap2 answers InvalidId but is still listed in goal_ids below.
		assertEquals("InvalidId", air.call("addTappingGoal", "tap2", -1, false, "", "ghost"));
		assertNull(air.call("addMatchingGoal", "m"));

		List<String> elements = sdkList("element_ids");
		// Declaration order is kept, and "ball" appears only once despite the NonUniqueId call.
		assertEquals(java.util.Arrays.asList("ball", "word", "square", "seven"), elements);
		assertEquals(java.util.Arrays.asList("plain", "match", "select", "tap", "tap2"), sdkList("goal_ids"));
	}

	@Test
	public void interactionsAndDynamicFieldsReachTheSdk() throws Exception {
		startGameplay();
		air.call("addElement", "ball", -1, -1, "");
		air.call("addTappingGoal", "tap", -1, false, "", "ball");
		assertEquals("RawdataNotInitialized", air.call("newBasicInteraction", "success", "ball", "tap", -1, -1, -1));
		// Bad ids answer InvalidId, while valid ids answer RawdataNotInitialized above, so the id
		// check comes before the rawdata check.
		assertEquals("InvalidId", air.call("newBasicInteraction", "success", "", "ghost", -1, -1, -1));
		assertEquals("Valid", air.call("addDynamicField",
				"{\"name\":\"level\",\"type\":\"dict\",\"fields\":[{\"name\":\"n\",\"type\":\"int\",\"value\":\"2\"}]}"));
		// Unparseable JSON answers NullObject. A call with no argument answers null.
		assertEquals("NullObject", air.call("addDynamicField", "{not json"));
		assertNull(air.call("addDynamicField"));
	}

	@Test
	public void closeGameplayReachesTheServer() throws Exception {
		startGameplay();
		String uuid = server.gameplays().get(0).getString("gameplay_uuid");
		assertEquals("Valid", air.call("closeGameplay"));
		waitFor(() -> air.context.getStatusEvents().contains("onSuccessCloseGameplay|"));
		// The closed gameplay is looked up by the uuid that was read before closing.
		assertTrue(server.gameplay(uuid).getBoolean("finished"));
		assertEquals("Valid", air.call("onPausePelvario"));
	}

	@Test
	public void parserRules() {
		DynamicField nested = DynamicFieldParser.parseDynamicField(
				"{\"name\":\"a\",\"type\":\"list\",\"category\":\"animal\",\"fields\":[{\"name\":\"b\",\"type\":\"string\",\"value\":\"x\",\"category\":\"animal\",\"subcategory\":\"cat\"}]}");
		assertEquals("list", nested.getT());
		assertNull(nested.getValue());
		assertEquals("x", nested.getFields().get(0).getValue());
		// An empty object, or a field without a type, parses to null.
		assertNull(DynamicFieldParser.parseDynamicField("{}"));
		assertNull(DynamicFieldParser.parseDynamicField("{\"name\":\"no type\"}"));
		List<DynamicField> fields = DynamicFieldParser.parseDynamicFields(
				"[{\"name\":\"a\",\"type\":\"int\",\"value\":\"1\"},{\"name\":\"b\",\"type\":\"bool\",\"value\":\"true\"}]");
		assertEquals(2, fields.size());
		assertEquals("b", fields.get(1).getName());
		// Input that is not an array gives an empty list, not null.
		assertTrue(DynamicFieldParser.parseDynamicFields("not an array").isEmpty());
	}

	@SuppressWarnings("unchecked")
	private List<String> sdkList(String name) throws Exception {
		Object facade = com.pelvario.android.sdk.PelvarioSDK.getPelvarioSDK(null);
		// Private fields are read by name, so renaming _pelvario_SDK, rawdataVars or the
		// RawdataVars lists breaks these tests.
		Object sdk = field(facade, "_pelvario_SDK");
		return (List<String>) field(field(sdk, "rawdataVars"), name);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class and not its superclasses, so the
		// field must be declared on that exact class.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
