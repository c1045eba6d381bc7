/*
 * Launches ClibbMainActivity under Robolectric to check its first text, title and single settings
 * menu item, then reads an R.java that aapt generated under target and, through reflection, checks
 * each int id it lists against the compiled R class.
 */
package com.example.test_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ClibbMainActivityTest {

	@Test
	public void launchesWithItsLayoutAndSettingsMenu() {
		// setup() drives the activity through create, start and resume, so its layout is inflated
		// before the lookups below.
		ClibbMainActivity activity = Robolectric.buildActivity(ClibbMainActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The layout's root is the content frame's first child; its own first child must be a
		// TextView or the cast fails.
		LinearLayout root = (LinearLayout) content.getChildAt(0);
		assertEquals(activity.getString(R.string.hello_world), ((TextView) root.getChildAt(0)).getText().toString());
		assertEquals("Test SDK", activity.getTitle().toString());

		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals(R.id.action_settings, menu.getItem(0).getItemId());
		assertEquals("Settings", menu.getItem(0).getTitle().toString());
	}

	/** Every resource aapt builds from res/ keeps the id the committed R.java gives it. */
	@Test
	public void shippedResourceIdsMatchCommittedR() throws Exception {
		String generated = new String(Files.readAllBytes(new File("target/aapt-r/com/example/test_sdk/R.java").toPath()),
				StandardCharsets.UTF_8);
		// The lazy DOTALL match ends each class body at its first closing brace, so group 1 is a
		// type name such as string and group 2 its fields.
		Matcher type = Pattern.compile("class (\\w+) \\{(.*?)\\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (type.find()) {
			// Only fields written as int name=0x with lowercase hex match, so int arrays are
			// passed over; for example int x=0x10; is compared as 16.
			Matcher field = Pattern.compile("int (\\w+)=0x([0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				// The nested class is looked up by its binary name, such as R$string, so a type
				// absent from the committed R throws.
				Class<?> committed = Class.forName("com.example.test_sdk.R$" + type.group(1));
				assertEquals(type.group(1) + "." + field.group(1), Integer.parseInt(field.group(2), 16),
						committed.getField(field.group(1)).getInt(null));
				checked++;
			}
		}
		// The floor fails the test if the patterns stop matching the generated text.
		assertTrue(checked >= 7);
	}
}
