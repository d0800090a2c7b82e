/*
 * Robolectric test that loads each listed generated view binding class by its name. It calls the
 * class's static inflate(LayoutInflater) through reflection and fails if the bound root view is
 * null.
 */
package com.peldavik.multichannel;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each committed binding of the chat module inflates its layout and finds every view it binds. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // The inflater is wrapped in an AppCompat theme so that theme attributes referenced by the
        // layouts can resolve during inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar));
        for (String name : new String[] {"ActivityBlankForTest", "ActivityChatRoom", "ActivityImageMessage",
                "ActivityLoading", "ActivityWebView", "BottomSheetAttachment", "FragmentChatRoom", "ImageDialogView",
                "ItemCarousel", "ItemImagePreview", "ItemMessageNotSupported", "MessageLayoutReply",
                "ToolbarMenuSelectedComment"}) {
            // Each name gets the package prefix and the McBinding suffix, so ItemCarousel becomes
            // com.peldavik.multichannel.databinding.ItemCarouselMcBinding. A missing class throws
            // and fails the test.
            Class<?> binding = Class.forName("com.peldavik.multichannel.databinding." + name + "McBinding");
            // The target is null because inflate is static.
            ViewBinding bound = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertNotNull(name, bound.getRoot());
        }
    }
}
