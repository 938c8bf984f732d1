/*
 * Each -Dcalls entry is split on whitespace and resolved to a public MainActivity method by name
 * and argument count. Its arguments are converted by parameter type, and it is invoked on the
 * launched activity. The main looper then runs before the result is printed.
 */
package com.brinorel.athletics;

import static com.brinorel.athletics.MainActivityTest.idle;
import static com.brinorel.athletics.MainActivityTest.launch;

import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays Android and launches the app's launcher activity; this plays the
 * game's Unity scripts, calling the MainActivity methods named in -Dcalls ("name arg ...; ...") and
 * printing what each returns. What the app logs, and so what reaches Unity, is printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		MainActivity activity = launch();
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] words = call.trim().split("\\s+");
			// A blank entry, such as the single one an unset property gives, is skipped.
			if (words[0].isEmpty()) {
				continue;
			}
			String[] args = Arrays.copyOfRange(words, 1, words.length);
			Method method = find(words[0], args.length);
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				// int and long parameters are parsed and fail with NumberFormatException on bad
				// text; any other type gets the raw String, which invoke rejects unless the
				// parameter takes a String.
				values[i] = type == int.class ? Integer.valueOf(args[i])
						: type == long.class ? Long.valueOf(args[i]) : args[i];
			}
			// Android's clock is the machine's, as on a device.
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			Object result = method.invoke(activity, values);
			idle();
			System.out.println(call.trim() + " -> " + (method.getReturnType() == void.class ? "done" : result));
		}
	}

	private static Method find(String name, int count) {
		// getMethods returns methods in no fixed order, so among overloads with the same argument
		// count, whichever is found first is used.
		for (Method method : MainActivity.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count) {
				return method;
			}
		}
		throw new IllegalArgumentException("MainActivity has no public " + name + " with " + count + " arguments");
	}
}
