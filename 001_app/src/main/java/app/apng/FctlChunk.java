/*
 * Parses an fcTL payload in this fixed field order: five ints, two shorts and two bytes, 26 bytes
 * in all. ApngFrameDrawer takes the size, offsets, delay and dispose and blend ops from them.
 */
package app.apng;

import stream.DataReader;

import java.io.IOException;

class FctlChunk extends ApngChunk {
    static final int FCTL_TYPE = ApngChunk.fourCC("fcTL");
    int sequenceNumber;
    int frameWidth;
    int frameHeight;
    int xOffset;
    int yOffset;
    short delayNum;
    short delayDen;
    byte disposeOp;
    byte blendOp;

    @Override
    void read(DataReader data) throws IOException {
        sequenceNumber = data.readInt();
        frameWidth = data.readInt();
        frameHeight = data.readInt();
        xOffset = data.readInt();
        yOffset = data.readInt();
        delayNum = data.readShort();
        delayDen = data.readShort();
        disposeOp = data.readByte();
        blendOp = data.readByte();
    }
}
