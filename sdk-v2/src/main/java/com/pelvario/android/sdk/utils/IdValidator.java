package com.pelvario.android.sdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Validates an Pelvario element or goal identifier
 * 
 */
public class IdValidator {

	
	private List<String> id_errors;
	private List<String> id_warnings;
	private String id_to_validate;
	private Boolean is_id_validated = false;
	
	// Locale of the validation of the ID
	protected final Locale LOC_ENG = Locale.ENGLISH;
	
	
	/**
	 * The constructor of the validator
	 * @param id_to_validate The string to be validated as an identifier
	 */
	public IdValidator(String id_to_validate) {
		this.id_to_validate = id_to_validate;
	}
	
	
	private String validated_string;
	/**
	 * Returns the value of the ID after validation, running the validation
	 * first if it has not been done yet
	 * @return The string validated as an identifier
	 */
	public String get_validated_string() {
		// The getters validate lazily, so the error and warning lists are never null when read
		// through them.
		if(!this.is_id_validated)
			this.is_id_valid();
		return this.validated_string;
	}
	
	
	/**
	 * Returns a list of the messages that describe the errors found while validating this ID.
	 * Errors are critical problems that cannot be corrected by the validator.
	 * @return A list of validation errors, or empty list if none.
	 */	
	public List<String> get_id_errors() {
		if(!this.is_id_validated)
			this.is_id_valid();
		return this.id_errors;
	}
	
	/**
	 * Returns a list of the messages that describe the warnings found while validating this ID.
	 * Warnings are minor problems that can be fixed automatically by the validator.
	 * @return A list of validation warnings, or empty list if none.
	 */
	public List<String> get_id_warnings() {
		if(!this.is_id_validated)
			this.is_id_valid();
		return this.id_warnings;
	}
	
	/**
	 * Validates the identifier
	 * @return	true if the ID is valid according to Pelvario restrictions, false otherwise
	 */
	public Boolean is_id_valid() {
		// The result is cached after the first successful run. Errors do not make it false,
		// because it stays true after the flag is set below, unless the id was empty.
		if(this.is_id_validated)
			return this.is_id_validated;
		
		this.is_id_validated = true;
		this.id_errors = new ArrayList<String>();
		this.id_warnings = new ArrayList<String>();
		
		// Checks for an empty ID or null
		if(this.id_to_validate == null || "".equals(this.id_to_validate)) {
			this.id_errors.add("Empty ID");
			this.id_to_validate = "";
			this.is_id_validated = false;
		}
		
		// Removes initial and trailing whitespaces
		this.validated_string = this.id_to_validate.trim();
		
		// Replace a '.' by a '_'
		if(this.id_to_validate.contains(".")) {
			String new_id = this.id_to_validate.replace('.', '_');
			// A warning shows the suggested id, but the actual result is also trimmed and
			// lowercased. For example, " A.b " gives the warning "_A_b_" while validated_string is
			// "a_b".
			this.id_warnings.add("ID '" + this.id_to_validate + "' contains the '.' character, " + 
					"which is not allowed. Convert it to something like '" + new_id + "'");
			this.validated_string = this.validated_string.replace('.', '_');
		}
		
		// Replace a '$' by a '_'
		if(this.id_to_validate.contains("$")) {
			String new_id = this.id_to_validate.replace('$', '_');
			this.id_warnings.add("ID '" + this.id_to_validate + "' contains the '$' character, " + 
					"which is not allowed. Convert it to something like '" + new_id + "'");
			this.validated_string = this.validated_string.replace('$', '_');
		}
		
		// Replace a ' ' by a '_'
		if(this.id_to_validate.contains(" ")) {
			String new_id = this.id_to_validate.replace(' ', '_');
			this.id_warnings.add("ID '" + this.id_to_validate + "' contains the ' ' character, " + 
					"which is not allowed. Convert it to something like '" + new_id + "'");
			this.validated_string = this.validated_string.replace(' ', '_');
		}
		
		// All identifiers in the system are in lower case.
		this.validated_string = this.validated_string.toLowerCase(LOC_ENG);
		
		return this.is_id_validated;
	}
	
	
}
