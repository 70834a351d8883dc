/*
 * Turns a MultiplayerMatch into bytes with Java object serialization and back; deserialize expects
 * bytes written by serialize.
 */
package com.dorrevo.bikerace.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dorrevo.bikerace.c.MultiplayerMatch;

public class RaceSerializer {
    public static byte[] serialize(MultiplayerMatch race) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(race);
        // Closing flushes the object stream's buffer, so toByteArray holds the complete data.
        out.close();
        return bos.toByteArray();
    }

    public static MultiplayerMatch deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream in = new ObjectInputStream(bis);
        // The cast throws ClassCastException if the stream holds some other type.
        return (MultiplayerMatch) in.readObject();
    }
}
