/*
 * A protocol-buffer nano message that wraps each exchange with the device: a kind (request or
 * response), a sequence number, and a oneof payload that is an authentication message, a status
 * message or an enum error code. payloadCase records which member the single payload object holds.
 * Getters check it before casting, and setters replace both together. mergeFrom fills the fields
 * from coded input. computeSerializedSize and writeTo count and emit the same fields in the same
 * order, and the superclass adds unknown fields.
 */
package com.mibetro.powerstation.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface DeviceProto {

    public static final class DeviceEnvelope extends ExtendableMessageNano<DeviceEnvelope> {

        /**
         * Zero-length array shared by all callers. It is built lazily with double-checked locking
         * on the library's init lock, and the field is volatile so other threads see the finished
         * array.
         */
        private static volatile DeviceEnvelope[] emptyArrayCache;
        public static final int KIND_REQUEST = 1;
        public static final int KIND_RESPONSE = 2;
        /**
         * While parsing, only KIND_REQUEST or KIND_RESPONSE replace this value; any other wire
         * value is dropped and the previous kind stays.
         */
        public int kind;
        public int sequence;
        /**
         * Holds an Authentication when payloadCase is 3, a DeviceMessage when it is 4 and a boxed
         * Integer when it is 100; when payloadCase is 0 it holds nothing. The casts in the
         * getters, writeTo and computeSerializedSize rely on payload and payloadCase always
         * changing together.
         */
        private Object payload;
        private int payloadCase = 0;
        /**
         * These constants equal the wire field numbers, and payloadCase stores the same numbers.
         */
        public static final int PAYLOAD_AUTHENTICATION = 3;
        public static final int PAYLOAD_STATUS = 4;
        public static final int PAYLOAD_ERROR_CODE = 100;

        public static final DeviceEnvelope[] emptyArray()
        {
            if (emptyArrayCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new DeviceEnvelope[0];
                    }
                }
            }
            return emptyArrayCache;
        }

        public DeviceEnvelope()
        {
            reset();
        }

        public DeviceEnvelope reset()
        {
            kind = KIND_REQUEST;
            sequence = 0;
            clearPayload();
            unknownFieldData = null;
            // -1 marks the serialized size as not yet computed.
            cachedSize = -1;
            return this;
        }

        public DeviceEnvelope clearPayload()
        {
            payloadCase = 0;
            payload = null;
            return this;
        }

        /**
         * kind and sequence are counted even when they are zero, which matches writeTo, where both
         * are written unconditionally.
         */
        protected int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt32Size(
                    1, kind);
            size += CodedOutputByteBufferNano.computeUInt32Size(
                    2, sequence);
            if (payloadCase == 3) {
                size += CodedOutputByteBufferNano.computeMessageSize(
                        3, (MessageNano) payload);
            }
            if (payloadCase == 4) {
                size += CodedOutputByteBufferNano.computeMessageSize(
                        4, (MessageNano) payload);
            }
            if (payloadCase == 100) {
                size += CodedOutputByteBufferNano.computeEnumSize(
                        100, ((Integer) payload).intValue());
            }
            return size;
        }

        public AuthProto.Authentication getAuthentication()
        {
            // Returns null, not an empty message, when another payload or none is set.
            if (payloadCase == 3) {
                return (AuthProto.Authentication) payload;
            }
            return null;
        }

        public DeviceProto2.DeviceMessage getStatus()
        {
            if (payloadCase == 4) {
                return (DeviceProto2.DeviceMessage) payload;
            }
            return null;
        }

        /** The status payload, as the main page's message handler names it. */
        public DeviceProto2.DeviceMessage getSystem()
        {
            return getStatus();
        }

        public DeviceEnvelope mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException
        {
            // Reads fields until tag 0 (end of input) or until storeUnknownField declines a tag.
            while (true) {
                // A tag is the field number shifted left by 3, OR'd with the wire type. For
                // example, field 3 as a length-delimited message gives 3<<3|2 = 26, field 4 gives
                // 34, and field 100 as a varint gives 100<<3|0 = 800.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case KIND_REQUEST:
                            case KIND_RESPONSE:
                                kind = value;
                                break;
                        }
                        break;
                    }
                    case 16: {
                        sequence = input.readUInt32();
                        break;
                    }
                    case 26: {
                        // An existing Authentication is reused, so a repeated field 3 merges into
                        // it. A payload of another type is replaced with a fresh message.
                        if (payloadCase != 3) {
                            payload = new AuthProto.Authentication();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 3;
                        break;
                    }
                    case 34: {
                        if (payloadCase != 4) {
                            payload = new DeviceProto2.DeviceMessage();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 4;
                        break;
                    }
                    case 800:
                        // The error code replaces any message payload, and its value is stored
                        // without checking it against known enum values.
                        payload = Integer.valueOf(input.readEnum());
                        payloadCase = 100;
                        break;
                }
            }
        }

        public static DeviceEnvelope parseFrom(
                CodedInputByteBufferNano input)
                throws IOException
        {
            return new DeviceEnvelope()
                    .mergeFrom(input);
        }

        public static DeviceEnvelope parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException
        {
            // Malformed bytes raise InvalidProtocolBufferNanoException rather than returning a
            // partial message.
            return MessageNano.mergeFrom(new DeviceEnvelope(), data);
        }

        public boolean hasStatus() {
            return payloadCase == 4;
        }

        public int getErrorCode()
        {
            if (payloadCase == 100) {
                return ((Integer) payload).intValue();
            }
            // Returns 0 when no error code is set, the same as an explicit code 0; use
            // hasErrorCode to tell them apart.
            return 0;
        }

        public int getPayloadCase() {
            return payloadCase;
        }

        public boolean hasAuthentication() {
            return payloadCase == 3;
        }

        public boolean hasErrorCode() {
            return payloadCase == 100;
        }

        public DeviceEnvelope setAuthentication(AuthProto.Authentication value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 3;
            payload = value;
            return this;
        }

        /**
         * The value is boxed into payload; no null check is needed for an int.
         */
        public DeviceEnvelope setErrorCode(int value) {
            payloadCase = 100;
            payload = Integer.valueOf(value);
            return this;
        }

        public DeviceEnvelope setStatus(DeviceProto2.DeviceMessage value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 4;
            payload = value;
            return this;
        }

        public void writeTo(
                CodedOutputByteBufferNano output)
                throws IOException
        {
            output.writeInt32(
                    1, kind);
            output.writeUInt32(
                    2, sequence);
            if (payloadCase == 3) {
                output.writeMessage(
                        3, (MessageNano) payload);
            }
            if (payloadCase == 4) {
                output.writeMessage(
                        4, (MessageNano) payload);
            }
            if (payloadCase == 100) {
                output.writeEnum(
                        100, ((Integer) payload).intValue());
            }
            // Unknown fields kept from parsing are written after the known ones.
            super.writeTo(output);
        }
    }
}
