/*
 * Protobuf nano messages for the session handshake, each written and read by hand against the wire
 * format. Every message clears to protobuf defaults on construction, leaves fields equal to their
 * defaults out when sizing and writing, and parses tags in a loop until tag 0, keeping unknown
 * fields. Authentication wraps exactly one of a request, a challenge, an error or a boolean
 * status, tracked by payloadCase and payload. computeSerializedSize and writeTo must test the same
 * conditions, because a nested message's length prefix comes from the size cached by the sizing
 * pass.
 */
package com.mibetro.powerstation.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * The session handshake between the app and the power station (envelope payload 3).
 */
public interface AuthProto {

    /**
     * Opens a session: the user id in clear and encrypted with the device's stored BLE key.
     */
    public static final class AuthRequest extends ExtendableMessageNano<AuthRequest> {

        /**
         * 0 is the default and is never written, so a reader cannot tell a zero id from a missing
         * one.
         */
        public long userId;

        /** The user id encrypted with the device's AES key (DeviceAesCrypt). */
        public byte[] encryptedUserId;

        public CommonProto.ClientInfo clientInfo;

        public AuthRequest() {
            // Starts from protobuf defaults rather than Java ones, so encryptedUserId is an empty
            // array, not null.
            clear();
        }

        public AuthRequest clear() {
            userId = 0L;
            encryptedUserId = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            clientInfo = null;
            // Drops unknown fields kept from an earlier parse; -1 marks the cached size as not yet
            // computed.
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // The base size covers unknown fields held in unknownFieldData.
            int size = super.computeSerializedSize();
            if (userId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, userId);
            }
            // Arrays.equals compares content, so any empty array counts as unset and is left out.
            if (!java.util.Arrays.equals(encryptedUserId, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, encryptedUserId);
            }
            if (clientInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, clientInfo);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Conditions mirror computeSerializedSize; writeMessage on a nested message writes the
            // length cached by that pass.
            if (userId != 0L) {
                output.writeInt64(1, userId);
            }
            if (!java.util.Arrays.equals(encryptedUserId, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, encryptedUserId);
            }
            if (clientInfo != null) {
                output.writeMessage(3, clientInfo);
            }
            // Unknown fields kept from parsing are written after the known ones.
            super.writeTo(output);
        }

        @Override
        public AuthRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is the field number shifted left 3 bits with the wire type below: 8 is
                // field 1 as varint (1<<3|0), 18 field 2 as bytes (2<<3|2), 26 field 3 as a nested
                // message (3<<3|2).
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the message.
                    case 0:
                        return this;
                    case 8:
                        userId = input.readInt64();
                        break;
                    case 18:
                        encryptedUserId = input.readBytes();
                        break;
                    case 26:
                        // A repeated field 3 merges into the ClientInfo already held instead of
                        // replacing it, as protobuf merging does.
                        if (clientInfo == null) {
                            clientInfo = new CommonProto.ClientInfo();
                        }
                        input.readMessage(clientInfo);
                        break;
                    default:
                        // storeUnknownField returns false on an end-group tag, which closes this
                        // message.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static AuthRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses a complete byte array into a fresh message; malformed input throws
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new AuthRequest(), data);
        }

        /**
         * Reads from the stream's current position until tag 0 or an end-group tag.
         */
        public static AuthRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new AuthRequest().mergeFrom(input);
        }
    }

    /**
     * A challenge: from the device, the bytes the cloud must answer (and, while binding, the device's
     * cloud id); to the device, the cloud's answer.
     */
    public static final class AuthChallengeBody extends ExtendableMessageNano<AuthChallengeBody> {

        public byte[] response;

        public CommonProto.ClientInfo clientInfo;

        /** The device's cloud id; sent by the device in the challenge of a new binding. */
        public String deviceId;

        public AuthChallengeBody() {
            clear();
        }

        public AuthChallengeBody clear() {
            response = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            clientInfo = null;
            // deviceId starts as an empty string, not null, because sizing and writing call equals
            // on it.
            deviceId = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!java.util.Arrays.equals(response, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(1, response);
            }
            if (clientInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, clientInfo);
            }
            // An empty deviceId is left out, so a reader gets an empty string for both missing and
            // empty.
            if (!deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, deviceId);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!java.util.Arrays.equals(response, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(1, response);
            }
            if (clientInfo != null) {
                output.writeMessage(2, clientInfo);
            }
            if (!deviceId.equals("")) {
                output.writeString(3, deviceId);
            }
            super.writeTo(output);
        }

        @Override
        public AuthChallengeBody mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 10 is field 1 as bytes (1<<3|2).
                    case 10:
                        response = input.readBytes();
                        break;
                    case 18:
                        if (clientInfo == null) {
                            clientInfo = new CommonProto.ClientInfo();
                        }
                        input.readMessage(clientInfo);
                        break;
                    case 26:
                        deviceId = input.readString();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static AuthChallengeBody parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AuthChallengeBody(), data);
        }

        public static AuthChallengeBody parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new AuthChallengeBody().mergeFrom(input);
        }
    }

    /**
     * Why the device refused the session.
     */
    public static final class AuthError extends ExtendableMessageNano<AuthError> {

        /**
         * 0 is the default and is never sent, so a reply with code 0 reads the same as one with no
         * code.
         */
        public int errorCode;

        public AuthError() {
            clear();
        }

        public AuthError clear() {
            errorCode = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (errorCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, errorCode);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (errorCode != 0) {
                output.writeInt32(1, errorCode);
            }
            super.writeTo(output);
        }

        @Override
        public AuthError mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 8 is field 1 as varint.
                    case 8:
                        errorCode = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static AuthError parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AuthError(), data);
        }

        public static AuthError parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new AuthError().mergeFrom(input);
        }
    }

    /**
     * The authentication payload of a DeviceEnvelope: a request, a challenge, an error or the bound state.
     */
    public static final class Authentication extends ExtendableMessageNano<Authentication> {

        /** Field number of the payload that is set, or 0 when none is. */
        private int payloadCase = 0;
        /**
         * Holds an AuthRequest, AuthChallengeBody, AuthError or Boolean for payloadCase 1, 2, 3 or
         * 4.
         */
        private Object payload;

        public Authentication() {
            clear();
        }

        public Authentication clear() {
            payloadCase = 0;
            payload = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }


        public AuthRequest getRequest() {
            // Returns null, not an empty message, when a different payload is set.
            return payloadCase == 1 ? (AuthRequest) payload : null;
        }

        public boolean hasRequest() {
            return payloadCase == 1;
        }

        /** Replaces whatever payload was held before. */
        public Authentication setRequest(AuthRequest value) {
            // Rejecting null keeps a nonzero payloadCase from ever pointing at a null payload.
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 1;
            payload = value;
            return this;
        }


        public AuthChallengeBody getChallenge() {
            return payloadCase == 2 ? (AuthChallengeBody) payload : null;
        }

        public boolean hasChallenge() {
            return payloadCase == 2;
        }

        /** Replaces whatever payload was held before. */
        public Authentication setChallenge(AuthChallengeBody value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 2;
            payload = value;
            return this;
        }


        public AuthError getError() {
            return payloadCase == 3 ? (AuthError) payload : null;
        }

        public boolean hasError() {
            return payloadCase == 3;
        }

        /** Replaces whatever payload was held before. */
        public Authentication setError(AuthError value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 3;
            payload = value;
            return this;
        }

        /** Whether the unit is bound (the reply to sequence 0; payload 4 is this build's own). */
        public boolean getAuthStatus() {
            // Gives false both when the status is false and when another payload, or none, is set.
            return payloadCase == 4 && (Boolean) payload;
        }

        /** Replaces whatever payload was held before. */
        public Authentication setAuthStatus(boolean value) {
            // The primitive is boxed into a Boolean, so no null check is needed here.
            payloadCase = 4;
            payload = value;
            return this;
        }

        public int getPayloadCase() {
            return payloadCase;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Only one of these branches can match, since payloadCase holds a single value.
            if (payloadCase == 1) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, (MessageNano) payload);
            }
            if (payloadCase == 2) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) payload);
            }
            if (payloadCase == 3) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) payload);
            }
            if (payloadCase == 4) {
                // Unlike plain scalar fields, the status is written even when false, because
                // selection is marked by payloadCase; false costs 2 bytes, one for tag 32 and one
                // for the value 0.
                size += CodedOutputByteBufferNano.computeBoolSize(4, (Boolean) payload);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (payloadCase == 1) {
                output.writeMessage(1, (MessageNano) payload);
            }
            if (payloadCase == 2) {
                output.writeMessage(2, (MessageNano) payload);
            }
            if (payloadCase == 3) {
                output.writeMessage(3, (MessageNano) payload);
            }
            if (payloadCase == 4) {
                output.writeBool(4, (Boolean) payload);
            }
            super.writeTo(output);
        }

        @Override
        public Authentication mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // The same case again merges into the held message; a different case
                        // replaces the payload, so the last payload field on the wire wins. A
                        // request followed by a challenge leaves only the challenge.
                        if (payloadCase != 1) {
                            payload = new AuthRequest();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 1;
                        break;
                    case 18:
                        if (payloadCase != 2) {
                            payload = new AuthChallengeBody();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 2;
                        break;
                    case 26:
                        if (payloadCase != 3) {
                            payload = new AuthError();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 3;
                        break;
                    // 32 is field 4 as varint (4<<3|0).
                    case 32:
                        payload = input.readBool();
                        payloadCase = 4;
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Authentication parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Authentication(), data);
        }

        public static Authentication parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Authentication().mergeFrom(input);
        }
    }
}
