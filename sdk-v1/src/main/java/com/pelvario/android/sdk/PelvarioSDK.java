/*
 * Keeps one lazily created instance per class loader, and its only instance state is the delegate
 * it wraps. The first getPelvarioSDK call with a non-null Context creates both. Every later call
 * returns that same instance, whatever Context it passes. Calls made before that first success
 * return null, so invoking any method on the result throws a NullPointerException. Each instance
 * method is a one-line pass-through, so argument checks, stored state and responses all come from
 * Pelvario_SDK.
 */
package com.pelvario.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Public facade that forwards every ISDK call, plus getPlayerUUIDFromApp and disposeDB, unchanged
 * to the single Pelvario_SDK it owns. It returns that object's result as is. Callers reach it
 * only through getPelvarioSDK, because the constructor is private.
 */
public class PelvarioSDK implements ISDK {
    /**
     * Tag for the single Log.e call, which fires when the instance is requested before any Context
     * has been supplied.
     */
    private final static String LOG_TAG = "PelvarioSDK";
    /**
     * Static singleton holder. Only createInstance assigns it, and only while it is still null, so
     * once set it keeps pointing at the same object.
     */
    private static PelvarioSDK _pelvarioSDK = null;
    /**
     * Receives every call. It is assigned in the constructor and nothing below reassigns it, so
     * all methods act on the same Pelvario_SDK.
     */
    private Pelvario_SDK _pelvario_SDK = null;

    /**
     * Only createInstance calls this, so just one Pelvario_SDK is built, from the first non-null
     * Context passed in.
     */
    private PelvarioSDK(Context context) {
        // The Context goes straight to the delegate; this class keeps no field for it.
        _pelvario_SDK = new Pelvario_SDK(context);
    }

    /**
     * Synchronized on the class, so two threads making the first call at once cannot both pass the
     * null check and build two delegates.
     */
    private static synchronized void createInstance(Context context) {
        // Three cases apply. No instance plus a Context builds one. No instance plus a null
        // Context only logs. An existing instance ignores the argument, so a later, different
        // Context never replaces the first one.
        if (_pelvarioSDK == null && context != null) {
            _pelvarioSDK = new PelvarioSDK(context);
        } else if (_pelvarioSDK == null) {
            // Nothing is built here, so the field stays null and getPelvarioSDK returns null for
            // this call.
            Log.e(LOG_TAG, "The first call to PelvarioSDK should include the Android Activity Context.");
        }
    }

    /**
     * Trace: getPelvarioSDK(null) first logs and returns null. getPelvarioSDK(activity) then
     * builds and returns instance A. A following getPelvarioSDK(null) or
     * getPelvarioSDK(otherActivity) returns A again without logging.
     */
    public static PelvarioSDK getPelvarioSDK(Context context) {
        createInstance(context);
        // Read after createInstance has run, so it is null only when no instance exists yet and
        // this call's Context was null.
        return _pelvarioSDK;
    }

    /**
     * Not part of ISDK, so it is reachable only through the concrete PelvarioSDK type.
     */
    public void getPlayerUUIDFromApp() {
        // Returns void, so nothing the delegate finds is handed back through this call.
        _pelvario_SDK.getPlayerUUIDFromApp();
    }

    public Boolean returnToPelvarioApp(Activity activ) {
        // The boxed Boolean is returned as is, without unboxing. The Activity is passed through
        // per call and not kept here.
        return _pelvario_SDK.returnToPelvarioApp(activ);
    }

    /**
     * Width comes before height here, matching ISDK and the forwarded call.
     */
    @Override
    public void setDeviceInfo(int width_pixels, int height_pixels) {
        _pelvario_SDK.setDeviceInfo(width_pixels, height_pixels);
    }

    @Override
    public void setDeveloperCredentials(String api_user, String api_key) {
        // Credentials, device size and handler reach the delegate only through void setters, so
        // the caller gets no response value to check for them.
        _pelvario_SDK.setDeveloperCredentials(api_user, api_key);
    }

    @Override
    public void setDeveloperHandler(PelvarioAsyncResponseHandler handler) {
        _pelvario_SDK.setDeveloperHandler(handler);
    }

    @Override
    public PelvarioResponse setContentAppUUID(String content_app_id) {
        // Parameter names here differ from ISDK's, but position is what binds them, so
        // content_app_id carries the ISDK contentapp_uuid argument.
        return _pelvario_SDK.setContentAppUUID(content_app_id);
    }

    @Override
    public PelvarioResponse setContentUUID(String content_id) {
        return _pelvario_SDK.setContentUUID(content_id);
    }

    @Override
    public PelvarioResponse setSubContentUUID(String subcontent_id) {
        return _pelvario_SDK.setSubContentUUID(subcontent_id);
    }

    @Override
    public PelvarioResponse setPlayerUUID(String player_uuid) {
        return _pelvario_SDK.setPlayerUUID(player_uuid);
    }

    @Override
    public PelvarioResponse createGameplay(String subcontent_uuid) {
        // Each createGameplay overload forwards to the delegate overload of the same shape. The
        // facade adds no default for the missing subcontent UUID.
        return _pelvario_SDK.createGameplay(subcontent_uuid);
    }

    @Override
    public PelvarioResponse createGameplay() {
        return _pelvario_SDK.createGameplay();
    }

    @Override
    public PelvarioResponse closeGameplay() {
        return _pelvario_SDK.closeGameplay();
    }

    @Override
    public PelvarioResponse startPlaying() {
        return _pelvario_SDK.startPlaying();
    }

    @Override
    public PelvarioResponse setSuccesses(int success_num) {
        // The count reaches the delegate unchecked here. Any NegativeInteger response can only
        // come from the delegate.
        return _pelvario_SDK.setSuccesses(success_num);
    }

    @Override
    public PelvarioResponse setFailures(int failure_num) {
        return _pelvario_SDK.setFailures(failure_num);
    }

    @Override
    public PelvarioResponse addElement(Element element) {
        return _pelvario_SDK.addElement(element);
    }

    @Override
    public PelvarioResponse addElements(List<Element> list_elements) {
        return _pelvario_SDK.addElements(list_elements);
    }

    @Override
    public PelvarioResponse addSound(Sound sound) {
        return _pelvario_SDK.addSound(sound);
    }

    @Override
    public PelvarioResponse addSounds(List<Sound> list_sounds) {
        return _pelvario_SDK.addSounds(list_sounds);
    }

    @Override
    public PelvarioResponse addFixedAnimation(Animation animation) {
        return _pelvario_SDK.addFixedAnimation(animation);
    }

    @Override
    public PelvarioResponse addFixedAnimations(List<Animation> list_animations) {
        return _pelvario_SDK.addFixedAnimations(list_animations);
    }

    @Override
    public PelvarioResponse startAnimation(String element_id, List<Integer> start_position) {
        // Each startAnimation and endAnimation overload maps to the delegate overload with
        // identical parameter types, so Java picks the same shape on both sides.
        return _pelvario_SDK.startAnimation(element_id, start_position);
    }

    @Override
    public PelvarioResponse startAnimation(String element_id, List<Integer> start_position, String animation_type) {
        return _pelvario_SDK.startAnimation(element_id, start_position, animation_type);
    }

    @Override
    public PelvarioResponse endAnimation(String element_id, String element_id_sound, List<Integer> end_position) {
        return _pelvario_SDK.endAnimation(element_id, element_id_sound, end_position);
    }
    @Override
    public PelvarioResponse endAnimation(String element_id, List<Integer> end_position) {
        return _pelvario_SDK.endAnimation(element_id, end_position);
    }

    @Override
    public PelvarioResponse endAnimation(String element_id) {
        return _pelvario_SDK.endAnimation(element_id);
    }


    // Set-up resources 
    public PelvarioResponse addTarget(Target target) {
        // These set-up methods lack @Override but still implement ISDK because their signatures
        // match. The annotation would only add a compile-time check.
        return _pelvario_SDK.addTarget(target);
    }

    public PelvarioResponse addTargets(List<Target> list_targets) {
        return _pelvario_SDK.addTargets(list_targets);
    }

    public PelvarioResponse setTarget(Target target) {
        return _pelvario_SDK.setTarget(target);
    }

    public PelvarioResponse setTargets(List<Target> list_targets) {
        return _pelvario_SDK.setTargets(list_targets);
    }

    public PelvarioResponse addEvaluate(final String evaluate) {
        // final only stops reassignment inside this method and has no effect on callers.
        return _pelvario_SDK.addEvaluate(evaluate);
    }

    public PelvarioResponse setEvaluate(final List<String> list_evaluates) {
        return _pelvario_SDK.setEvaluate(list_evaluates);
    }




    // Rawdata event logs

    @Override
    public PelvarioResponse tapOnObjects(String element_id, String is_correct) {
        // is_correct carries the ISDK output argument. It is a String, not a boolean, and is
        // forwarded without conversion.
        return _pelvario_SDK.tapOnObjects(element_id, is_correct);
    }

    @Override
    public PelvarioResponse tapOnObjects(String element_id, String is_correct, String sound_id) {
        return _pelvario_SDK.tapOnObjects(element_id, is_correct, sound_id);
    }

    @Override
    public PelvarioResponse tapOnObjects(String element_id, String is_correct, List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.tapOnObjects(element_id, is_correct, list_dynamic_fields);
    }

    @Override
    public PelvarioResponse tapOnObjects(String element_id, String is_correct, String sound_id, List<DynamicField> extra_fields) {
        return _pelvario_SDK.tapOnObjects(element_id, is_correct, sound_id, extra_fields);
    }



    @Override
    public PelvarioResponse tapNoObjects(List<Integer> tapped_position, String is_correct) {
        // The caller's List<Integer> reference is passed on; this class neither copies nor
        // validates it.
        return _pelvario_SDK.tapNoObjects(tapped_position, is_correct);
    }

    @Override
    public PelvarioResponse tapNoObjects(List<Integer> tapped_position, String is_correct, String sound_id) {
        return _pelvario_SDK.tapNoObjects(tapped_position, is_correct, sound_id);
    }

    @Override
    public PelvarioResponse tapNoObjects(List<Integer> tapped_position, String is_correct, List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.tapNoObjects(tapped_position, is_correct, list_dynamic_fields);
    }

    @Override
    public PelvarioResponse tapNoObjects(List<Integer> tapped_position, String is_correct, String sound_id, List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.tapNoObjects(tapped_position, is_correct, sound_id, list_dynamic_fields);
    }



    @Override
    public PelvarioResponse startDragging(String element_id, List<Integer> start_position) {
        // Only this call carries the element id of a drag. The finishDragging overloads below send
        // positions, results and extras without one.
        return _pelvario_SDK.startDragging(element_id, start_position);
    }

    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct) {
        // Eight finishDragging overloads, one per combination of optional sound id, max position
        // pair and DynamicField list. Java resolves them by static argument types:
        // finishDragging(pos, "ok", 5, 7) picks the int, int form, while finishDragging(pos, "ok",
        // "s1") picks the sound form.
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct);
    }

    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct, String sound_id) {
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct, sound_id);
    }
    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct, int max_x, int max_y) {
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct, max_x, max_y);
    }

    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct, String sound_id, int max_x, int max_y) {
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct, sound_id, max_x, max_y);
    }


    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct, List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct, list_dynamic_fields);
    }

    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct, String sound_id, List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct, sound_id, list_dynamic_fields);
    }

    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct, int max_x, int max_y, List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct, max_x, max_y, list_dynamic_fields);
    }

    @Override
    public PelvarioResponse finishDragging(List<Integer> dragged_to_position, String is_correct, String sound_id, int max_x, int max_y, List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.finishDragging(dragged_to_position, is_correct, sound_id, max_x, max_y, list_dynamic_fields);
    }



    public PelvarioResponse addDynamicField(DynamicField dynamic_field) {
        // Extras added this way go to the delegate on their own, apart from the event overloads
        // that take a DynamicField list.
        return _pelvario_SDK.addDynamicField(dynamic_field);
    }

    public PelvarioResponse addDynamicFields(List<DynamicField> list_dynamic_fields) {
        return _pelvario_SDK.addDynamicFields(list_dynamic_fields);
    }

    // End-of-play events (event logs)
    @Override
    public void sendVideoRawdata(int video_time, int times_pause, int times_rewind, int times_forward, int times_replay) {
        // End-of-play reports return void, so the caller gets no result from them through this
        // facade.
        _pelvario_SDK.sendVideoRawdata(video_time, times_pause, times_rewind, times_forward, times_replay);
    }

    @Override
    public void sendEbookRawData(int pages_read, boolean read_with_text, boolean read_to_me) {
        _pelvario_SDK.sendEbookRawData(pages_read, read_with_text, read_to_me);
    }

    @Override
    public void sendGameRawData() {
        // Takes no data, so any game data it sends must come from the delegate's own state.
        _pelvario_SDK.sendGameRawData();
    }


    @Override
    public void restartRawdata() {
        // Forwarded as is. The singleton and its delegate stay in place, so the same instance
        // keeps serving calls afterwards.
        _pelvario_SDK.restartRawdata();
    }


    public void onPausePelvario() {
        _pelvario_SDK.onPausePelvario();
    }

    public void onResumePelvario() {
        _pelvario_SDK.onResumePelvario();
    }

    public void clearReceivers() {
        _pelvario_SDK.clearReceivers();
    }

    /**
     * Not declared in ISDK, so only code holding the concrete PelvarioSDK type can call it. The
     * singleton field is not cleared here, so later getPelvarioSDK calls still return this same
     * instance.
     */
    public void disposeDB() {
        _pelvario_SDK.disposeDB();
    }

}
