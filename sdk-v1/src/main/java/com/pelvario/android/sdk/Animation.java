/*
 * Holds one animation description: a target element id, an optional sound id, start and end
 * position vectors, a type, a duration and optional maximum width and height. Every constructor
 * checks its arguments with the private validate helpers and throws IllegalArgumentException on
 * bad input. Ids and the type are lowercased. Positions must have 2 or 3 entries, and start and
 * end must have the same number. Setters reuse the same helpers, and the dynamic-field list grows
 * through the add methods.
 */
package com.pelvario.android.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Objeto que representa una animación.
 *
 * -Element_id: ID del objeto a animar.
 * -Sound_id: ID del sonido asociado, si lo hay.
 * -Order: orden de la animación.
 * -St_pos: coordenadas x, y del punto de partida de la animación. Puede ser de dimensión 2 o de 3.
 * -End_pos: coordenadas x, y del punto final de la animación. Puede ser 2 o 3, y debe tener la misma dimensión que St_pos.
 * -Type: tipo de animación.
 * -Duration: duración de la animación.
 * -Max_x: el ancho máximo de la animación.
 * -Max_y: el alto máximo de la animación.
**/
public class Animation {

	// Funcionales
	String element_id, sound_id = null; 
	/**
	 * Both lists are stored as given. After any constructor they are non-null and the same length.
	 */
	List<Integer> st_pos = null;
	List<Integer> end_pos = null;
	/**
	 * No constructor takes an order, so it stays 0 until setOrder is called.
	 */
	int order;
	/**
	 * Each constructor overwrites this with its lowercased type argument, so this default never
	 * survives construction.
	 */
	String type = "linear_translation";
	long duration;

	/**
	 * max_x and max_y stay 0 unless the seven- or eight-argument constructor or their setters
	 * assign them.
	 */
	int max_x;
	int max_y;
	
	/**
	 * A fixed English locale keeps lowercasing independent of the device locale, so
	 * "LINEAR_TRANSLATION" always becomes "linear_translation".
	 */
	private final Locale LOC_ENG = Locale.ENGLISH;
	
	
	// Atributos campos dinámicos
	private List<DynamicField> extra_fields = new ArrayList<DynamicField>();
	
	
	// Validate methods
	private String validateId(String _id) throws IllegalArgumentException {
		return _id.toLowerCase(LOC_ENG);
	}
	
	/**
	 * Only sizes 2 and 3 pass. For example, [10,10] is returned unchanged, while [10] or [1,2,3,4]
	 * throws.
	 */
	private List<Integer> validatePos(List<Integer> _pos) throws IllegalArgumentException {
		if (_pos.size() > 3 || _pos.size() < 2)
			throw new IllegalArgumentException("Error: The position vector can only have 2 or 3 elements.");
		else
			return _pos;
	}
	
	/**
	 * The two comparisons together throw whenever the sizes differ. For example, start [10,10]
	 * against end [35,65,0] gives 2 < 3 and throws. Only lengths are compared, not values.
	 */
	private void validate_pos_dimensions(List<Integer> _st_pos, List<Integer> _end_pos) throws IllegalArgumentException {
		//TODO: deep_check
		if (_st_pos.size() < _end_pos.size() || _st_pos.size() > _end_pos.size())
			throw new IllegalArgumentException("Mismatch between Start and End position. Please, correct its dimmensions adding null cordinates if necessary");
	}
	
	/**
	 * Zero is accepted; only a negative duration throws.
	 */
	private long validateDuration(long _duration) throws IllegalArgumentException{
		if (_duration < 0)
			throw new IllegalArgumentException("Error: The duration cannot be a negative value.");
		else
			return _duration;
	}
	
	private String validateType(String _type) throws IllegalArgumentException {
		return _type.toLowerCase(LOC_ENG);
	}
	
	/**
	 * Zero passes, so 0 is both the unset value and a valid maximum.
	 */
	private int validateDistances(int _distance) throws IllegalArgumentException {
		if (_distance < 0)
			throw new IllegalArgumentException("Error: The distance cannot be a negative value.");
		else
			return _distance;
	}

	// Constructores
	public Animation(String element_id, List<Integer> st_pos, List<Integer> end_pos, String type, long duration) throws IllegalArgumentException{
		// Each vector's length is checked on its own before the two are compared. A 4-entry vector
		// therefore reports the 2-or-3 error, not the mismatch error.
		this.element_id = validateId(element_id);
		this.st_pos = validatePos(st_pos);
		this.end_pos = validatePos(end_pos);
		validate_pos_dimensions(st_pos, end_pos);
		this.type = validateType(type);
		this.duration = validateDuration(duration);
	}
	public Animation(String element_id, String sound_id, List<Integer> st_pos, List<Integer> end_pos, String type, long duration) throws IllegalArgumentException{
		// Lowercasing the id directly gives the same result as validateId. Calling toLowerCase on
		// sound_id throws NullPointerException if it is null.
		this.element_id = element_id.toLowerCase(LOC_ENG);
		this.sound_id = sound_id.toLowerCase(LOC_ENG);
		this.st_pos = validatePos(st_pos);
		this.end_pos = validatePos(end_pos);
		validate_pos_dimensions(st_pos, end_pos);
		this.type = validateType(type);
		this.duration = validateDuration(duration);
	}
	public Animation(String element_id, List<Integer> st_pos, List<Integer> end_pos, String type, long duration, int max_x, int max_y) throws IllegalArgumentException{
		this.element_id = element_id.toLowerCase(LOC_ENG);
		this.st_pos = validatePos(st_pos);
		this.end_pos = validatePos(end_pos);
		validate_pos_dimensions(st_pos, end_pos);
		this.type = validateType(type);
		this.duration = validateDuration(duration);
		this.max_x = validateDistances(max_x);
		this.max_y = validateDistances(max_y);
	}
	public Animation(String element_id, String sound_id, List<Integer> st_pos, List<Integer> end_pos, String type, long duration, int max_x, int max_y) throws IllegalArgumentException{
		this.element_id = element_id.toLowerCase(LOC_ENG);
		this.sound_id = sound_id.toLowerCase(LOC_ENG);
		this.st_pos = validatePos(st_pos);
		this.end_pos = validatePos(end_pos);
		validate_pos_dimensions(st_pos, end_pos);
		this.type = validateType(type);
		this.duration = validateDuration(duration);
		this.max_x = validateDistances(max_x);
		this.max_y = validateDistances(max_y);
	}

	// Builders
	String getElement_id() {
		return element_id;
	}

	public void setElement_id(String element_id) {
		this.element_id = element_id.toLowerCase(LOC_ENG);
	}

	String getSound_id() {
		return sound_id;
	}

	public void setSound_id(String sound_id) {
		this.sound_id = sound_id.toLowerCase(LOC_ENG);
	}

	List<Integer> getSt_pos() {
		return st_pos;
	}

	public void setSt_pos(List<Integer> st_pos)  throws IllegalArgumentException{
		// The new start is checked against the current end before it is stored. Because both must
		// share one length, going from 2D to 3D by calling setSt_pos then setEnd_pos fails at the
		// first call.
		validate_pos_dimensions(validatePos(st_pos), end_pos);
		this.st_pos = st_pos;
	}

	List<Integer> getEnd_pos() {
		return end_pos;
	}

	public void setEnd_pos(List<Integer> end_pos) throws IllegalArgumentException {
		validate_pos_dimensions(st_pos, validatePos(end_pos));
		this.end_pos = end_pos;
	}

	int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	String getType() {
		return type;
	}

	public void setType(String type) throws IllegalArgumentException{
		this.type = validateType(type);
	}

	long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	int getMax_x() {
		return max_x;
	}

	public void setMax_x(int max_x) {
		this.max_x = validateDistances(max_x);
	}

	int getMax_y() {
		return max_y;
	}

	public void setMax_y(int max_y) {
		this.max_y = validateDistances(max_y);
	}

	// Campos dinamicos
	public List<DynamicField> getExtra_fields() {
		return extra_fields;
	}

	public void setExtra_fields(List<DynamicField> extra_fields) {
		// Later addExtra_field calls append to whatever list is passed here.
		this.extra_fields = extra_fields;
	}
	
	public void addExtra_field(DynamicField field) {
		extra_fields.add(field);
	}
	
	public void addExtra_fields(List<DynamicField> fields) {
		extra_fields.addAll(fields);
	}
	
}
