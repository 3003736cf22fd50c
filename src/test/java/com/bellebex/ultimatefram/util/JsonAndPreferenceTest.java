/*
 * Checks JsonFormat's reply-envelope parsing and key selection, and UltimatePreferenceHelper's
 * typed storage, against real SharedPreferences under Robolectric. In the preference test, a key's
 * prefix picks the stored type both on write and on read.
 */
package com.bellebex.ultimatefram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellebex.ultimatefram.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class JsonAndPreferenceTest {

    @Test
    public void envelopeGivesDataOn200AndMessageOtherwise() {
        // For code 200, "data" is returned as it stands and "code" as an integer.
        Map<String, Object> ok = JsonFormat.simpleFormat("{\"code\":200,\"data\":\"[1]\",\"message\":\"m\"}", false);
        assertEquals(200, ok.get("code"));
        assertEquals("[1]", ok.get("data"));

        // For any other code, "data" carries the reply's message instead of its data field.
        Map<String, Object> error = JsonFormat.simpleFormat("{\"code\":500,\"data\":\"d\",\"message\":\"登录失败\"}", false);
        assertEquals(500, error.get("code"));
        assertEquals("登录失败", error.get("data"));

        // A reply without "data", or text that is not JSON at all, yields the string "500" (not
        // the integer) as code, with "data" empty.
        Map<String, Object> broken = JsonFormat.simpleFormat("{\"code\":200}", false);
        assertEquals("500", broken.get("code"));
        assertEquals("", broken.get("data"));
        assertEquals("500", JsonFormat.simpleFormat("not json", false).get("code"));
    }

    @Test
    public void formatKeepsRequestedKeysInOrderWithEmptyForMissing() {
        // The result keeps the requested keys in the requested order, [a, c, b], not the JSON's
        // order; a missing key maps to "".
        Map<String, Object> row = JsonFormat.formatJson("{\"b\":2,\"a\":1}", "a", "c", "b");
        assertEquals("[a, c, b]", row.keySet().toString());
        assertEquals("", row.get("c"));

        // Keys not asked for are dropped, so the second object's "x" leaves it with one entry.
        List<Map<String, Object>> rows = JsonFormat.formatArray("[{\"id\":1},{\"id\":2,\"x\":0}]", "id");
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(1).get("id"));
        assertEquals(1, rows.get(1).size());
    }

    @Test
    public void preferenceKeyPrefixSelectsType() {
        // The prefix selects the type: "s_" string, "i_" int parsed from "12", "b_" boolean from
        // "TRUE", "l_" long. "x_other" has no known prefix and is not written.
        UltimatePreferenceHelper.editPreference("test_prefs",
                new String[]{"s_name", "i_age", "b_vip", "l_time", "x_other"},
                new Object[]{"张三", "12", "TRUE", 1234567890123L, "ignored"});
        SharedPreferences raw = RuntimeEnvironment.getApplication().getSharedPreferences("test_prefs", Context.MODE_PRIVATE);
        assertEquals(12, raw.getInt("i_age", -1));
        assertTrue(raw.getBoolean("b_vip", false));
        assertFalse(raw.contains("x_other"));

        // Missing keys read as the type's empty value ("" for "s_", 0 for "i_"), and an unknown
        // prefix leaves the key out of the map.
        Map<String, Object> read = UltimatePreferenceHelper.get("test_prefs", "s_name", "i_age", "b_vip", "l_time", "s_missing", "i_missing", "x_other");
        assertEquals("张三", read.get("s_name"));
        assertEquals(12, read.get("i_age"));
        assertEquals(true, read.get("b_vip"));
        assertEquals(1234567890123L, read.get("l_time"));
        assertEquals("", read.get("s_missing"));
        assertEquals(0, read.get("i_missing"));
        assertFalse(read.containsKey("x_other"));
    }
}
