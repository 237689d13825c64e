/*
 * Walks each nested class of R by reflection and looks up each field name through
 * Resources.getIdentifier in the app's package. A name that resolves must carry the same id as its
 * static field; a name that resolves to 0 is skipped.
 */
package com.solnora.ime.zangwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Every resource that ships keeps the id the committed R.java gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void shippedResourcesKeepTheirIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.solnora.ime.zangwen");
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    checked++;
                }
            }
        }
        // Guards against passing with nothing compared, for instance if the package name given to
        // the lookup stops resolving.
        assertTrue(checked >= 40);
    }
}
