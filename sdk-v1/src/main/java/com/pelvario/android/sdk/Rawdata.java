/*
 * Collects the interaction data of one game or ebook session and turns it into a single JSON pack.
 * Callers append taps, draggings, elements, sounds, animations, targets, answers and dynamic
 * fields through the setters, and fill in the counters, timing and screen size. packGame or
 * packEbook then runs rawdataValidator and writes everything into the data object, which getData
 * returns. The validator only returns a warning, so the pack is built even when data is missing.
 * resetData clears the per-session values before the next run but keeps legacy, the device object
 * and the screen size.
 */
package com.pelvario.android.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Rawdata {

    /**
     * Written to the pack unchanged; a value of zero makes rawdataValidator return a warning.
     */
    long elapsed_time;
    String legacy;
    /**
     * setNum_elements stores num_elements, but pack writes the length of Elements instead;
     * ebookNumPage is written only by packEbook.
     */
    int num_elements, successes, fails, ebookNumPage;

    // Ebook only
    boolean ebookText, ebookReadMySelf;
    /**
     * data is the outgoing pack, and device, tapOO and tapNO are the wrapper objects that pack
     * nests inside it. Neither pack nor resetData touches data_ebook or data_video.
     */
    JSONObject data, device, tapOO, tapNO, data_ebook, data_video;

    // Filled through the JSONObject device
    int w, h;

    // Filled through the JSONArray taps_OO
    JSONArray taps_OO;
    // Filled through the JSONArray taps_NO
    JSONArray taps_NO;
    // Filled through the JSONArray draggings
    JSONArray Draggings;
    // Filled through the JSONArray Animations
    JSONArray Animations;
    // Filled through the JSONArray Sounds
    JSONArray Sounds;
    // Filled through the JSONArray Elements
    JSONArray Elements;
    // Filled through the JSONArray Targets
    JSONArray Targets;
    // Filled through the JSONArray Evaluate
    JSONArray Evaluate;
    // Filled through the JSONArray DynamicFields
    JSONArray DynamicFields;


    // To know the order drop_element
    int order;

    // For to validate the correct and incorrect taps
    // And create the coordinates
    List<Integer> st_pos;
    /**
     * Neither st_pos nor end_pos is written by pack; resetData swaps both for new empty lists, so
     * lists obtained earlier from the getters no longer belong to this object.
     */
    List<Integer> end_pos;


    /////////////////////   PACK   ///////////////////////////

    // Constructor
    Rawdata(String legacy) {
        // Every collection starts empty and every counter at zero, so packing right away gives
        // empty arrays and a warning from rawdataValidator.
        this.w = 0;
        this.h = 0;

        this.elapsed_time = 0;

        this.legacy = legacy;
        this.num_elements = 0;
        this.fails = 0;
        this.successes = 0;

        this.data = new JSONObject();
        this.device = new JSONObject();
        this.tapOO = new JSONObject();
        this.tapNO = new JSONObject();
        this.taps_OO = new JSONArray();
        this.taps_NO = new JSONArray();
        this.Elements = new JSONArray();
        this.Sounds = new JSONArray();
        this.Animations = new JSONArray();
        this.Draggings = new JSONArray();
        this.Targets = new JSONArray();
        this.Evaluate = new JSONArray();
        this.DynamicFields = new JSONArray();

        this.st_pos = new ArrayList<>();
        this.end_pos = new ArrayList<>();
    }


    // Here is the Pack Creation by JSONObjects and arrays
    private void pack() throws JSONException, IllegalArgumentException {

        // device is never recreated, so each pack overwrites w and h in the same object.
        this.device.put("w", this.w);
        this.device.put("h", this.h);
        this.data.put("device", this.device);

        // count is read from the array length when pack runs, not kept as taps are added.
        this.tapOO.put("count", this.taps_OO.length());
        this.tapOO.put("taps", this.taps_OO);
        this.data.put("tap_on_objects", this.tapOO);

        this.tapNO.put("count", this.taps_NO.length());
        this.tapNO.put("taps", this.taps_NO);
        this.data.put("tap_no_objects", this.tapNO);
        this.data.put("draggings", this.Draggings);

        this.data.put("legacy", this.legacy);
        this.data.put("elapsed_time", this.elapsed_time);
        this.data.put("success", this.successes);
        this.data.put("fails", this.fails);
        // Derived from the array, so three setElement calls give 3 whatever setNum_elements was
        // given.
        this.data.put("num_elements", this.Elements.length());

        // The question that is answered
        this.data.put("evaluate", this.Evaluate);

        // Over who is the answer question
        this.data.put("targets", this.Targets);
        this.data.put("elements", this.Elements);
        this.data.put("sounds", this.Sounds);
        this.data.put("animations", this.Animations);
        this.data.put("DynamicFields", this.DynamicFields);
    }

    // Validation and make the packs by Game's way
    String packGame() throws JSONException, IllegalArgumentException {

        // Validation of Rawdata class
        String val = rawdataValidator();

        // Make the packs
        pack();

        // The warning, or null, goes back to the caller after the pack is already built, so the
        // caller decides what to do with a warned pack.
        return val;
    }

    // Validation and make the packs by Ebook's way
    String packEbook() throws JSONException {

        // Validation of Rawdata class
        String val = rawdataValidator();

        // Extra filled
        this.data.put("numPage", this.ebookNumPage);
        // These ebook keys go into data before pack adds the shared keys. pack does not remove
        // them, so a later packGame on the same data object still carries them.
        this.data.put("text", this.ebookText);
        this.data.put("readMySelf", this.ebookReadMySelf);

        // Make the packs
        pack();
        return val;
    }





    ////////////////////////////   VALIDATIONS   ////////////////////////

    // Returns a warning message for missing data, or null if none
    String rawdataValidator()
    {
        // Each failing check overwrites validation, so only one message comes back. The
        // elapsed_time check stands on its own and any later failure replaces it: with
        // elapsed_time 0 and successes 0 the result is the successes warning. The else-if chain
        // reports only the first of its failing checks, and null means every check passed.
        String validation = null;

        if (this.elapsed_time == 0)
            validation = "Warning: Elapsed_time can not be 0";

        if (this.successes == 0)
            validation = "Warning: Successes can not be 0";
        else if (this.Elements.length() == 0)
            validation = "Warning: Elements Array can not be empty";
        else if (this.taps_NO.length() == 0)
            validation = "Warning: Taps No Object can not be empty";
        else if (this.taps_OO.length() == 0)
            validation = "Warning: Taps On Object can not be empty";
        else if (this.Targets.length() == 0)
            validation = "Warning: Targets can not be empty";
        else if (this.Evaluate.length() == 0)
            validation = "Warning: Evaluate can not be empty";
        else if (this.w == 0 || this.h == 0)
            validation = "Warning: Device dimensions not filled";

        return validation;

    }

    /**
     * w, h, the device object, legacy, order and the ebook fields keep their values. Collections
     * are replaced with new ones rather than cleared, so arrays already handed out or placed in an
     * earlier data object stay as they were.
     */
    void resetData() {
        this.elapsed_time = 0;
        this.num_elements = 0;
        this.fails= 0;
        this.successes = 0;

        this.data = new JSONObject();
        this.tapOO = new JSONObject();
        this.tapNO = new JSONObject();
        this.taps_OO = new JSONArray();
        this.taps_NO = new JSONArray();
        this.Elements = new JSONArray();
        this.Sounds = new JSONArray();
        this.Animations = new JSONArray();
        this.Draggings = new JSONArray();
        this.Targets = new JSONArray();
        this.Evaluate = new JSONArray();
        this.DynamicFields = new JSONArray();

        this.st_pos = new ArrayList<>();
        this.end_pos = new ArrayList<>();
    }





    ////////////////////////////   GETTERS & SETTERS   ////////////////////////


    int getW() {
        return this.w;
    }

    void setW(int w) {
        this.w = w;
    }

    int getH() {
        return h;
    }

    void setH(int h) {
        this.h = h;
    }

    /**
     * The wrapper holds count and taps only after pack has run; setTapOO appends to the taps_OO
     * array and does not replace this object.
     */
    JSONObject getTapOO() {
        return this.tapOO;
    }

    void setTapOO(JSONObject t_OO) throws JSONException {

        this.taps_OO.put(t_OO);

    }

    JSONObject getTapNO() {
        return this.tapNO;
    }

    void setTapNO(JSONObject t_NO) throws JSONException {

        this.taps_NO.put(t_NO);

    }

    void setDraggings(JSONObject dragging) throws JSONException {
        this.Draggings.put(dragging);
    }

    JSONArray getDraggings() throws JSONException {
        return this.Draggings;
    }

    int getOrder() {
        return this.order;
    }

    void setOrder(int order) {
        this.order = order;
    }

    /**
     * Before a pack call this holds only what setData or packEbook put in it.
     */
    JSONObject getData() {
        return this.data;
    }

    void setData(JSONObject data) {
        this.data = data;
    }

    List<Integer> getSt_pos() {
        return this.st_pos;
    }

    void setSt_pos(List<Integer> st_pos) {
        this.st_pos = st_pos;
    }

    List<Integer> getEnd_pos() {
        return this.end_pos;
    }

    void setEnd_pos(List<Integer> end_pos) {
        this.end_pos = end_pos;
    }

    int getSuccesses() {
        return this.successes;
    }

    void setSuccesses(int successes) {
        this.successes = successes;
    }

    int getFails() {
        return this.fails;
    }

    void setFails(int fails) {
        this.fails = fails;
    }

    int getNum_elements() {
        return this.num_elements;
    }

    void setNum_elements(int nElem) {
        this.num_elements = nElem;
    }

    /**
     * setElement, setSound, setAnimation, setTarget and addEvaluate append one entry each;
     * setTargets and setEvaluate replace the whole array.
     */
    void setElement(JSONObject el) {
        this.Elements.put(el);
    }

    JSONArray getSounds() {
        return this.Sounds;
    }

    void setSound(JSONObject el) {
        this.Sounds.put(el);
    }

    JSONArray getAnimations(){ return this.Animations;}

    void setAnimation(JSONObject el) { this.Animations.put(el);}

    JSONArray getElements() {
        return this.Elements;
    }

    JSONArray getTargets() {
        return this.Targets;
    }

    void setTargets(JSONArray targets) {
        this.Targets = targets;
    }

    void setTarget(JSONObject target) {
        this.Targets.put(target);
    }

    JSONArray getEvaluate() {
        return this.Evaluate;
    }

    /**
     * Entries here are plain strings, while the other arrays hold JSON objects.
     */
    void addEvaluate(String eval) {
        this.Evaluate.put(eval);
    }

    void setEvaluate(JSONArray eval){this.Evaluate=eval;}

    JSONObject getData_video() {
        return this.data_video;
    }

    void setData_video(JSONObject data_video) {
        this.data_video = data_video;
    }

    JSONObject getData_ebook() {
        return this.data_ebook;
    }

    void setData_ebook(JSONObject data_ebook) {
        this.data_ebook = data_ebook;
    }

    int getEbookNumPage() {
        return ebookNumPage;
    }


    // Ebook's getter & setter
    void setEbookNumPage(int ebookNumPage) {
        this.ebookNumPage = ebookNumPage;
    }

    boolean isEbookText() {
        return ebookText;
    }

    void setEbookText(boolean ebookText) {
        this.ebookText = ebookText;
    }

    boolean getEbookReadMySelf() {
        return ebookReadMySelf;
    }

    void setEbookReadMySelf(boolean ebookReadMySelf) {
        this.ebookReadMySelf = ebookReadMySelf;
    }


    /**
     * Returns the live array, so entries added to it appear in the next pack.
     */
    public JSONArray getDynamicFields() {
        return DynamicFields;
    }

    public void setDynamicFields(JSONArray dynamicFields) {
        DynamicFields = dynamicFields;
    }

    public void addDynamicField(JSONObject o) {
        DynamicFields.put(o);
    }

}
