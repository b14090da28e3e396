/*
 * Inflates each generated view binding class in this package and checks that it yields a root view
 * and a non-null value in every public instance field, so a layout that fails to inflate or leaves
 * a bound view null is reported. The classes are found by listing the directory that holds the
 * compiled binding classes, and each is inflated through reflection with a fragment activity's
 * inflater. Failures are collected rather than thrown, so one run reports every broken binding at
 * once.
 */
package com.ralnozo.bondle.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.ralnozo.bondle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BindingsTest {

    @Test
    public void everyBindingInflatesItsLayoutAndFindsEveryView() throws Exception {
        // a fragment activity's inflater, so layouts holding a <fragment> inflate too
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so that views reading theme attributes while they inflate
        // can resolve them.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // as ViewDocumentActivity does before inflating its BigImageView
        BigImageViewer.initialize(GlideImageLoader.with(activity.getApplicationContext()));
        String pkg = BindingsTest.class.getPackage().getName();
        // The directory is found from the location of one known binding class, so this needs the
        // compiled classes laid out as files on the classpath rather than packed in an archive.
        File dir = new File(BindingsTest.class.getClassLoader().getResource(pkg.replace('.', '/') + "/ActivitiesFragmentBinding.class").toURI()).getParentFile();
        List<String> failures = new ArrayList<>();
        int checked = 0;
        for (String name : dir.list()) {
            if (!name.endsWith("Binding.class")) continue;
            Class<?> type = Class.forName(pkg + "." + name.replace(".class", ""));
            checked++;
            try {
                ViewBinding binding;
                try {
                    // Bindings of ordinary layouts have a static inflate(LayoutInflater); those of
                    // merge layouts lack it and take the variant with a parent below.
                    binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                } catch (NoSuchMethodException e) { // <merge> layouts need a parent
                    binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class, ViewGroup.class)
                            .invoke(null, inflater, new FrameLayout(activity));
                }
                if (binding.getRoot() == null) failures.add(type.getSimpleName() + ".root");
                // getFields returns only public fields, which in a binding are the views it found
                // by id; static fields are skipped.
                for (Field f : type.getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && f.get(binding) == null) failures.add(type.getSimpleName() + "." + f.getName());
                }
            } catch (Exception e) {
                // Reflection wraps an error thrown while inflating in InvocationTargetException,
                // so its cause is reported when there is one.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failures.add(type.getSimpleName() + ": " + cause);
            }
        }
        // The lower bound of 90 makes the test fail when the directory scan finds too few classes,
        // instead of passing over an empty or wrong directory.
        assertTrue("bindings found: " + checked, checked >= 90);
        // Comparing with an empty list puts the name of every failure in the assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }
}
