/*
 * Robolectric tests that drive a v1 Pelvario_SDK through its synchronous checks and read what each
 * call returns as a PelvarioResponse. setUp calls server(), which reseeds the server and clears
 * the SDK's static singletons, and removes the active network so no server reply takes part. It
 * then builds the SDK with an 800 by 480 screen and a RecordingHandler, whose find matches
 * callback strings by prefix. The tests look into sdk.rawdata's JSON arrays to see what was
 * stored. mendedRules reaches the facade's inner SDK through the reflective field helper.
 */
package com.pelvario.android.sdk;

import static com.pelvario.android.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the v1 jobs rest on, checked before anything is queued (the network is down). */
@RunWith(RobolectricTestRunner.class)
public class PelvarioSdkRulesTest {

	private Context context;
	private RecordingHandler handler = new RecordingHandler();
	private Pelvario_SDK sdk;
	/**
	 * Passed as the second Element argument in most elements built here.
	 */
	private final List<Integer> size = Arrays.asList(10, 10);

	@Before
	public void setUp() throws Exception {
		// Has to run first: it nulls DatabaseSqlPelvario.instance and PelvarioSDK._pelvarioSDK, so
		// neither the queue database nor the facade singleton carries over from an earlier test.
		server();
		context = RuntimeEnvironment.getApplication();
		network(context, false);
		sdk = new Pelvario_SDK(context);
		// These bounds decide the position checks below: an x of 801 or a tap at x 900 lies past
		// the width of 800.
		sdk.setDeviceInfo(800, 480);
		sdk.setDeveloperHandler(handler);
	}

	@Test
	public void uuidsAndGameplayPreconditions() {
		// Upper case fails, and so does the 31-character substring, so the lowercase 32-character
		// constants are what these tests feed in as valid.
		assertEquals(PelvarioResponse.InvalidUUID, sdk.setPlayerUUID(PLAYER_UUID.toUpperCase()));
		assertEquals(PelvarioResponse.InvalidUUID, sdk.setContentAppUUID(CONTENTAPP_UUID.substring(1)));
		assertEquals(PelvarioResponse.InvalidUUID, sdk.setContentUUID(null));
		// With no player set, createGameplay returns InvalidPlayer even when the subcontent UUID
		// is well formed.
		assertEquals(PelvarioResponse.InvalidPlayer, sdk.createGameplay(SUBCONTENT_UUID));
		sdk.setPlayerUUID(PLAYER_UUID);
		assertEquals(PelvarioResponse.InvalidUUID, sdk.createGameplay("not-a-uuid"));
		assertNotNull(handler.find("onFailureCreateGameplay: Error: Invalid SubContent UUID"));
		// The no-argument form needs a content UUID, so ContentUuidNotSet holds until
		// setContentUUID runs.
		assertEquals(PelvarioResponse.ContentUuidNotSet, sdk.createGameplay());
		sdk.setContentUUID(CONTENT_UUID);
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay());
		// Only one gameplay may be open at a time, whichever overload is used.
		assertEquals(PelvarioResponse.GamePlayAlreadyOpen, sdk.createGameplay(SUBCONTENT_UUID));
		assertEquals(PelvarioResponse.Valid, sdk.closeGameplay());
		// A second close finds nothing open.
		assertEquals(PelvarioResponse.GameplayNotCreated, sdk.closeGameplay());

		// A creation that could not reach the server (what the queue hands on after its tries) closes it.
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay(SUBCONTENT_UUID));
		// The exception is passed in directly, with null as the second argument.
		sdk.onFailureCreateFinalGameplay(new java.net.ConnectException("Connection refused"), null);
		assertNotNull(handler.find("onFailureCreateGameplay: Error CreateGameplay: Exception when connecting"));
		// Valid here instead of GamePlayAlreadyOpen is the evidence that the failure callback
		// released the gameplay.
		assertEquals(PelvarioResponse.Valid, sdk.createGameplay(SUBCONTENT_UUID));
	}

	@Test
	public void categoriesTypesAndPositionsOfWhatIsDeclared() throws Exception {
		assertEquals(PelvarioResponse.InvalidElementCategory, sdk.addElement(new Element("a", size, null, "planet", "mars", Arrays.asList(1, 1))));
		assertEquals(PelvarioResponse.InvalidElementSubcategory, sdk.addElement(new Element("b", size, null, "animal", "dragon", Arrays.asList(1, 1))));
		// Index 1 exists, so both rejected elements were still stored, and the unknown category or
		// subcategory fell back to object and other.
		JSONObject stored = sdk.rawdata.getElements().getJSONObject(1);
		assertEquals("object", stored.getString("category"));
		assertEquals("other", stored.getString("subcategory"));
		// "B" collides with the stored "b", so ids are compared without regard to case.
		assertEquals(PelvarioResponse.NonUniqueElementId, sdk.addElement(new Element("B", size, null, "animal", "dog", Arrays.asList(1, 1))));
		assertEquals(PelvarioResponse.InvalidElementPosition, sdk.addElement(new Element("c", size, null, "animal", "dog", Arrays.asList(801, 1))));
		assertEquals(PelvarioResponse.InvalidSoundSubcategory, sdk.addSound(new Sound("s", "vehicle", "rocket")));

		assertEquals(PelvarioResponse.InvalidType, sdk.addDynamicField(new DynamicField("f", "date", "today")));
		assertEquals(PelvarioResponse.EmptyField, sdk.addDynamicField(new DynamicField("f", "int", null)));
		assertEquals(PelvarioResponse.Valid, sdk.addDynamicField(new DynamicField("f", "dict", null,
				Arrays.asList(new DynamicField("g", "string", "x")), "planet", null)));
		// A dict with a null value but one child is accepted, and its unknown "planet" category is
		// stored as "object".
		assertEquals("object", sdk.rawdata.getDynamicFields().getJSONObject(0).getString("category"));

		// "maybe" is not an accepted output; the calls here use "success" and "none".
		assertEquals(PelvarioResponse.InvalidOutput, sdk.tapOnObjects("a", "maybe"));
		assertEquals(PelvarioResponse.TapNoElementRelated, sdk.tapOnObjects("zzz", "success"));
		assertEquals(PelvarioResponse.InvalidTapPosition, sdk.tapNoObjects(Arrays.asList(900, 1), "none"));
		assertEquals(PelvarioResponse.UnstartedDragging, sdk.finishDragging(Arrays.asList(1, 1), "none"));
		assertEquals(PelvarioResponse.Valid, sdk.startDragging("a", Arrays.asList(1, 1)));
		// A three-value end against a two-value start is rejected, and the next line shows that no
		// dragging was recorded.
		assertEquals(PelvarioResponse.UnmatchedArrayDimensions, sdk.finishDragging(Arrays.asList(2, 2, 2), "none"));
		assertEquals(0, sdk.rawdata.getDraggings().length());
		// "A" names element "a" in another case, so it still counts as the element itself.
		assertEquals(PelvarioResponse.SelfReferencedTarget, sdk.addTarget(new Target("a", "A")));
		assertEquals(PelvarioResponse.UnstartedAnimation, sdk.endAnimation("a"));
	}

	@Test
	public void mendedRules() throws Exception {
		// Width first through the public contract and the facade.
		ISDK facade = PelvarioSDK.getPelvarioSDK(context);
		facade.setDeviceInfo(800, 480);
		facade.addElement(new Element("wide", Arrays.asList(700, 10), null, "animal", "dog", Arrays.asList(750, 50)));
		// The facade keeps its Pelvario_SDK in this private field, which is the only way to read
		// its rawdata.
		Pelvario_SDK inner = (Pelvario_SDK) field(facade, "_pelvario_SDK");
		assertEquals(800, inner.rawdata.getW());
		// The element is stored although its x of 750 plus its first size value of 700 goes past
		// the width of 800.
		assertEquals(1, inner.rawdata.getElements().length());

		sdk.addElement(new Element("Ball", size, null, "polygon", "circle", Arrays.asList(1, 1)));
		// "BALL", "Ball" and "ball" all resolve to the same element.
		assertEquals(PelvarioResponse.Valid, sdk.addEvaluate("BALL"));
		assertEquals(PelvarioResponse.Valid, sdk.startAnimation("Ball", Arrays.asList(1, 1), "LINEAR_TRANSLATION"));
		assertEquals(PelvarioResponse.Valid, sdk.endAnimation("ball"));
		// The type is stored in lower case whatever case it was given in.
		assertEquals("linear_translation", sdk.rawdata.getAnimations().getJSONObject(0).getString("type"));
		assertEquals(PelvarioResponse.InvalidAnimationType, sdk.startAnimation("ball", Arrays.asList(1, 1), "bounce"));
	}

	@Test
	public void aRejectedBatchLeavesNoSharedTimestamp() throws Exception {
		// A player, an open gameplay and startPlaying come first so that additions carry
		// timestamps; the shared helper then compares those times.
		sdk.setPlayerUUID(PLAYER_UUID);
		sdk.createGameplay(SUBCONTENT_UUID);
		sdk.startPlaying();
		assertRejectedBatchesLeaveNoSharedTimestamp(sdk);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
