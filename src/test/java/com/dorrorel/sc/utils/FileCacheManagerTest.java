/*
 * Writes a long JSON array holding Chinese text to the singleton cache under a folder and URL key.
 * It then reads the text back unchanged, deletes it, and reads null.
 */
package com.dorrorel.sc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list pages' cache, as OrderRequest/QuestionRequest write it and the list tabs read it offline. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheManagerTest {

    @Test
    public void longChineseReplyReadsBackWholeAndIsDeletedFromItsFolder() {
        FileCacheManager cache = FileCacheManager.getInstance();
        String url = "http://dealer.vendor.example/dealerdp_index.php?r=inner/dealerApp/OrderList/offset/0";
        StringBuilder reply = new StringBuilder("[");
        for (int i = 0; i < 60; i++) {
            reply.append("{\"id\":\"").append(i).append("\",\"customName\":\"刘洋\",\"msg\":\"有现车吗？\"},");
        }
        // The closing {} gives the last comma an element, so the text is a valid array of 61
        // objects.
        String json = reply.append("{}]").toString();
        cache.saveJsonData("data_cache", url, json);
        assertEquals(json, cache.readJson("data_cache", url));
        assertTrue(cache.deleteCache("data_cache", url));
        assertNull(cache.readJson("data_cache", url));
    }
}
