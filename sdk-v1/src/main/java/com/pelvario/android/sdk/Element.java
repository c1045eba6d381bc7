package com.pelvario.android.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Objeto que representa un objeto.
 *
 * -Id: ID del objeto. NO USAR LOS CARACTERES "." o "$", que NO ESTAN PERMITIDOS. Usa _ o - o nada.
 * -Dimension: tipo de dimensión (2d o 3d).
 * -Type: tipo de artefacto. Por defecto static_object.
 * 		moving_object -> Mover en el eje sin afectar la librería.
 * 		transformation_object -> Para rotar u otro tipo de transformación.
 * 		dragging_object -> Hacerlo moverse arrastrando en el eje.
 * 		soft_dragging_object -> Igual, pero al quitar el dedo volver a su sitio
 * 		interactive_object -> Objeto interactivo.
 * 		static_object -> Animaciones que le representen, o sonido propio.
 * -Size: dimensiones del objeto, como vector de la dimensión que sea. El primer valor es la anchura, el segundo la altura y el tercero la profundidad. Todo en pixeles.
 * -Color: color en hexadecimal.
 * -Category: categoría del objeto.
 * -Subcategory: subcategoría del objeto.
 * -Pos: posición X,Y del objeto.
 * -Visibility: visibilidad del objeto, de 0 a 1.
 * -Alpha: transparencia del objeto, de 0 a 1.
 * -Visual_type: Tipo de representación visual del objeto. Por defecto draw_object.
 * 		empty_object -> Objeto vacío.
 * 		draw_object -> Canvas.
 * 		image_object -> Imagen.
 * 		sequential_image_object -> Como un video, pero con pictogramas.
 * 		video_object -> Video.
 */
public class Element {

	// Campos principales
	private String id, dimension = "2d", type = "static_object", visual_type = "draw_object";
	/**
	 * validateSize and validatePos return the list they receive, so the caller's list is stored,
	 * not a copy.
	 */
	private List<Integer> size;
	private String color = null, category = null, subcategory = null; // No tienen tipo como tal.
	private List<Integer> pos;
	/**
	 * Constructors without visibility or alpha parameters leave both at 1.
	 */
	private double visibility = 1, alpha = 1;
	
	private final Locale LOC_ENG = Locale.ENGLISH;
	
	// Atributos campos dinámicos
	private List<DynamicField> extra_fields = new ArrayList<DynamicField>();

	// Métodos de validación de atributos
	private String validateId(String _id) throws IllegalArgumentException{
		// Rechazo de caracteres no admitidos
		if (_id.contains(".")) {
			// The '.' check runs first, so an ID containing both '.' and '$' reports only '.'. For
			// example, "a.b" suggests "a_b".
			String new_id = _id.replace('.', '_');
			throw new IllegalArgumentException("Element ID '" + _id + 
					"' contains the '.' character, " + "which is not allowed. "
					+ "Convert it to something like '" + new_id + "'");
		}
		
		if (_id.contains("$")) {
			String new_id = _id.replace('$', '_');
			throw new IllegalArgumentException("Element ID '" + _id + 
					"' contains the '$' character, " + "which is not allowed. "
					+ "Convert it to something like '" + new_id + "'");
		}
		
		// Lowercasing runs after the character checks. IDs that differ only in case, such as
		// "Elemento_A" and "elemento_a", end up equal.
		return _id.toLowerCase(LOC_ENG);
	}
	
	private List<Integer> validateSize(List<Integer> _size) throws IllegalArgumentException {
		// Exactly 2 or 3 entries: width, height and, if present, depth, all in pixels.
		if (_size.size() > 3 || _size.size() < 2)
			throw new IllegalArgumentException("Error: The size vector can only have 2 or 3 elements.");
		else {
			// A null entry throws NullPointerException when it is unboxed for the comparison.
			for (int i = 0; i < _size.size(); i++) // Ningún valor puede ser negativo
				if (_size.get(i) < 0)
					throw new IllegalArgumentException("Error: The size cannot be a negative value.");
			return _size;
		}
	}
	
	private List<Integer> validatePos(List<Integer> _pos) throws IllegalArgumentException {
		// Only the length is checked; negative coordinates are accepted.
		if (_pos.size() > 3 || _pos.size() < 2)
			throw new IllegalArgumentException("Error: The position vector can only have 2 or 3 elements.");
		else
			return _pos;
	}
	
	private String validateCategory(String _category) {
		return _category.toLowerCase(LOC_ENG);
	}
	
	private String validateSubCategory(String _subcategory) {
		return _subcategory.toLowerCase(LOC_ENG);
	}
	
	private String validateColor(String _color) {
		// Color is stored as given, with no format check.
		return _color;
	}
	
	private String validateType(String _type) {
		return _type.toLowerCase(LOC_ENG); 
	}
	
	private String validateVisualType(String _visual_type) {
		return _visual_type.toLowerCase(LOC_ENG); 
	}
	
	private String validateDimension(String _dimension) {
		return _dimension.toLowerCase(LOC_ENG);
	}
	
	private double validateAlpha(double _alpha) throws IllegalArgumentException {
		// Both bounds are inclusive, so exactly 0.0 and 1.0 are accepted.
		if (_alpha < 0 || _alpha > 1)
			throw new IllegalArgumentException("Error: Alpha must be between 0.0 and 1.0");
		else return _alpha;
	}
	
	private double validateVisibility(double _visibility) throws IllegalArgumentException {
		if (_visibility < 0 || _visibility > 1)
			throw new IllegalArgumentException("Error: Visibility must be between 0.0 and 1.0");
		else return _visibility;
	}

	
	/**
	 * Dimension keeps "2d" and alpha keeps 1. The ID is validated first, so a bad ID throws before
	 * any other argument is checked.
	 */
	public Element(String id, String type,
			String visual_type, List<Integer> size, String color, String category, String subcategory, List<Integer> pos,
			double visibility) throws IllegalArgumentException {
		this.id = validateId(id);
		this.type = validateType(type);
		this.visual_type = validateVisualType(visual_type);
		this.size = validateSize(size);
		this.color = validateColor(color);
		this.category = validateCategory(category);
		this.subcategory = validateSubCategory(subcategory);
		this.pos = validatePos(pos);
		this.visibility = validateVisibility(visibility);
	}

	/**
	 * Dimension is only lowercased; it is not compared with the number of size entries, so "3d"
	 * with a 2-entry size is accepted.
	 */
	public Element(String id, String type, String visual_type, String dimension, List<Integer> size,
			String color, String category, String subcategory, List<Integer> pos, double visibility) {
		this.id = validateId(id);
		this.type = validateType(type);
		this.visual_type = validateVisualType(visual_type);
		this.dimension = validateDimension(dimension);
		this.size = validateSize(size);
		this.color = validateColor(color);
		this.category = validateCategory(category);
		this.subcategory = validateSubCategory(subcategory);
		this.pos = validatePos(pos);
		this.visibility = validateVisibility(visibility);
	}

	public Element(String id, String type,
			String visual_type, List<Integer> size, String color, String category, String subcategory, List<Integer> pos,
			double visibility, double alpha) {
		this.id = validateId(id);
		this.type = validateType(type);
		this.visual_type = validateVisualType(visual_type);
		this.size = validateSize(size);
		this.color = validateColor(color);
		this.category = validateCategory(category);
		this.subcategory = validateSubCategory(subcategory);
		this.pos = validatePos(pos);
		this.visibility = validateVisibility(visibility);
		this.alpha = validateAlpha(alpha);
	}

	public Element(String id, String type, String visual_type, String dimension, List<Integer> size,
			String color, String category, String subcategory, List<Integer> pos, double visibility, double alpha) {
		this.id = validateId(id);
		this.type = validateType(type);
		this.visual_type = validateVisualType(visual_type);
		this.dimension = validateDimension(dimension);
		this.size = validateSize(size);
		this.color = validateColor(color);
		this.category = validateCategory(category);
		this.subcategory = validateSubCategory(subcategory);
		this.pos = validatePos(pos);
		this.visibility = validateVisibility(visibility);
		this.alpha = validateAlpha(alpha);
	}
	
	public Element(String id, String type, String visual_type, String dimension, List<Integer> size,
			String color, String category, String subcategory, List<Integer> pos, double visibility,
			double alpha, List<DynamicField> extra_fields) {
		this.id = validateId(id);
		this.type = validateType(type);
		this.visual_type = validateVisualType(visual_type);
		this.dimension = validateDimension(dimension);
		this.size = validateSize(size);
		this.color = validateColor(color);
		this.category = validateCategory(category);
		this.subcategory = validateSubCategory(subcategory);
		this.pos = validatePos(pos);
		this.visibility = validateVisibility(visibility);
		this.alpha = validateAlpha(alpha);
		this.extra_fields= extra_fields;
	}
	
	/**
	 * Minimal constructor: dimension "2d", visibility 1 and alpha 1 keep their defaults.
	 */
	public Element(String id, List<Integer> size, String color, String category, String subcategory, List<Integer> pos)
			throws IllegalArgumentException { 
				this.id = validateId(id);
				this.type = validateType(this.type); // Por defecto static_object
				this.visual_type = validateVisualType(this.visual_type); // Por defecto draw_object
				this.size = validateSize(size);
				this.color = validateColor(color);
				this.category = validateCategory(category);
				this.subcategory = validateSubCategory(subcategory);
				this.pos = validatePos(pos);
			}

	// Builders
	String getId() {
		return id;
	}

	public void setId(String id)  throws IllegalArgumentException {
		this.id = validateId(id);
	}

	String getDimension() {
		return dimension;
	}

	/**
	 * Dimension is not restricted to "2d" or "3d".
	 */
	public void setDimension(String dimension)  throws IllegalArgumentException {
		this.dimension = validateDimension(dimension);
	}

	/**
	 * Retorna el tipo de interaccion del elemento
	 * @return tipo de interaccion
	 */
	public String getType() {
		return type;
	}

	/**
	 * Establece el tipo de interaccion del elemento
	 * @param type Posibles valores pueden ser los siguientes: 
	 * STATIC_OBJECT: Elemento estático en la interfaz
	 * MOVING_OBJECT: Para mover en el eje
	 * TRANSFORMATION_OBJECT: Para rotar
	 * DRAGGING_OBJECT: Para arrastrar el objeto sobre la interfaz
	 * SOFT_DRAGGING_OBJECT: Igual, pero el objeto vuelve a su sitio al soltarlo
	 * INTERACTIVE_OBJECT: Objeto interactivo
	 */
	public void setType(String type) {
		// Stored lowercased, so "STATIC_OBJECT" becomes "static_object". It is not checked against
		// the listed values.
		this.type = validateType(type);
	}
	
	public String getVisual_type() {
		return this.visual_type;
	}

	/**
	 * Establece el tipo visual del elemento
	 * @param visual_type Posibles valores pueden ser los siguientes: 
	 * EMPTY_OBJECT
	 * DRAW_OBJECT
	 * IMAGE_OBJECT
	 * SEQUENTIAL_IMAGE_OBJECT
	 * VIDEO_OBJECT
	 */
	public void setVisual_type(String visual_type) {
		this.visual_type = validateVisualType(visual_type);
	}
	

	List<Integer> getSize() {
		return size;
	}

	public void setSize(List<Integer> size)  throws IllegalArgumentException {
		this.size = validateSize(size);
	}

	String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = validateColor(color);
	}

	String getCategory() {
		return category;
	}

	public void setCategory(String category)  throws IllegalArgumentException {
		this.category = validateCategory(category);
	}

	String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory)  throws IllegalArgumentException {
		this.subcategory = validateSubCategory(subcategory);
	}

	List<Integer> getPos() {
		return pos;
	}

	public void setPos(List<Integer> pos) throws IllegalArgumentException {
		this.pos = validatePos(pos);
	}

	double getVisibility() {
		return visibility;
	}

	public void setVisibility(double visibility) {
		this.visibility = validateVisibility(visibility);
	}
	double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		this.alpha = validateAlpha(alpha);
	}

	// Campos dinámicos
	public List<DynamicField> getExtra_fields() {
		// Returns the live list; changes made by the caller affect this element.
		return extra_fields;
	}


	public void setExtra_fields(List<DynamicField> extra_fields) {
		this.extra_fields = extra_fields;
	}
	
	public void addExtra_field(DynamicField field) {
		extra_fields.add(field);
	}
	
	public void addExtra_fields(List<DynamicField> fields) {
		extra_fields.addAll(fields);
	}
}
