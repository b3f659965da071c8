/*
 * Defines ClientInfo, a nano protobuf message with two int32 fields that the library sizes, writes
 * and parses through the overrides below. computeSerializedSize and writeTo must test the same
 * conditions in the same order, because the output buffer is sized from the first before the
 * second fills it. Fields left at zero are omitted, so a parsed zero and an absent field look the
 * same.
 */
package com.mibetro.powerstation.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Messages shared by the power station protocol's other messages.
 */
public interface CommonProto {

    /**
     * The phone that talks to the device: client type (0 is this Android app) and its Android SDK level.
     */
    public static final class ClientInfo extends ExtendableMessageNano<ClientInfo> {

        public int clientType;

        public int osVersion;

        public ClientInfo() {
            clear();
        }

        public ClientInfo clear() {
            clientType = 0;
            osVersion = 0;
            unknownFieldData = null;
            // -1 marks the cached size as stale, so the next getSerializedSize call recomputes it
            // instead of reusing an old value.
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Zero is the default and is skipped, so a clientType of 0 is never put on the wire
            // and a reader sees it only as an absent field.
            if (clientType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, clientType);
            }
            if (osVersion != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, osVersion);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (clientType != 0) {
                output.writeInt32(1, clientType);
            }
            if (osVersion != 0) {
                output.writeInt32(2, osVersion);
            }
            super.writeTo(output);
        }

        @Override
        public ClientInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 means the input has ended, so the merge returns here.
                    case 0:
                        return this;
                    // A tag is the field number times 8 plus the wire type: 8 is field 1 as a
                    // varint, 16 is field 2.
                    case 8:
                        clientType = input.readInt32();
                        break;
                    case 16:
                        osVersion = input.readInt32();
                        break;
                    default:
                        // Unknown tags are kept in unknownFieldData and written back by
                        // super.writeTo; a false return, as for an end-group tag, ends the merge.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static ClientInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ClientInfo(), data);
        }

        public static ClientInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ClientInfo().mergeFrom(input);
        }
    }
}
