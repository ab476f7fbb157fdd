package com.jalnelin.player.playlist;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSlotParserTest {

    /** Ad scheduling: a repeating slot is cloned every repeatAfter seconds until one reaches the content's end. */
    @Test
    public void repeatingSlotIsScheduledUpToTheContentEnd() throws Exception {
        AdSlotParser parser = new AdSlotParser();
        parser.root = new JSONObject("{\"slots\":[{\"type\":\"midroll\",\"start\":10,\"end\":12,\"repeatAfter\":30,"
                + "\"adSources\":[{\"format\":\"url\",\"source\":\"http://h/vast\"}]}]}");
        parser.contentDuration = 100;
        parser.parseSlots();

        assertEquals(4, parser.slots.size());
        assertEquals(10, parser.slots.get(0).start);
        assertEquals(15, parser.slots.get(0).end);
        assertEquals(70, parser.slots.get(2).start);
        assertEquals(100, parser.slots.get(3).start);
    }

    /** A fallback ad URL holding an unexpanded macro such as %%CACHEBUSTER%% does not stop the slots being parsed. */
    @Test
    public void fallbackAdUrlWithLiteralPercentKeepsTheSlot() throws Exception {
        AdSlotParser parser = new AdSlotParser();
        parser.root = new JSONObject("{\"slots\":[{\"type\":\"preroll\",\"start\":0,\"end\":5,"
                + "\"adSources\":[{\"ad_with_fallback\":{\"ads\":[{\"url\":\"http://h/vast?cb=%%CACHEBUSTER%%\"},"
                + "{\"url\":\"http://h/vast2\"}]}}]}]}");
        parser.contentDuration = 100;
        parser.parseSlots();

        assertEquals(1, parser.slots.size());
        assertEquals(2, parser.slots.get(0).ads.size());
        assertEquals("http://h/vast2", parser.slots.get(0).ads.get(1).url);
    }
}
