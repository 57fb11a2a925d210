/*
 * Writes a Binary or a raw byte array as an extended JSON $binary document. The payload is
 * base64-encoded and the subtype is written as two lowercase hex digits.
 */
package t3.utils.json.bson;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.FormatMode;

class BinaryWriter extends ValueSerializer
{

    @Override
    public void write(Object value, StringBuilder sb, FormatMode frmtMode)
    {
        // Instance is either an actual Binary or a plain byte[]
        byte[] binData = null;
        // A byte[] keeps subtype 0. Any other value leaves binData null, so the output is an empty
        // payload with type 00.
        byte type = 0;
        if (value instanceof Binary)
        {
            Binary theBSON = (Binary) value;
            binData = theBSON.getData();
            type = theBSON.getType();
        }
        else if (value instanceof byte[])
        {
            binData = (byte[]) value;
            type = 0; // Plain byte arrays are written as type 0
        }

        append(sb, "{ \"$binary\" : \"");
        if (null != binData)
        {
            append(sb, BaseEncoding.base64().encode(binData));
        }
        append(sb, "\", \"$type\" : \"");
        // Masking with 0xFF maps a negative byte into 0-255, and the width-2 format pads the hex
        // text. Subtype 5 gives "5", then "0x 5", then "0x05", and substring(2) leaves "05". A
        // byte of -128 gives "80".
        append(sb, String.format("0x%2s", Integer.toHexString(type & 0xFF)).replace(' ', '0').substring(2));
        append(sb, "\" }");
    }

}
