package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.bratebex.listen.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockItemTest {

    private static BlockItem block(String json) {
        return new Gson().fromJson(json, BlockItem.class);
    }

    @Test
    public void typeImageIdOfTheFirstCommitsRResolvesInTheResourceApk() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = block("{\"type\":\"news\"}").getTypeImageResId();
        assertEquals(R.drawable.news, id);
        assertEquals("news", res.getResourceEntryName(id));
        assertEquals("drawable", res.getResourceTypeName(id));
        assertNotNull(res.getDrawable(id, null));
        assertEquals("audio", res.getResourceEntryName(block("{\"type\":\"podcast\"}").getTypeImageResId()));
    }

    @Test
    public void targetingDecidesWhichUsersSeeABlock() {
        BlockItem all = block("{\"targeting\":\"all_users\"}");
        assertTrue(all.isPremiumBlock());
        assertTrue(all.isNonPremiumBlock());
        BlockItem premium = block("{\"targeting\":\"premium_users\"}");
        assertTrue(premium.isPremiumBlock());
        assertFalse(premium.isNonPremiumBlock());
        BlockItem none = block("{}");
        assertFalse(none.isPremiumBlock());
        assertTrue(none.isNonPremiumBlock());
    }
}
