/*
 * Describes one sound by an id, an optional category and subcategory, and a list of extra dynamic
 * fields. Every value passes through a validator that lowercases it with the English locale, and
 * an id holding '.' or '$' is rejected with an IllegalArgumentException.
 */
package com.pelvario.android.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Sound {

    /**
     * A fixed locale makes lowercasing the same on every device, so 'ID' becomes 'id' even where
     * the default locale is Turkish.
     */
    private final Locale LOC_ENG = Locale.ENGLISH;
    String id;
    String category;
    String subcategory;

    private List<DynamicField> extra_fields = new ArrayList<DynamicField>();

    /**
     * The '.' check runs first and the suggestion replaces only that one character, so for 'a.b$c'
     * the error names '.' and suggests 'a_b$c'. A null id throws NullPointerException from
     * contains.
     */
    private String validateId(String _id)throws IllegalArgumentException {
        if (_id.contains(".")) {
            String new_id = _id.replace('.', '_');
            throw new IllegalArgumentException("Element ID '" + _id + "' contains the '.' character, " +
                    "which is not allowed. Convert it to something like '" + new_id + "'");
        } else if (_id.contains("$")) {
            String new_id = _id.replace('$', '_');
            throw new IllegalArgumentException("Element ID '" + _id + "' contains the '$' character, " +
                    "which is not allowed. Convert it to something like '" + new_id + "'");
        } else {
            return _id.toLowerCase(LOC_ENG);
        }
    }

    private String validateCategory(String _category) {
        return _category.toLowerCase(LOC_ENG);
    }

    private String validateSubCategory(String _subcategory) {
        return _subcategory.toLowerCase(LOC_ENG);
    }

    public Sound(String id, String category, String subcategory) {
        this.id = validateId(id);
        this.category = validateCategory(category);
        this.subcategory = validateSubCategory(subcategory);
    }

    /**
     * Constructors that omit the category or subcategory leave those fields null.
     */
    public Sound(String id, String category) {
        this.id = validateId(id);
        this.category = validateCategory(category);
    }

    public Sound(String id) {
        this.id = validateId(id);
    }

    String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = validateId(id);
    }

    String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = validateCategory(category);
    }

    String getSubcategory() {
        return this.subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = validateSubCategory(subcategory);
    }

    public List<DynamicField> getExtra_fields() {
        return extra_fields;
    }

    /**
     * Replaces the list itself, so later addExtra_field calls add to the list the caller passed
     * in.
     */
    public void setExtra_fields(List<DynamicField> extra_fields) {
        this.extra_fields = extra_fields;
    }

    public void addExtra_field(DynamicField e) {
        this.extra_fields.add(e);
    }

    public void addExtra_fields(List<DynamicField> field_list) {
        this.extra_fields.addAll(field_list);
    }
}
