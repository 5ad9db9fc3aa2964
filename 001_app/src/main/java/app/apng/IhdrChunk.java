/*
 * Reads an IHDR payload as width and height ints followed by five raw bytes kept in ihdrFields, 13
 * bytes in all.
 */
package app.apng;

import stream.DataReader;

import java.io.IOException;

class IhdrChunk extends ApngChunk {
    static final int IHDR_TYPE = ApngChunk.fourCC("IHDR");
    byte[] ihdrFields = new byte[5];
    int width;
    int height;

    @Override
    void read(DataReader data) throws IOException {
        width = data.readInt();
        height = data.readInt();
        data.readBytes(ihdrFields, 0, ihdrFields.length);
    }
}
