/*
 * Checks that DateInfo.fromJson reads a complete object, and that on an object whose "today" value
 * is not a number it keeps what was read and leaves the rest at defaults.
 */
package app.cyvato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateInfoTest {

    @Test
    public void fromJsonReadsAFullObject() throws Exception {
        DateInfo info = DateInfo.fromJson(new JSONObject(
                "{\"f_human\":\"15 Dec 2026\",\"f_mysql\":\"2026-12-15\",\"today\":3}"));
        assertEquals("15 Dec 2026", info.humanDate);
        assertEquals("2026-12-15", info.getMysqlDate());
        assertEquals(3, info.todayCount);
    }

    @Test
    public void fromJsonKeepsWhatWasReadBeforeABrokenKey() throws Exception {
        // f_mysql is absent and "today" holds text, so only humanDate is set. mysqlDate keeps null
        // and todayCount keeps 0.
        DateInfo info = DateInfo.fromJson(new JSONObject("{\"f_human\":\"15 Dec 2026\",\"today\":\"x\"}"));
        assertEquals("15 Dec 2026", info.humanDate);
        assertNull(info.mysqlDate);
        assertEquals(0, info.todayCount);
    }
}
