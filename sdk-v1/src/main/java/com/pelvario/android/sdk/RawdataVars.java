/*
 * Holds the mutable state shared while one session is recorded, along with fixed lists of accepted
 * values for categories, subcategories, element types and subtypes, dimensions, animation types,
 * dynamic field types and output values. The timestamps start at constants from DefaultValues, the
 * order counters at zero and the id lists empty.
 */
package com.pelvario.android.sdk;

import com.pelvario.android.sdk.constants.DefaultValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class RawdataVars {

    // All active elements
    List<String> element_ids = new ArrayList<String>();

    //All sounds background and "talk" voice etc..
    List<String> sound_ids = new ArrayList<String>();

    //To calculate timestamps..
    long startRawdata = DefaultValues.unstarted_rawdata;
    /**
     * Like startRawdata, both start from DefaultValues constants rather than from zero.
     */
    long startDragging = DefaultValues.unstarted_dragging;
    long multipleAddTimestamp = DefaultValues.unstarted_multiple_add;


    //Only the current active element from all inside the screen
    String element_id = null;

    //Initial pos of current element
    List<Integer> pos_dragging;

    //Order element and animation

    int order_TOO = 0;
    /**
     * All four order counters start at zero for each new instance.
     */
    int order_TNO = 0;
    int order_dragging = 0;
    int order_anim = 0;


    /**
     * Lists built with Arrays.asList have a fixed size, so contains works but add or remove throws
     * UnsupportedOperationException. The categories text and maths have no matching subcategory
     * list among these fields.
     */
    List<String> possibleCategories = Arrays.asList("polygon", "animal", "person", "object", "puzzle", "bodypart",
            "presence", "plant", "drawing", "text", "maths", "musicalinstrument", "vehicle", "clothing");

    List<String> possiblePolygonSubcategories = Arrays.asList("line", "square", "triangle", "circle", "rhombus",
            "pentagon", "star", "freeshape","noshape");

    /**
     * bird appears twice; a contains check gives the same answer either way.
     */
    List<String> possibleAnimalSubcategories = Arrays.asList("bear","cat","bird","bat","chicken","cow","crab","dog","goat","goose","horse","mouse","owl","pig","hipo","fish","hedgehog","rabbit","monkey","jellyfish","tiger","dolphin","crow","bird","panda","sheep","snake","skunk","squirrel","turkey","wolf");

    List<String> possiblePersonSubcategories = Arrays.asList("adult", "child", "baby");

    List<String> possibleObjectSubcategories = Arrays.asList("cup","glass","toy","paper","balloon","cake","card","glasses","objective","cutlery","case","other");

    List<String> possiblePuzzleSubcategories = Arrays.asList("piece","puzzle_position","top","top_left","top_right","left","right","bottom","bottom_left","bottom_right","center");

    List<String> possibleBodyPartsSubcategories = Arrays.asList("arm", "body", "head", "eyes", "mouth", "ear", "leg", "hair", "nose", "tail");

    /**
     * presence accepts a single subcategory, absent.
     */
    List<String> possiblePresenceSubcategories = Arrays.asList("absent");

    List<String> possiblePlantSubcategories = Arrays.asList("flower","grass","tree");

    List<String> possibleDrawingSubcategories = Arrays.asList("draw","color");

    List<String> possibleMusicalInstrumentSubcategories = Arrays.asList("guitar","flute","drum","violin");

    List<String> possibleClothingSubcategories = Arrays.asList("shirt","shorts","swimsuit","towel","socks","pants");

    List<String> possibleVehicleSubcategories = Arrays.asList("ship","plane","train","bike","car","bus");

    List<String> possibleElementTypes = Arrays.asList("static_object", "animated_object");

    List<String> possibleElementSubTypes = Arrays.asList("photo_object", "draw_object", "picture_object");

    /**
     * Dimension names are kept as strings such as 2.5d, not as numbers.
     */
    List<String> possibleElementDimensions = Arrays.asList("2d", "2.5d", "3d");

    List<String> possibleAnimTypes = Arrays.asList("linear_translation", "non_linear_translation", "spin", "fade_in", "fade_out");

    List<String> possibleDynamicFieldTypes = Arrays.asList("int", "string", "float", "bool","constant","list","dict");

    List<String> possibleOutputValues = Arrays.asList("success", "error", "none");


    //Stores the temporal animations to calculate animation duration
    List<String> tempAnim_ids = new ArrayList<String>();
    /**
     * Starts empty, like tempAnim_ids, and each RawdataVars instance gets its own pair of lists.
     */
    List<TemporalAnimation> tempAnim = new ArrayList<TemporalAnimation>();

}
