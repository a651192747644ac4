/*
 * Checks the byte layout of the camera protocol's request and reply bodies. Requests are built by
 * setting fields or setters and calling serialize; replies are read by static deserialize methods
 * that take a start offset, or by an instance method that fills a list. Expected bytes are written
 * out by hand so each field's position, width and order can be seen.
 */
package com.pritevo.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritevo.anycam.api.bean.setting.TLV_T_TIMESYNRSP;
import com.pritevo.anycam.api.bean.setting._TLV_V_TIMESYNREQ;

import org.junit.Test;

import java.util.Arrays;

/** The camera's binary bodies: little-endian numbers, fixed NUL-padded text fields. */
public class CameraStructByteOrderTest {

    @Test
    public void requestsWriteTheirIntsLittleEndian() throws Exception {
        _TLV_V_TIMESYNREQ sync = new _TLV_V_TIMESYNREQ();
        sync.istwelve = 1;
        sync.zone = 28800;
        sync.dst = 3600;
        sync.sec = 0x01020304;
        sync.usec = 999;
        byte[] body = sync.serialize();
        // Five 4-byte ints in field order: istwelve, zone, dst, sec, usec.
        assertEquals(20, body.length);
        assertArrayEquals(new byte[]{1, 0, 0, 0}, Arrays.copyOfRange(body, 0, 4));
        // 28800 is 0x7080, so the low byte 0x80 comes first; likewise 3600 is 0x0E10 and 999 is
        // 0x03E7 below.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x70, 0, 0}, Arrays.copyOfRange(body, 4, 8));
        assertArrayEquals(new byte[]{0x10, 0x0e, 0, 0}, Arrays.copyOfRange(body, 8, 12));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, Arrays.copyOfRange(body, 12, 16));
        assertArrayEquals(new byte[]{(byte) 0xe7, 3, 0, 0}, Arrays.copyOfRange(body, 16, 20));

        _TLV_V_Lock_Req lock = new _TLV_V_Lock_Req();
        lock.deviceId = 0x0a0b0c0d;
        byte[] lockBody = lock.serialize();
        assertArrayEquals(new byte[]{0x0d, 0x0c, 0x0b, 0x0a}, Arrays.copyOfRange(lockBody, 0, 4));

        _TLV_V_RCSwitchRequest rc = new _TLV_V_RCSwitchRequest();
        rc.Switch_Type = 2;
        rc.Switch_Value = 1;
        // 12 bytes: the type, then the value, then four zero bytes.
        assertArrayEquals(new byte[]{2, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, rc.serialize());
    }

    @Test
    public void repliesReadTheirNumbersLittleEndian() throws Exception {
        assertEquals(1, TLV_T_TIMESYNRSP.deserialize(new byte[]{1, 0, 0, 0, 0, 0, 0, 0}, 0).result);
        // A 1 in the second byte weighs 256.
        assertEquals(256, TLV_T_TIMESYNRSP.deserialize(new byte[]{0, 1, 0, 0, 0, 0, 0, 0}, 0).result);
        // the restart reply carries a 2-byte value read into a zeroed int
        assertEquals(1, TLV_V_DeviceRestartResponse.deserialize(new byte[]{1, 0, 7, 7}, 0).reserve);
        // these two skip a header of the given length before their body
        _TLV_T_REMOTE_CONTROL_SWITCH_RSP rc = _TLV_T_REMOTE_CONTROL_SWITCH_RSP.deserialize(
                new byte[]{9, 9, 1, 0, 0, 0, 5, 0, 0, 0}, 2);
        // Offset 2 skips the two 9s; result and reserve then follow as two ints.
        assertEquals(1, rc.result);
        assertEquals(5, rc.reserve);
        // Offset 1 skips the 9, leaving 3,0,0,0.
        assertEquals(3, _TLV_V_Lock_Rsp.deserialize(new byte[]{9, 3, 0, 0, 0}, 1).result);
    }

    @Test
    public void textFieldsAreNulPaddedToTheirFixedSize() throws Exception {
        _TLV_V_MODEIF_LOCKPASS_Req lockPass = new _TLV_V_MODEIF_LOCKPASS_Req();
        lockPass.setOldpwd("old");
        lockPass.setNewpwd("new1");
        byte[] body = lockPass.serialize();
        // The body is always the struct's fixed size, however short the text.
        assertEquals(_TLV_V_MODEIF_LOCKPASS_Req.GetStructSize(), body.length);
        assertArrayEquals(new byte[]{'o', 'l', 'd', 0, 0}, Arrays.copyOfRange(body, 0, 5));
        // The new password begins at byte 32, so the old password's field spans 32 bytes.
        assertArrayEquals(new byte[]{'n', 'e', 'w', '1', 0}, Arrays.copyOfRange(body, 32, 37));

        _GLNK_V_RenewUnlockPWDRequest unlock = new _GLNK_V_RenewUnlockPWDRequest();
        unlock.setOldpwd("1234");
        // a key as long as the field fills it exactly, a longer one is cut
        unlock.setNewpwd("ABCDEFGHIJKLMNOPQR");
        byte[] unlockBody = unlock.serialize();
        // Two 16-byte fields; the 18-letter key keeps its first 16 letters.
        assertEquals(32, unlockBody.length);
        assertArrayEquals(new byte[]{'1', '2', '3', '4', 0}, Arrays.copyOfRange(unlockBody, 0, 5));
        assertEquals("ABCDEFGHIJKLMNOP", new String(unlockBody, 16, 16));
    }

    @Test
    public void storageListCountsEntriesFromItsLength() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(36).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A 4-byte total length of 36, then two entries of four ints each: 4 + 2 × 16 = 36; the
        // third int of an entry is its remaining capacity.
        b.putInt(36).putInt(1).putInt(30000).putInt(1000).putInt(0).putInt(2).putInt(8000).putInt(8000).putInt(0);
        GLNK_DeviceStorageResponset list = new GLNK_DeviceStorageResponset();
        list.deserilize(b.array());
        assertEquals(2, list.DeviceStorageList.size());
        assertEquals(1000, list.DeviceStorageList.get(0).StorageCapRemain);
        assertEquals(2, list.DeviceStorageList.get(1).StorageID);

        GLNK_DeviceStorageResponset none = new GLNK_DeviceStorageResponset();
        // Length 19 leaves 15 bytes after the length field, less than one 16-byte entry, so the
        // list stays empty though 16 bytes follow.
        none.deserilize(new byte[]{19, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0});
        assertTrue(none.DeviceStorageList.isEmpty());
    }
}
