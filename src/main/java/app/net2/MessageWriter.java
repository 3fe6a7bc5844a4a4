/*
 * Serialises a message of one type to a DataWriter and fills an existing instance from a
 * DataReader; the reader side also receives a version number.
 */
package app.net2;

import java.io.IOException;

import app.net2.io.DataReader;
import app.net2.io.DataWriter;

public interface MessageWriter <T> {

    void write(T object, DataWriter writer) throws IOException;

    void read(T object, DataReader reader, int version) throws IOException;

}
