package com.dorvino.juse.utils.inject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds the {@link From} fields of a holder to the views with those ids. A field whose id is not
 * found in the given view keeps its value, so a header and then a footer can be injected in turn.
 */
public class Injector {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Fragment fragment) {
		inject(fragment, fragment.getView());
	}

	public static void inject(Object holder, View view) {
		for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				From from = field.getAnnotation(From.class);
				if (from == null)
					continue;
				View found = view.findViewById(from.value());
				if (found == null)
					continue;
				try {
					field.setAccessible(true);
					field.set(holder, found);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
