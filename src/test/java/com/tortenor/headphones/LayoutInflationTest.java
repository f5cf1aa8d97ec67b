/*
 * Lists the XML files in the app's layout folder and inflates each matching R.layout resource
 * under the app theme. Failures are collected with their cause chains instead of stopping at the
 * first one. Two final assertions then report all failures at once and catch any layout file that
 * has no R.layout field or was never inflated.
 */
package com.tortenor.headphones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Inflates every layout the app declares (those with a file in src/main/res/layout; R.layout
 * also lists the libraries' layouts) with the app theme. A plain Application is used, so only the
 * resources are checked, not the app's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {

    /**
     * Resolved against the working directory; if the folder is not there, list() returns null and
     * the assertion below reports the absolute path it tried.
     */
    private static final File LAYOUT_DIR = new File("src/main/res/layout");

    @Test
    public void everyAppLayoutInflatesWithTheAppTheme() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);

        Set<String> layoutFiles = new TreeSet<>();
        String[] fileNames = LAYOUT_DIR.list();
        assertNotNull("no layout folder at " + LAYOUT_DIR.getAbsolutePath(), fileNames);
        for (String fileName : fileNames) {
            if (fileName.endsWith(".xml")) {
                // Drops the four characters of ".xml", so foo.xml becomes foo, the name R.layout
                // gives its field.
                layoutFiles.add(fileName.substring(0, fileName.length() - 4));
            }
        }

        Set<String> inflated = new TreeSet<>();
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // Only static int fields named after a file here are inflated, which skips the
            // libraries' layouts that R.layout also carries.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class
                    || !layoutFiles.contains(field.getName())) {
                continue;
            }
            try {
                // The FrameLayout parent lets the root's layout params resolve, while attachToRoot
                // false keeps the view out of it.
                View view = inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                assertNotNull(field.getName(), view);
                inflated.add(field.getName());
            } catch (Exception | LinkageError e) {
                StringBuilder reason = new StringBuilder(field.getName()).append(": ").append(e);
                // Inflation errors arrive wrapped, so every cause is appended after " <- " to keep
                // the underlying error visible.
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                    reason.append(" <- ").append(cause);
                }
                failures.add(reason.toString());
            }
        }

        // Comparing with an empty list puts every failure into the assertion message together.
        assertEquals("layouts that failed to inflate", new ArrayList<String>(), failures);
        // A file without an R.layout field, or one that failed, leaves inflated smaller than
        // layoutFiles.
        assertEquals("every layout file has an R.layout field and inflates",
                layoutFiles, inflated);
    }
}
