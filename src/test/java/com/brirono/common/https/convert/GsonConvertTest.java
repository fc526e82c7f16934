/*
 * Checks that GsonConvert turns the server's envelope of returnCode, returnMsg and data into a
 * typed BaseResp. An object payload becomes the entity class, an array payload becomes a list of
 * it, and a failed envelope keeps its code and message with null data.
 */
package com.brirono.common.https.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirono.common.https.BaseResp;
import com.brirono.xbs.bean.address.Area;

import java.util.List;

import org.junit.Test;

public class GsonConvertTest {

    @Test
    public void objectPayloadIsTypedAsTheEntityClass() {
        BaseResp<Area> resp = GsonConvert.fromJsonObject(
                "{\"returnCode\":\"0\",\"returnMsg\":\"ok\",\"data\":{\"id\":\"320100\",\"name\":\"南京市\"}}", Area.class);
        // A returnCode of "0" is what isSuccess reports as success here; the failure test uses
        // "500".
        assertTrue(resp.isSuccess());
        assertEquals("南京市", resp.getData().getName());
        assertEquals("320100", resp.getData().getId());
    }

    @Test
    public void arrayPayloadIsAListOfTheEntityClass() {
        BaseResp<List<Area>> resp = GsonConvert.fromJsonArray(
                "{\"returnCode\":\"0\",\"data\":[{\"name\":\"A\"},{\"name\":\"B\"}]}", Area.class);
        assertEquals(2, resp.getData().size());
        assertEquals("B", resp.getData().get(1).getName());
    }

    @Test
    public void failureKeepsCodeAndMessageWithoutData() {
        BaseResp<Area> resp = GsonConvert.fromJsonObject(
                "{\"returnCode\":\"500\",\"returnMsg\":\"密码错误\",\"data\":null}", Area.class);
        assertFalse(resp.isSuccess());
        assertEquals("密码错误", resp.getReturnMsg());
        assertNull(resp.getData());
    }
}
