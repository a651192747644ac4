/*
 * Holds a version string in a fixed 256-byte buffer, which deserialize fills from a byte array.
 */
package com.pritevo.anycam.activity.device;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class _TLV_V_VERSIONSTR
{
    byte[] Versionbuf;
    public _TLV_V_VERSIONSTR( )
    {
        Versionbuf = new byte[256];
    }

    public static _TLV_V_VERSIONSTR deserialize(byte[] buf, int len) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dis = new DataInputStream(bais);
        _TLV_V_VERSIONSTR Version = new _TLV_V_VERSIONSTR();

        // Skips the first len bytes of the stream, so the version starts at offset len; e.g. len 4
        // fills Versionbuf from buf[4] on, and any bytes past the end of buf stay zero.
        dis.read(buf, 0, len);
        dis.read(Version.Versionbuf, 0, 0x100);

        bais.close();
        dis.close();
        return Version;
    }
}
