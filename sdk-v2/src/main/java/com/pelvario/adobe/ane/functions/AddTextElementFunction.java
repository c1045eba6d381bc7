/*
 * Builds a TextElement from six ActionScript arguments, registers it through the Pelvario SDK's
 * addElement and returns the response's string form. Size, movement and language are optional,
 * signalled by -1 or an empty string. A wrong argument count, or any exception while reading or
 * adding, is logged and gives null.
 */
package com.pelvario.adobe.ane.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.pelvario.android.sdk.PelvarioResponse;
import com.pelvario.android.sdk.PelvarioSDK;
import com.pelvario.android.sdk.constants.Conf;
import com.pelvario.android.sdk.elements.TextElement;

public class AddTextElementFunction implements FREFunction {

	private static final String LOG_TAG = "Pelvario ANE Android";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		if(Conf.D) Log.d(LOG_TAG, "- AddTextElement -");
		
		Context appContext = context.getActivity().getApplicationContext();
		PelvarioSDK pelvario = PelvarioSDK.getPelvarioSDK(appContext);
		
		// Initializing default values for the PelvarioResponse
		PelvarioResponse resp = PelvarioResponse.EmptyField;
		
		try {
						
			// Expected argument order is id, width, height, movement, text, language.
			if(args.length != 6) throw new IllegalArgumentException
			("AddTextElement: The length of the Args array is not 6. It's actually: " + args.length);
			String element_id = args[0].getAsString();
			Integer width = args[1].getAsInt();
			Integer height = args[2].getAsInt();
			String movement = args[3].getAsString();
			String text = args[4].getAsString();
			String lang = args[5].getAsString();
						
			TextElement ele = new TextElement(element_id);
			// Both width and height must differ from -1 for the size to be set. Either one at -1
			// skips sizing entirely.
			if(!( (width.equals(-1)) || (height.equals(-1)) )) ele.set_size(width, height); 
			if( !("".equals(movement))) ele.set_movement(movement);
			// A non-empty language stores the text under that language via set_language_text. An
			// empty language falls back to set_text. The text itself is applied in both cases,
			// even when it is an empty string.
			if( !("".equals(lang))) ele.set_language_text(lang, text);
			else ele.set_text(text);
			
			//Send the new element to the SDK.
			resp = pelvario.addElement(ele);
			
			if(resp.equals(PelvarioResponse.Valid)){
				if(Conf.D) Log.i(LOG_TAG, "- AddTextElement successful -");
			}else {
				Log.e(LOG_TAG, "- AddTextElement failed: " + resp.toString() + " -" );
			}

			return FREObject.newObject(resp.toString());
		}
		catch (FREWrongThreadException frewte) {
			Log.e(LOG_TAG, "AddTextElement failed. FREWrongThreadException: " + frewte.getMessage());
		}
		catch (FREInvalidObjectException freioe) {
			Log.e(LOG_TAG, "AddTextElement failed. FREInvalidObjectException: " + freioe.getMessage());
		}
		catch (FRETypeMismatchException fretme) {
			Log.e(LOG_TAG, "AddTextElement failed. FRETypeMismatchException: " + fretme.getMessage());
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "AddTextElement failed. Exception " + e.getClass().getName() + ": " + e.getMessage());
		}
		return null;
	}
}
