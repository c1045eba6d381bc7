package com.pelvario.android.sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.dynamicfields.DynamicField;
import com.pelvario.android.sdk.elements.Element;
import com.pelvario.android.sdk.elements.NumberElement;
import com.pelvario.android.sdk.elements.ShapeElement;
import com.pelvario.android.sdk.elements.TextElement;
import com.pelvario.android.sdk.goals.MatchingGoal;
import com.pelvario.android.sdk.goals.NBackGoal;
import com.pelvario.android.sdk.goals.SelectionGoal;
import com.pelvario.android.sdk.goals.TappingGoal;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** The jobs of SDK v2, through its facade and Pelvario_SDK against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PelvarioSdkV2Test {

	private ApiServer server;
	private Context context;
	private RecordingHandler handler = new RecordingHandler();
	private Pelvario_SDK sdk;

	@Before
	public void setUp() throws Exception {
		server = server();
		Conf.SERVER = "beta";
		context = RuntimeEnvironment.getApplication();
		sdk = new Pelvario_SDK(context);
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperCredentials(API_USER, API_KEY);
		sdk.setDeveloperHandler(handler);
	}

	private void openGameplay() throws Exception {
		sdk.setContentAppUUID(CONTENTAPP_UUID);
		waitForCallback(handler, "onSuccessContentApp");
		sdk.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay(SUBCONTENT_UUID));
		waitForCallback(handler, "onSuccessCreateGameplay");
	}

	@Test
	public void setsUpAndOpensAndClosesAGameplay() throws Exception {
		openGameplay();
		assertEquals(tutorId, sdk.tutor.getTutor_id());
		String uuid = sdk.gameplay_uuid;
		assertEquals(PLAYER_UUID, server.gameplay(uuid).getString("player_uuid"));
		assertEquals(PelvarioResponse.Valid, sdk.closeGameplay());
		waitForCallback(handler, "onSuccessCloseGameplay");
		assertTrue(server.gameplay(uuid).getBoolean("finished"));
	}

	@Test
	public void sendsARoundOfElementsGoalsAndInteractions() throws Exception {
		openGameplay();
		sdk.startPlaying();
		TextElement word = new TextElement("Word");
		word.set_language_text("en", "cat");
		word.set_language_text("ja", "猫");
		ShapeElement square = new ShapeElement("square");
		square.set_n_sides(4);
		square.set_size(50, 50);
		NumberElement three = new NumberElement("three");
		three.set_value(3);
		assertEquals(PelvarioResponse.Valid, sdk.addElements(Arrays.asList(word, square, three, new Element("cat picture"))));

		MatchingGoal matching = new MatchingGoal("match", "cat picture");
		matching.set_target("word");
		assertEquals(PelvarioResponse.Valid, sdk.addGoal(matching));
		assertEquals(PelvarioResponse.Valid, sdk.addGoal(new NBackGoal("nback", 2, Arrays.asList("three", "square"))));
		SelectionGoal selection = new SelectionGoal("select");
		selection.set_n_correct_choices(1);
		selection.set_instructions("Word");
		assertEquals(PelvarioResponse.Valid, sdk.addGoal(selection));
		assertEquals(PelvarioResponse.Valid, sdk.addGoal(new TappingGoal("tap", "Square")));

		assertEquals(PelvarioResponse.Valid, sdk.addDynamicField(new DynamicField("level", "dict", null,
				Arrays.asList(new DynamicField("n", "int", "2", null)))));
		assertEquals(PelvarioResponse.Valid, sdk.newBasicInteraction("success", "cat_picture", "match"));
		assertEquals(PelvarioResponse.Valid, sdk.newBasicInteraction("ERROR", "square", "tap", 1500, 0, 1));
		sdk.sendGameRawData();
		waitForCallback(handler, "onSuccessGameRawData");

		JSONObject body = server.rawdata().get(0);
		assertEquals("2.3.1", body.getString("sdk_version"));
		JSONObject data = body.getJSONObject("data");
		assertEquals(4, data.getJSONArray("elements").length());
		JSONObject first = data.getJSONArray("elements").getJSONObject(0);
		assertEquals("word", first.getString("id"));
		assertEquals("cat", first.getJSONObject("t_params").getJSONObject("language_texts").getString("en"));
		assertEquals("猫", first.getJSONObject("t_params").getJSONObject("language_texts").getString("ja"));
		assertEquals(50, data.getJSONArray("elements").getJSONObject(1).getJSONObject("size").getInt("w"));
		assertEquals(3, data.getJSONArray("elements").getJSONObject(2).getJSONObject("t_params").getInt("value"));
		JSONObject goals = data.getJSONObject("goals");
		assertEquals("cat_picture", goals.getJSONObject("match").getJSONObject("t_params").getJSONArray("matching_elements").getString(0));
		assertEquals(2, goals.getJSONObject("nback").getJSONObject("t_params").getInt("n_back"));
		assertEquals("word", goals.getJSONObject("select").getString("instructions"));
		assertEquals("square", goals.getJSONObject("tap").getJSONObject("t_params").getString("element_to_tap"));
		assertEquals(2, data.getJSONArray("DynamicFields").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getInt("value"));
		JSONObject second = data.getJSONArray("basic_interactions").getJSONObject(1);
		assertEquals("error", second.getString("t"));
		assertEquals(1500, second.getInt("lifetime"));
	}

	@Test
	public void sendsEbookAndVideoRawdata() throws Exception {
		openGameplay();
		sdk.setContentUUID(CONTENT_UUID);
		sdk.addElement(new TextElement("page_text"));
		sdk.sendEbookRawData(5, true, true);
		waitForCallback(handler, "onSuccessEbookRawData");
		sdk.sendVideoRawdata(30, 1, 0, 0, 0);
		waitForCallback(handler, "onSuccessVideoRawData");
		JSONObject ebook = server.rawdata().get(0).getJSONObject("data");
		assertEquals(5, ebook.getInt("numPage"));
		assertEquals("page_text", ebook.getJSONArray("elements").getJSONObject(0).getString("id"));
		assertEquals("video", server.rawdata().get(1).getString("content_subtype"));
	}

	@Test
	public void theFacadeCallsTheServerItWasGiven() throws Exception {
		PelvarioSDK facade = PelvarioSDK.getPelvarioSDK(context, "api", false);
		facade.setDeveloperCredentials(API_USER, API_KEY);
		facade.setDeveloperHandler(handler);
		facade.setPlayerUUID(PLAYER_UUID);
		waitForCallback(handler, "onSuccessGetPlayerByUUID");
		assertEquals(Arrays.asList("api.pelvario.com", "api.pelvario.com"), server.hosts());
		assertEquals(false, Conf.D);
		Conf.D = true;
	}

	@Test
	public void goalElementAndInteractionRules() {
		sdk.addElement(new Element("a"));
		assertEquals(PelvarioResponse.InvalidId, sdk.addGoal(new MatchingGoal("m1", "ghost")));
		assertEquals(PelvarioResponse.NoRelatedElement, sdk.addGoal(new MatchingGoal("m2")));
		MatchingGoal all = new MatchingGoal("m3", "ALL");
		assertEquals(PelvarioResponse.Valid, sdk.addGoal(all));
		assertEquals(Collections.singletonList("a"), all.get_matching_elements());
		MatchingGoal late = new MatchingGoal("m4", "ghost");
		late.add_matching_element("ALL");
		assertEquals(PelvarioResponse.InvalidId, sdk.addGoal(late));
		MatchingGoal edited = new MatchingGoal("m5", "a");
		edited.get_matching_elements().add("b");
		edited.set_matching_elements(edited.get_matching_elements());
		edited.add_correspondence_by("red");
		edited.set_correspondences_by(edited.get_correspondence_by());
		assertEquals(Arrays.asList("a", "b"), edited.get_matching_elements());
		assertEquals(Collections.singletonList("red"), edited.get_correspondence_by());
		assertEquals(PelvarioResponse.InvalidId, sdk.addGoal(new NBackGoal("n", 1, Arrays.asList("ghost"))));
		assertEquals(PelvarioResponse.InvalidId, sdk.addGoal(new TappingGoal("t", "ghost")));
		assertEquals(PelvarioResponse.NonUniqueId, sdk.addGoal(new MatchingGoal("M3", "a")));

		Element wide = new Element("wide");
		wide.set_size(801, 10);
		assertEquals(PelvarioResponse.InvalidSize, sdk.addElement(wide));
		assertEquals(PelvarioResponse.NonUniqueId, sdk.addElement(new Element("A")));
		assertEquals(PelvarioResponse.InvalidElement, sdk.addElement(new Element(" ")));

		assertEquals(PelvarioResponse.InvalidId, sdk.newBasicInteraction("success", "a", "nope"));
		assertEquals(PelvarioResponse.InvalidType, sdk.newBasicInteraction("bounce", "a", "m3"));
		assertEquals(PelvarioResponse.RawdataNotInitialized, sdk.newBasicInteraction("none", "a", "m3"));
		assertEquals(PelvarioResponse.InvalidType, sdk.addDynamicField(new DynamicField("f", "date", "x", null)));
		assertEquals(PelvarioResponse.EmptyField, sdk.addDynamicField(new DynamicField("f", "int", null, null)));
	}

	@Test
	public void aRejectedBatchLeavesNoSharedTimestamp() throws Exception {
		sdk.startPlaying();
		Thread.sleep(5);
		Element wide = new Element("wide");
		wide.set_size(801, 10);
		assertEquals(PelvarioResponse.InvalidSize, sdk.addElements(Arrays.asList(new Element("a"), wide)));
		Thread.sleep(10);
		sdk.addElement(new Element("b"));
		assertTrue(appears(sdk.rawdataVars.element_list.get(2).to_json()) > appears(sdk.rawdataVars.element_list.get(0).to_json()));
		assertEquals(PelvarioResponse.InvalidId, sdk.addGoals(Arrays.asList(new TappingGoal("t", "ghost"))));
		Thread.sleep(10);
		sdk.addElement(new Element("c"));
		assertTrue(appears(sdk.rawdataVars.element_list.get(3).to_json()) > appears(sdk.rawdataVars.goal_list.get(0).to_json()));
	}

	private static long appears(JSONObject json) throws Exception {
		return json.getLong("appears");
	}

	@Test
	public void aGameplayThatCouldNotReachTheServerCanBeCreatedAgain() throws Exception {
		network(context, false);
		sdk.setPlayerUUID(PLAYER_UUID);
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay(SUBCONTENT_UUID));
		// What the queue hands on when the connection fails on every try.
		sdk.onFailureCreateFinalGameplay(new java.net.ConnectException("Connection refused"), null);
		assertTrue(handler.find("onFailureCreateGameplay").contains("Exception when connecting"));
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay(SUBCONTENT_UUID));
	}
}
