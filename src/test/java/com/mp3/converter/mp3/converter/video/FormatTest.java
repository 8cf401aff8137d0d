/*
 * Checks the static formatters. ViewVideo and VideoPlay must render milliseconds identically, with
 * or without a zero-padded minute, and VideoSelection must choose its size unit by powers of 1024.
 */
package com.mp3.converter.mp3.converter.video;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The labels of the slice bar, the player and the list rows. */
@RunWith(RobolectricTestRunner.class)
public class FormatTest {

    @Test
    public void timeIsMinutesAndTwoDigitSeconds() {
        // Each row holds milliseconds, the padded label and the unpadded label. 999 ms truncates
        // to zero seconds, and 3725000 ms stays 62 minutes instead of rolling into hours.
        String[][] cases = {{"999", "00:00", "0:00"}, {"125000", "02:05", "2:05"}, {"600000", "10:00", "10:00"}, {"3725000", "62:05", "62:05"}};
        for (String[] c : cases) {
            int ms = Integer.parseInt(c[0]);
            assertEquals(c[1], ViewVideo.getTimeForTrackFormat(ms, true));
            assertEquals(c[2], ViewVideo.getTimeForTrackFormat(ms, false));
            assertEquals(c[1], VideoPlay.getTimeForTrackFormat(ms, true));
            assertEquals(c[2], VideoPlay.getTimeForTrackFormat(ms, false));
        }
    }

    @Test
    public void fileSizeTakesUnitByPowersOf1024() {
        // Zero and negative sizes both give a bare "0" with no unit.
        assertEquals("0", VideoSelection.getFileSize(0));
        assertEquals("0", VideoSelection.getFileSize(-1));
        assertEquals("1,023 B", VideoSelection.getFileSize(1023));
        assertEquals("1 KB", VideoSelection.getFileSize(1024));
        assertEquals("5 MB", VideoSelection.getFileSize(5242880));
        // 1610612736 is 1.5 × 1024³, so one decimal is kept here while whole values drop it.
        assertEquals("1.5 GB", VideoSelection.getFileSize(1610612736L));
    }
}
