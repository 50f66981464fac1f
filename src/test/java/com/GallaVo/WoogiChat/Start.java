/*
 * Replays calls on one Robolectric-built RootActivity, read one per line as name|arg|arg from the
 * file named by the system property "calls". Each line is matched by reflection to public methods
 * by name and argument count, and each call and any non-void result is printed.
 */
package com.GallaVo.WoogiChat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command, which plays the Unity game's part (README); not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void play() throws Exception {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The -1 limit keeps trailing empty fields, so "m|a|" yields two arguments, the second
            // empty.
            String[] parts = line.split("\\|", -1);
            for (Method method : RootActivity.class.getMethods()) {
                // Every public method with this name and arity is invoked, so same-arity overloads
                // each run.
                if (!method.getName().equals(parts[0]) || method.getParameterCount() != parts.length - 1)
                    continue;
                Object[] args = new Object[parts.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Only int and boolean are converted, and a non-numeric int throws; other
                    // types get the raw text.
                    args[i] = type == int.class ? Integer.valueOf(parts[i + 1])
                        : type == boolean.class || type == Boolean.class ? Boolean.valueOf(parts[i + 1]) : parts[i + 1];
                }
                System.out.println("call " + line);
                Object result = method.invoke(activity, args);
                // Runs main-looper tasks now, so their effects land before the next call.
                shadowOf(Looper.getMainLooper()).idle();
                if (method.getReturnType() != void.class)
                    System.out.println("returned " + result);
            }
        }
    }
}
