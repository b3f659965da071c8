package com.mibetro.powerstation.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * The power station's device messages, carried as the status payload of a DeviceEnvelope.
 */
public interface DeviceProto2 {

    /**
     * Firmware update messages.
     */
    public static final class OtaPayload {

        /**
         * Asks the device to get ready for a firmware push (action 1).
         */
        public static final class OtaRequest extends ExtendableMessageNano<OtaRequest> {

            public int action;

            public OtaRequest() {
                clear();
            }

            public OtaRequest clear() {
                action = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (action != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, action);
                }
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (action != 0) {
                    output.writeInt32(1, action);
                }
                super.writeTo(output);
            }

            @Override
            public OtaRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            action = input.readInt32();
                            break;
                        default:
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            public static OtaRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new OtaRequest(), data);
            }

            public static OtaRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new OtaRequest().mergeFrom(input);
            }
        }

        /**
         * The device's answer to an OtaRequest: 0 ready, 4 battery too low, other codes refused.
         */
        public static final class OtaResponse extends ExtendableMessageNano<OtaResponse> {

            public int result;

            public OtaResponse() {
                clear();
            }

            public OtaResponse clear() {
                result = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (result != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, result);
                }
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (result != 0) {
                    output.writeInt32(1, result);
                }
                super.writeTo(output);
            }

            @Override
            public OtaResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            result = input.readInt32();
                            break;
                        default:
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            public static OtaResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new OtaResponse(), data);
            }

            public static OtaResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new OtaResponse().mergeFrom(input);
            }
        }
    }

    /**
     * Authentication messages carried in a DeviceMessage.
     */
    public static final class Authentication {

        /**
         * Asks the device to enter an authentication mode (1 for a manual firmware push).
         */
        public static final class AuthRequest extends ExtendableMessageNano<AuthRequest> {

            public int mode;

            public AuthRequest() {
                clear();
            }

            public AuthRequest clear() {
                mode = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (mode != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, mode);
                }
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (mode != 0) {
                    output.writeInt32(1, mode);
                }
                super.writeTo(output);
            }

            @Override
            public AuthRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            mode = input.readInt32();
                            break;
                        default:
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            public static AuthRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new AuthRequest(), data);
            }

            public static AuthRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new AuthRequest().mergeFrom(input);
            }
        }

        /**
         * The device's answer to an AuthRequest: status 0 accepted.
         */
        public static final class AuthResponse extends ExtendableMessageNano<AuthResponse> {

            public int status;

            public AuthResponse() {
                clear();
            }

            public AuthResponse clear() {
                status = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (status != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, status);
                }
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (status != 0) {
                    output.writeInt32(1, status);
                }
                super.writeTo(output);
            }

            @Override
            public AuthResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            status = input.readInt32();
                            break;
                        default:
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            public static AuthResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new AuthResponse(), data);
            }

            public static AuthResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new AuthResponse().mergeFrom(input);
            }
        }
    }

    /**
     * Whether the device switches itself off when idle.
     */
    public static final class AutoCloseValue extends ExtendableMessageNano<AutoCloseValue> {

        public boolean enabled;

        public AutoCloseValue() {
            clear();
        }

        public AutoCloseValue clear() {
            enabled = false;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (enabled) {
                size += CodedOutputByteBufferNano.computeBoolSize(1, enabled);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (enabled) {
                output.writeBool(1, enabled);
            }
            super.writeTo(output);
        }

        @Override
        public AutoCloseValue mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        enabled = input.readBool();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static AutoCloseValue parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AutoCloseValue(), data);
        }

        public static AutoCloseValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new AutoCloseValue().mergeFrom(input);
        }
    }

    /**
     * The status payload of a DeviceEnvelope (payload 4): one setting, command or report.
     */
    public static final class DeviceMessage extends ExtendableMessageNano<DeviceMessage> {

        /** Field number of the payload that is set, or 0 when none is. */
        private int payloadCase = 0;
        private Object payload;

        public DeviceMessage() {
            clear();
        }

        public DeviceMessage clear() {
            payloadCase = 0;
            payload = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }


        public Authentication.AuthRequest getAuthentication() {
            return payloadCase == 1 ? (Authentication.AuthRequest) payload : null;
        }

        public boolean hasAuthentication() {
            return payloadCase == 1;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setAuthentication(Authentication.AuthRequest value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 1;
            payload = value;
            return this;
        }


        public Authentication.AuthResponse getAuthResult() {
            return payloadCase == 2 ? (Authentication.AuthResponse) payload : null;
        }

        public boolean hasAuthResult() {
            return payloadCase == 2;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setAuthResult(Authentication.AuthResponse value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 2;
            payload = value;
            return this;
        }


        public OtaPayload.OtaRequest getOtaRequest() {
            return payloadCase == 3 ? (OtaPayload.OtaRequest) payload : null;
        }

        public boolean hasOtaRequest() {
            return payloadCase == 3;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setOtaRequest(OtaPayload.OtaRequest value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 3;
            payload = value;
            return this;
        }


        public OtaPayload.OtaResponse getOtaResponse() {
            return payloadCase == 4 ? (OtaPayload.OtaResponse) payload : null;
        }

        public boolean hasOtaResponse() {
            return payloadCase == 4;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setOtaResponse(OtaPayload.OtaResponse value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 4;
            payload = value;
            return this;
        }


        public AutoCloseValue getAutoClose() {
            return payloadCase == 5 ? (AutoCloseValue) payload : null;
        }

        public boolean hasAutoClose() {
            return payloadCase == 5;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setAutoClose(AutoCloseValue value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 5;
            payload = value;
            return this;
        }

        public int getPayloadCase() {
            return payloadCase;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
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
                size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) payload);
            }
            if (payloadCase == 5) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) payload);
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
                output.writeMessage(4, (MessageNano) payload);
            }
            if (payloadCase == 5) {
                output.writeMessage(5, (MessageNano) payload);
            }
            super.writeTo(output);
        }

        @Override
        public DeviceMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        if (payloadCase != 1) {
                            payload = new Authentication.AuthRequest();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 1;
                        break;
                    case 18:
                        if (payloadCase != 2) {
                            payload = new Authentication.AuthResponse();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 2;
                        break;
                    case 26:
                        if (payloadCase != 3) {
                            payload = new OtaPayload.OtaRequest();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 3;
                        break;
                    case 34:
                        if (payloadCase != 4) {
                            payload = new OtaPayload.OtaResponse();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 4;
                        break;
                    case 42:
                        if (payloadCase != 5) {
                            payload = new AutoCloseValue();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 5;
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static DeviceMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DeviceMessage(), data);
        }

        public static DeviceMessage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new DeviceMessage().mergeFrom(input);
        }
    }
}
