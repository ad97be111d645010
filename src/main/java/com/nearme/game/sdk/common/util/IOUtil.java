/*
 * Turns a request param into bytes with Java serialization, for the params field of a request.
 */
package com.nearme.game.sdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class IOUtil {

    /**
     * Java serialization of a request param; null when it can't be serialized.
     */
    public static byte[] ObjectToByte(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // close flushes the stream's buffered data into bytes, so the array read next is
            // complete.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
