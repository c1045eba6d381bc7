package com.example.test_sdk;

import com.pelvario.android.sdk.Animation;
import com.pelvario.android.sdk.Element;
import com.pelvario.android.sdk.Pelvario_SDK;
import com.pelvario.android.sdk.Sound;
import com.pelvario.android.sdk.Target;

import java.util.ArrayList;

/**
 * Static helpers that each build fixed sample data, pass it to one SDK call and print the result.
 * Only exceptions thrown inside the try are caught; constructor errors reach the caller.
 */
public class funcionesRawdata {

	/**
	 * Da de alta un elemento. Hay que pasarle los argumentos necesarios para el objeto Element, guidados por su constructor.
	 *
	 * Uso recomendado en actividades de prueba libre.
	 */
	public static void funcionAddElement(Pelvario_SDK pelvario) {
		Element new_element;
		// Stored lowercased. The ID must not contain '.' or '$', or the Element constructor throws
		// before the SDK is called.
		String id = "elemento_prueba";							// ID del elemento
		ArrayList<Integer> size = new ArrayList<Integer>();		// Dimensiones del elemento
		String color = "0x001234";								// Color
		String category = "Animal";								// Categoria
		String subcategory = "Bear";							// Subcategoria
		ArrayList<Integer> pos = new ArrayList<Integer>();		// Posicion central

		// Size and position each need 2 or 3 entries, or Element throws IllegalArgumentException.
		// Size entries must also be zero or more.
		size.add(10);
		size.add(10);
		pos.add(20);
		pos.add(20);

		new_element = new Element(id, size, color, category, subcategory, pos);

		try {
			System.out.println(pelvario.addElement(new_element));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Da de alta varios elementos. Hay que crear los elementos y pasarselos en un ArrayList<Element>
	 *
	 * Uso recomendado en actividades de prueba libre.
	 */
	public static void funcionAddElements(Pelvario_SDK pelvario) {

		Element new_element;							// Elemento individual
		String id;										// ID del elemento
		ArrayList<Integer> size = new ArrayList<Integer>();		// Dimensiones del elemento
		String color;									// Color
		String category;								// Categoria
		String subcategory;								// Subcategoria
		ArrayList<Integer> pos = new ArrayList<Integer>();		// Posicion central 
		ArrayList<Element> elements = new ArrayList<Element>();

		id = "elemento_0";
		category = "Animal";
		subcategory = "Bear";
		color = "0x001234";
		// These two lists are shared by all five elements. Element keeps the list it is given, so
		// changing them later changes every element.
		size.add(10);
		size.add(10);
		pos.add(20);
		pos.add(20);							// El primer elemento es la posicion X central del elemento en la pantalla
		new_element = new Element(id,size,color,category,subcategory,pos);		// Crea el elemento

		elements.add(new_element);			// Lo mete en la colección ArrayList

		// Only the ID changes here. Category, subcategory and color are carried over from
		// elemento_0.
		id = "elemento_1";
		new_element = new Element(id,size,color,category,subcategory,pos);		// Crea el elemento
		elements.add(new_element);			// Lo mete en la colección ArrayList

		id = "elemento_2";
		category = "Person";
		subcategory = "Adult";
		color = "0xAAAAAA";

		new_element = new Element(id,size,color,category,subcategory,pos);		// Crea el elemento
		elements.add(new_element);

		id = "elemento_3";
		category = "Person";
		subcategory = "Baby";
		color = "0xFFFFFF";

		new_element = new Element(id,size,color,category,subcategory,pos);		// Crea el elemento
		elements.add(new_element);

		// Same values as elemento_3; the two differ only in ID.
		id = "elemento_4";
		category = "Person";
		subcategory = "Baby";
		color = "0xFFFFFF";

		new_element = new Element(id,size,color,category,subcategory,pos);		// Crea el elemento
		elements.add(new_element);

		try {
			System.out.println(pelvario.addElements(elements));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}


	/**
	 * Da de alta un sonido. Hay que crear un objeto de tipo Sound y pasarlo como argumento. Para ello, se le indica un ID, categoría y subcategoría.
	 *
	 * Uso recomendado en actividades de prueba libre.
	 */
	public static void funcionAddSound(Pelvario_SDK pelvario) {
		// Uses the same ID as the first sound in funcionAddSounds.
		Sound new_sound = new Sound("sonido_1", "Animal", "Chicken");

		try {
			System.out.println(pelvario.addSound(new_sound));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}


	/**
	 * Da de alta varios sonidos. Hay que crear los sonidos y pasarselos en un ArrayList<Sound>
	 */
	public static void funcionAddSounds(Pelvario_SDK pelvario) {
		ArrayList<Sound> sounds = new ArrayList<Sound>();	// En esta colección se va a meter los sonidos
		Sound s = new Sound("sonido_1", "Animal", "Chicken");
		sounds.add(s);
		s = new Sound("sonido_2", "Animal", "Chicken");
		sounds.add(s);

		// Se añade un sonido con un ID repetido
		s = new Sound("sonido_2", "Animal", "Chicken");
		sounds.add(s);

		try {
			System.out.println(pelvario.addSounds(sounds));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}
	/**
	 * Da de alta una animación. Hay que pasarle los argumentos necesarios para el objeto Animation, guidados por su constructor.
	 *
	 * Uso recomendado en actividades de prueba libre.
	 */
	public static void funcionAddFixedAnimation(Pelvario_SDK pelvario) {
		Animation new_animation;
		// Same ID as the element registered in funcionAddElement. Animation stores it lowercased.
		String element_id = "elemento_prueba";								// ID del objeto
		ArrayList<Integer> st_pos = new ArrayList<Integer>();				// Posición inicial de la animación, el primer elemento es la X y el segundo la Y
		ArrayList<Integer> end_pos = new ArrayList<Integer>();				// Posición final de la animación, el primer elemento es la X y el segundo la Y
		String type = "LINEAR_TRANSLATION";								// Tipo de animación
		long duration = 20000;												// Duración de la animación. No se puede poner en negativo.
		st_pos.add(10);
		st_pos.add(10);
		// end_pos must have the same number of entries as st_pos (2 here), or Animation throws.
		end_pos.add(35);
		end_pos.add(65);

		new_animation = new Animation(element_id,st_pos,end_pos,type,duration); // Crea la animación

		try {
			System.out.println(pelvario.addFixedAnimation(new_animation));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Da de alta varias animaciones. Hay que crear las animaciones y pasarselos en un ArrayList<Animation>
	 */
	public static void funcionAddFixedAnimations(Pelvario_SDK pelvario) {

		Animation new_animation;				// Animación individual
		String element_id; 						// ID del objeto
		ArrayList<Integer> st_pos = new ArrayList<Integer>();		// Posición inicial de la animación, el primer elemento es la X y el segundo la Y
		ArrayList<Integer> end_pos = new ArrayList<Integer>();		// Posición final de la animación, el primer elemento es la X y el segundo la Y
		String type; 							// Tipo de animación
		long duration = 0;									// Duración de la animación. No se puede poner en negativo.
		ArrayList<Animation> animations = new ArrayList<Animation>();	// Vamos a meter las animaciones en esta colección

		element_id = "elemento_0";
		type = "LINEAR_TRANSLATION";
		// st_pos and end_pos are shared by all four animations. Animation keeps the list
		// references, so they all run from (10,10) to (35,65).
		st_pos.add(10);
		st_pos.add(10);					
		end_pos.add(35);				
		end_pos.add(65);				
		duration = 20000;
		new_animation = new Animation(element_id,st_pos,end_pos,type,duration);			// Crea la animación
		animations.add(new_animation);			// Lo mete en la colección ArrayList

		// Only the ID changes; type and duration are carried over from elemento_0.
		element_id = "elemento_1";
		new_animation = new Animation(element_id,st_pos,end_pos,type,duration);			// Crea la animación
		animations.add(new_animation);			// Lo mete en la colección ArrayList

		element_id = "elemento_2";
		// Stored lowercased as "non_linear_translation", like every other type.
		new_animation = new Animation(element_id,st_pos,end_pos,"NON_LINEAR_TRANSLATION",30000);
		animations.add(new_animation);

		element_id = "elemento_3";
		new_animation = new Animation(element_id,st_pos,end_pos,"SPIN",50000);
		animations.add(new_animation);

		try {
			System.out.println(pelvario.addFixedAnimations(animations));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Indica al SDK que se ha tocando un elemento donde no debería tocarse. Para ello, se pasa el ID del elemento.
	 *
	 * Uso recomendado en actividades con targets.
	 */
	public static void funcionTapOnObject(Pelvario_SDK pelvario) {
		// Matches one of the IDs added in funcionAddElements.
		String id_tapped = "elemento_2";
		String result = "error";
		try {
			System.out.println(pelvario.tapOnObjects(id_tapped,result));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Indica al SDK que se ha tocando una zona donde no hay nada o, concretamente, donde no debería tocarse. Para ello, se pasa la posición del toque.
	 *
	 * Uso recomendado en actividades con targets.
	 */
	public static void funcionTapNoObject(Pelvario_SDK pelvario) {
		ArrayList<Integer> pos_tapped = new ArrayList<Integer>();
		String result = "error";
		// Tap at X=1, Y=2; the first entry is X and the second is Y.
		pos_tapped.add(1);
		pos_tapped.add(2);
		try {
			System.out.println(pelvario.tapNoObjects(pos_tapped,result));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Comienza la operación de dragging. Para ello, se indica el ID del elemento que se está arrastrando, y la posición de inicio.
	 *
	 * Se recomienda el uso en actividades con targets.
	 */
	public static void funcionStartDragging(Pelvario_SDK pelvario) {
		// Same element as funcionAddElement, starting at (10,10), which is its initial size vector
		// and not its position of (20,20).
		String id_element = "elemento_prueba";
		ArrayList<Integer> posicion = new ArrayList<Integer>();
		posicion.add(10);
		posicion.add(10);
		try {
			System.out.println(pelvario.startDragging(id_element, posicion));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Termina la operación de dragging. Para ello, se indica la posición de final.
	 *
	 * Se recomienda el uso en actividades con targets.
	 */
	public static void funcionFinishDragging(Pelvario_SDK pelvario) {
		// finishDragging takes no element ID, only the drop position and the result.
		ArrayList<Integer> posicion = new ArrayList<Integer>();
		String result = "success";
		posicion.add(20);
		posicion.add(20);
		try {
			System.out.println(pelvario.finishDragging(posicion, result));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Comienza una animación. Necesita el ID del elemento, la posición de inicio que ha tenido y el tipo de animación.
	 */
	public static void funcionStartAnimation(Pelvario_SDK pelvario) {
		// elemento_1 was registered with LINEAR_TRANSLATION in funcionAddFixedAnimations; this
		// type matches it.
		String element_id = "elemento_1";
		ArrayList<Integer> st_pos = new ArrayList<Integer>();
		String type = "LINEAR_TRANSLATION";

		st_pos.add(10);
		st_pos.add(10);
		try {
			System.out.println(pelvario.startAnimation(element_id, st_pos, type));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Termina una animación. Necesita el ID del elemento y la posición a la que lo ha llevado mediante transformación.
	 */
	public static void funcionEndAnimation(Pelvario_SDK pelvario) {
		String element_id = "elemento_1";
		ArrayList<Integer> end_pos = new ArrayList<Integer>();

		// (10,10) is the start point registered for elemento_1, not its registered end of (35,65).
		end_pos.add(10);
		end_pos.add(10);
		try {
			System.out.println(pelvario.endAnimation(element_id,end_pos));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Indica al SDK el número de fallos que ha habido.
	 *
	 * Uso recomendado en actividades de prueba libre con targets definidos.
	 */
	public static void funcionSetFails(Pelvario_SDK pelvario) {
		int no_fails = 5;
		try {
			System.out.println(pelvario.setFailures(no_fails));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Indica al SDK el número de aciertos.
	 *
	 * Uso recomendado en actividades de prueba libre con targets definidos.
	 */
	public static void funcionSetSuccesses(Pelvario_SDK pelvario) {
		int no_successes = 10;
		try {
			System.out.println(pelvario.setSuccesses(no_successes));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Indica al SDK los objetivos de la actividad.
	 * Como argumento, se crean objetos de tipo Target con una String id_from y una String id_to. Estos se generan en un ArrayList<Target>.
	 *
	 * Uso recomendado en actividades de prueba libre con targets definidos.
	 */
	public static void funcionSetTargets(Pelvario_SDK pelvario) {
		
		String id_from; String id_to; Target target;
		ArrayList<Target> targets = new ArrayList<Target>();
		// i < 3 stops at 2, so only two targets are built, each mapping an element to itself.
		for (int i = 1; i < 3; i++) {
			id_from = "elemento_" + i;					// ID del elemento, vamos a generar elemento_1, elemento_2
			id_to = "elemento_" + i;					// ID con el que coincide con el anterior
			target = new Target(id_from,id_to);			// Creación del objeto
			targets.add(target);						// Metida en la colección
		}

		try {
			System.out.println(pelvario.setTargets(targets));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

	/**
	 * Indica al SDK los objetos que utilizar para evaluar una actividad.
	 * Uso recomendado en actividades de prueba libre con targets definidos.
	 */
	public static void funcionSetEvaluate(Pelvario_SDK pelvario) {
		ArrayList<String> eval = new ArrayList<String>();
		// Every element added in funcionAddElements except elemento_0.
		eval.add("elemento_1");
		eval.add("elemento_2");
		eval.add("elemento_3");
		eval.add("elemento_4");
		try {
			System.out.println(pelvario.setEvaluate(eval));
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		}
	}

}
