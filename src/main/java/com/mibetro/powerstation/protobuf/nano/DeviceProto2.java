/*
 * Declares the nano protobuf messages that travel inside a DeviceMessage, each with a clear, a
 * size computation, a writer and a merge that dispatches on the tag. DeviceMessage holds one
 * payload at a time, keyed by payloadCase, plus up to five side messages on fields 14 to 18 that
 * can sit beside it. DeviceStatus nests most of the smaller messages as optional submessages. Zero
 * scalars, false booleans, empty strings and null submessages are never written, so a reader
 * cannot tell them from absent fields, and every computeSerializedSize must use the same
 * conditions as its writeTo.
 */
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

            /**
             * Field 1 as int32. Zero is the default and is not sent, so an action must be nonzero
             * to appear on the wire at all.
             */
            public int action;

            /**
             * Calls clear so every field starts at its default and cachedSize at -1.
             */
            public OtaRequest() {
                clear();
            }

            /**
             * Resets the field and drops unknown fields, so an instance can be reused before a
             * fresh merge.
             */
            public OtaRequest clear() {
                action = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // The same zero test guards writeTo; if the two ever differ, the computed size no
                // longer matches the bytes written.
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
                // Unknown fields kept by mergeFrom are written after the known ones.
                super.writeTo(output);
            }

            @Override
            public OtaRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
                // Loops until tag 0 (end of input) or until storeUnknownField returns false for an
                // end-group tag.
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag 8 is field 1 with varint wire type (1 × 8 + 0).
                        case 8:
                            action = input.readInt32();
                            break;
                        default:
                            // Unrecognised tags, including field 1 sent with a different wire
                            // type, are stored rather than dropped.
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            /**
             * Parses a whole byte array; MessageNano.mergeFrom throws
             * InvalidProtocolBufferNanoException on malformed or truncated data.
             */
            public static OtaRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new OtaRequest(), data);
            }

            /**
             * Reads from an input already positioned at this message and runs until tag 0, so the
             * caller sets any limit.
             */
            public static OtaRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
                return new OtaRequest().mergeFrom(input);
            }
        }

        /**
         * The device's answer to an OtaRequest: 0 ready, 4 battery too low, other codes refused.
         */
        public static final class OtaResponse extends ExtendableMessageNano<OtaResponse> {

            /**
             * Field 1. A result of 0 takes no bytes, so a reply carrying an empty OtaResponse
             * parses to 0 from the default that clear sets.
             */
            public int result;

            public OtaResponse() {
                clear();
            }

            /**
             * Resets result to 0, which is also the value a message without field 1 reports.
             */
            public OtaResponse clear() {
                result = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Counted only when nonzero, mirroring writeTo.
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
                // Reads tags until tag 0 or an end-group tag.
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            // A later occurrence of field 1 overwrites an earlier one, so the last
                            // value on the wire wins.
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

            /**
             * Throws InvalidProtocolBufferNanoException when the bytes do not form a valid
             * message.
             */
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

            /**
             * Field 1 as int32; a mode of 0 is omitted on the wire.
             */
            public int mode;

            public AuthRequest() {
                clear();
            }

            /**
             * Resets mode and drops unknown data so the instance can be reused.
             */
            public AuthRequest clear() {
                mode = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // The size counts field 1 only when mode is nonzero, matching writeTo below.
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
                // Appends unknown fields after the known one.
                super.writeTo(output);
            }

            @Override
            public AuthRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag 8 is field 1 as a varint.
                        case 8:
                            mode = input.readInt32();
                            break;
                        default:
                            // Any other tag is kept as unknown data for rewriting.
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            /**
             * Throws InvalidProtocolBufferNanoException on bad input.
             */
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

            /**
             * Field 1. Since 0 is skipped when written, an accepted status arrives as an empty
             * message and parses to the 0 set in clear.
             */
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
                // Only a nonzero status adds bytes: tag plus varint.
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
                // Writes unknown fields last.
                super.writeTo(output);
            }

            @Override
            public AuthResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag 8 is field 1; the last occurrence wins.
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

            /**
             * Throws InvalidProtocolBufferNanoException on bad input.
             */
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

        /**
         * Field 1 as a bool; false is the default and is not written, so an AutoCloseValue with
         * enabled false serialises to nothing.
         */
        public boolean enabled;

        public AutoCloseValue() {
            clear();
        }

        /**
         * Resets enabled to false.
         */
        public AutoCloseValue clear() {
            enabled = false;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // computeBoolSize covers the tag and one value byte; only true is counted since false
            // is skipped.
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
            // Unknown fields follow the known one.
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
                        // readBool reads a varint and treats any nonzero value as true.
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

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static AutoCloseValue parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AutoCloseValue(), data);
        }

        public static AutoCloseValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new AutoCloseValue().mergeFrom(input);
        }
    }

    /**
     * Minutes and watts of charging or discharging.
     */
    public static final class PowerTime extends ExtendableMessageNano<PowerTime> {

        /**
         * Field 1; the four watt fields follow as fields 2 to 5 in declaration order.
         */
        public int minutes;
        public int acWatt;
        public int dcWatt;
        public int usbWatt;
        public int typeCWatt;

        public PowerTime() {
            clear();
        }

        /**
         * Resets all five numbers to 0.
         */
        public PowerTime clear() {
            minutes = 0;
            acWatt = 0;
            dcWatt = 0;
            usbWatt = 0;
            typeCWatt = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each field counts only when nonzero, so a PowerTime with every field 0 and no
            // unknown data has size 0.
            if (minutes != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, minutes);
            }
            if (acWatt != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, acWatt);
            }
            if (dcWatt != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, dcWatt);
            }
            if (usbWatt != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, usbWatt);
            }
            if (typeCWatt != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, typeCWatt);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending number order, the same order computeSerializedSize
            // counts them.
            if (minutes != 0) {
                output.writeInt32(1, minutes);
            }
            if (acWatt != 0) {
                output.writeInt32(2, acWatt);
            }
            if (dcWatt != 0) {
                output.writeInt32(3, dcWatt);
            }
            if (usbWatt != 0) {
                output.writeInt32(4, usbWatt);
            }
            if (typeCWatt != 0) {
                output.writeInt32(5, typeCWatt);
            }
            // Unknown fields are appended after field 5.
            super.writeTo(output);
        }

        @Override
        public PowerTime mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 8, 16, 24, 32 and 40 are fields 1 to 5 as varints (field × 8).
                    case 8:
                        minutes = input.readInt32();
                        break;
                    case 16:
                        acWatt = input.readInt32();
                        break;
                    case 24:
                        dcWatt = input.readInt32();
                        break;
                    case 32:
                        usbWatt = input.readInt32();
                        break;
                    case 40:
                        typeCWatt = input.readInt32();
                        break;
                    // A tag outside those five is kept as unknown data.
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static PowerTime parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PowerTime(), data);
        }

        public static PowerTime parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new PowerTime().mergeFrom(input);
        }
    }

    /**
     * Battery level (percent), charge inputs (1 charging) and outputs (0 on).
     */
    public static final class BatteryInfo extends ExtendableMessageNano<BatteryInfo> {

        /**
         * Field 1; fields 2 to 5 carry the charge and output states and fields 6 and 7 the nested
         * PowerTime messages.
         */
        public int level;
        public int acChargeState;
        public int dcChargeState;
        public int acOutputState;
        public int dcOutputState;
        /**
         * Null when absent; clear sets both submessages to null rather than allocating empty ones,
         * so readers must check for null.
         */
        public PowerTime charge;
        public PowerTime discharge;

        public BatteryInfo() {
            clear();
        }

        /**
         * Drops the submessage references instead of clearing them, so PowerTime objects a caller
         * still holds stay as they were.
         */
        public BatteryInfo clear() {
            level = 0;
            acChargeState = 0;
            dcChargeState = 0;
            acOutputState = 0;
            dcOutputState = 0;
            charge = null;
            discharge = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each int field is counted only when nonzero; for the output states that means a 0 is
            // not sent.
            if (level != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, level);
            }
            if (acChargeState != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, acChargeState);
            }
            if (dcChargeState != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, dcChargeState);
            }
            if (acOutputState != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, acOutputState);
            }
            if (dcOutputState != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, dcOutputState);
            }
            // computeMessageSize adds the tag, the length varint and the nested message's own
            // serialized size.
            if (charge != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, charge);
            }
            if (discharge != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, discharge);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (level != 0) {
                output.writeInt32(1, level);
            }
            if (acChargeState != 0) {
                output.writeInt32(2, acChargeState);
            }
            if (dcChargeState != 0) {
                output.writeInt32(3, dcChargeState);
            }
            if (acOutputState != 0) {
                output.writeInt32(4, acOutputState);
            }
            if (dcOutputState != 0) {
                output.writeInt32(5, dcOutputState);
            }
            // writeMessage writes the tag, the nested message's cached length and then its bytes.
            if (charge != null) {
                output.writeMessage(6, charge);
            }
            if (discharge != null) {
                output.writeMessage(7, discharge);
            }
            // Unknown fields go after field 7.
            super.writeTo(output);
        }

        @Override
        public BatteryInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        level = input.readInt32();
                        break;
                    case 16:
                        acChargeState = input.readInt32();
                        break;
                    case 24:
                        dcChargeState = input.readInt32();
                        break;
                    case 32:
                        acOutputState = input.readInt32();
                        break;
                    case 40:
                        dcOutputState = input.readInt32();
                        break;
                    // Tag 50 is field 6, length-delimited (6 × 8 + 2); an existing PowerTime is
                    // reused so repeated occurrences merge into one.
                    case 50:
                        if (charge == null) {
                            charge = new PowerTime();
                        }
                        // readMessage reads the length, limits the input to it, merges the nested
                        // message and then restores the outer limit.
                        input.readMessage(charge);
                        break;
                    // Tag 58 is field 7, also length-delimited.
                    case 58:
                        if (discharge == null) {
                            discharge = new PowerTime();
                        }
                        input.readMessage(discharge);
                        break;
                    default:
                        // Other tags are stored as unknown data.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static BatteryInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BatteryInfo(), data);
        }

        public static BatteryInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new BatteryInfo().mergeFrom(input);
        }
    }

    /**
     * An output's timer: mode 1 close now, 2 open now, 3 close after minutes, 4 open after minutes.
     */
    public static final class TimePlan extends ExtendableMessageNano<TimePlan> {

        /**
         * Field 1; minutes is field 2.
         */
        public int mode;
        public int minutes;

        public TimePlan() {
            clear();
        }

        /**
         * Resets mode and minutes to 0.
         */
        public TimePlan clear() {
            mode = 0;
            minutes = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counted only when nonzero, so a plan with mode 0 sends no mode field.
            if (mode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, mode);
            }
            // Field 2 adds bytes only when minutes is nonzero.
            if (minutes != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, minutes);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (mode != 0) {
                output.writeInt32(1, mode);
            }
            if (minutes != 0) {
                output.writeInt32(2, minutes);
            }
            // Unknown fields follow.
            super.writeTo(output);
        }

        @Override
        public TimePlan mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8 is field 1, mode.
                        mode = input.readInt32();
                        break;
                    case 16:
                        // Tag 16 is field 2, minutes.
                        minutes = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static TimePlan parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TimePlan(), data);
        }

        public static TimePlan parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new TimePlan().mergeFrom(input);
        }
    }

    /**
     * A light: mode 0 off, 1 on, 2 SOS; brightness and colour temperature in percent.
     */
    public static final class LightInfo extends ExtendableMessageNano<LightInfo> {

        /**
         * Field 1; mode 0 is the default and is not written, so an off state arrives as a missing
         * field.
         */
        public int mode;
        public int brightness;
        public int colorTemperature;

        public LightInfo() {
            clear();
        }

        /** The mode, as the lamp's callers name it. */
        public int getState() {
            // Returns the raw mode with no mapping, so 0, 1 and 2 come back as stored.
            return mode;
        }

        /**
         * Resets the three numbers to 0.
         */
        public LightInfo clear() {
            mode = 0;
            brightness = 0;
            colorTemperature = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each of fields 1 to 3 counts only when nonzero.
            if (mode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, mode);
            }
            if (brightness != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, brightness);
            }
            if (colorTemperature != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, colorTemperature);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (mode != 0) {
                output.writeInt32(1, mode);
            }
            if (brightness != 0) {
                output.writeInt32(2, brightness);
            }
            if (colorTemperature != 0) {
                output.writeInt32(3, colorTemperature);
            }
            // Unknown fields are written after field 3.
            super.writeTo(output);
        }

        @Override
        public LightInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8 is field 1, mode.
                        mode = input.readInt32();
                        break;
                    case 16:
                        brightness = input.readInt32();
                        break;
                    // Tag 24 is field 3 as a varint, the colour temperature.
                    case 24:
                        colorTemperature = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static LightInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LightInfo(), data);
        }

        public static LightInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new LightInfo().mergeFrom(input);
        }
    }

    /**
     * One number (the run mode).
     */
    public static final class IntValue extends ExtendableMessageNano<IntValue> {

        /**
         * Field 1 as int32; zero is not written.
         */
        public int value;

        public IntValue() {
            clear();
        }

        /**
         * Resets value to 0.
         */
        public IntValue clear() {
            value = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Only a nonzero value adds tag and varint bytes.
            if (value != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, value);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (value != 0) {
                output.writeInt32(1, value);
            }
            super.writeTo(output);
        }

        @Override
        public IntValue mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8 is field 1; the last occurrence wins.
                        value = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static IntValue parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new IntValue(), data);
        }

        public static IntValue parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new IntValue().mergeFrom(input);
        }
    }

    /**
     * Present power of each input and output, in watts.
     */
    public static final class PowerReadings extends ExtendableMessageNano<PowerReadings> {

        /**
         * Fields 1 to 4 in declaration order, each an int32.
         */
        public int acPower;
        public int dcPower;
        public int typeCPower;
        public int solarCharger;

        public PowerReadings() {
            clear();
        }

        /**
         * Resets all four readings to 0.
         */
        public PowerReadings clear() {
            acPower = 0;
            dcPower = 0;
            typeCPower = 0;
            solarCharger = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each reading counts only when nonzero; a reading of 0 W is sent as nothing.
            if (acPower != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, acPower);
            }
            if (dcPower != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, dcPower);
            }
            if (typeCPower != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, typeCPower);
            }
            if (solarCharger != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, solarCharger);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (acPower != 0) {
                output.writeInt32(1, acPower);
            }
            if (dcPower != 0) {
                output.writeInt32(2, dcPower);
            }
            if (typeCPower != 0) {
                output.writeInt32(3, typeCPower);
            }
            if (solarCharger != 0) {
                output.writeInt32(4, solarCharger);
            }
            // Unknown fields follow field 4.
            super.writeTo(output);
        }

        @Override
        public PowerReadings mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8 is field 1, acPower.
                        acPower = input.readInt32();
                        break;
                    case 16:
                        dcPower = input.readInt32();
                        break;
                    case 24:
                        typeCPower = input.readInt32();
                        break;
                    // Tag 32 is field 4, solarCharger.
                    case 32:
                        solarCharger = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static PowerReadings parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PowerReadings(), data);
        }

        public static PowerReadings parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new PowerReadings().mergeFrom(input);
        }
    }

    /**
     * Power readings of the AC and DC sides.
     */
    public static final class AcDcInfo extends ExtendableMessageNano<AcDcInfo> {

        /**
         * Field 1, a nested message; null until parsed or set.
         */
        public PowerReadings powerReadings;

        public AcDcInfo() {
            clear();
        }

        /**
         * Sets the nested readings to null rather than clearing them.
         */
        public AcDcInfo clear() {
            powerReadings = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counted only when present: tag, length varint and the nested size.
            if (powerReadings != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, powerReadings);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (powerReadings != null) {
                output.writeMessage(1, powerReadings);
            }
            // Unknown fields follow field 1.
            super.writeTo(output);
        }

        @Override
        public AcDcInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1, length-delimited; an existing PowerReadings is merged
                    // into instead of replaced.
                    case 10:
                        if (powerReadings == null) {
                            powerReadings = new PowerReadings();
                        }
                        input.readMessage(powerReadings);
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static AcDcInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AcDcInfo(), data);
        }

        public static AcDcInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new AcDcInfo().mergeFrom(input);
        }
    }

    /**
     * The work mode (sequence 18): 0 off, 1 on, 2 SOS.
     */
    public static final class SolarInfo extends ExtendableMessageNano<SolarInfo> {

        /**
         * Field 1 as int32; mode 0 is not sent.
         */
        public int mode;

        public SolarInfo() {
            clear();
        }

        /**
         * Resets mode to 0.
         */
        public SolarInfo clear() {
            mode = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Only a nonzero mode adds bytes.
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
        public SolarInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1.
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

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static SolarInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SolarInfo(), data);
        }
    }

    /**
     * The standby time (sequence 37): the index of the chosen time.
     */
    public static final class EcoInfo extends ExtendableMessageNano<EcoInfo> {

        /**
         * Field 1; zero is skipped, so index 0 travels as an absent field and parses back as the
         * default 0.
         */
        public int index;
        /** The ECO mode on (sequence 40; field 2 is this build's own). */
        public boolean enabled;

        public EcoInfo() {
            clear();
        }

        /**
         * Resets both fields to their defaults.
         */
        public EcoInfo clear() {
            index = 0;
            enabled = false;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (index != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, index);
            }
            // Field 2 as bool, counted only when true.
            if (enabled) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, enabled);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (index != 0) {
                output.writeInt32(1, index);
            }
            if (enabled) {
                output.writeBool(2, enabled);
            }
            // Unknown fields follow field 2.
            super.writeTo(output);
        }

        @Override
        public EcoInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1, the index.
                    case 8:
                        index = input.readInt32();
                        break;
                    // Tag 16 is field 2 as a varint, read as a bool.
                    case 16:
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

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static EcoInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EcoInfo(), data);
        }
    }

    /**
     * The light command (sequence 35): mode 0 off, 1 on, 2 SOS, brightness, colour temperature
     * and how long it stays on.
     */
    public static final class ChargeInfo extends ExtendableMessageNano<ChargeInfo> {

        /**
         * Field 1; brightness, cct and seconds follow as fields 2, 3 and 4.
         */
        public int mode;
        public int brightness;
        public int cct;
        /** How long the light stays on (s). */
        public int seconds;

        /** The values the lamp's bars send back with a change (setLightBrightnessAndCct stores them so). */
        public int getAcValue() {
            return brightness;
        }

        /**
         * Returns cct, the colour temperature, paired with getAcValue's brightness.
         */
        public int getDcValue() {
            return cct;
        }

        public ChargeInfo() {
            clear();
        }

        /**
         * Resets all four fields to 0.
         */
        public ChargeInfo clear() {
            mode = 0;
            brightness = 0;
            cct = 0;
            seconds = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each of fields 1 to 4 counts only when nonzero, matching writeTo.
            if (mode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, mode);
            }
            if (brightness != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, brightness);
            }
            if (cct != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, cct);
            }
            // Field 4; a seconds value of 0 is not sent.
            if (seconds != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, seconds);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (mode != 0) {
                output.writeInt32(1, mode);
            }
            if (brightness != 0) {
                output.writeInt32(2, brightness);
            }
            if (cct != 0) {
                output.writeInt32(3, cct);
            }
            if (seconds != 0) {
                output.writeInt32(4, seconds);
            }
            // Unknown fields are written after field 4.
            super.writeTo(output);
        }

        @Override
        public ChargeInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        mode = input.readInt32();
                        break;
                    case 16:
                        brightness = input.readInt32();
                        break;
                    // Tag 24 is field 3, cct.
                    case 24:
                        cct = input.readInt32();
                        break;
                    // Tag 32 is field 4, seconds.
                    case 32:
                        seconds = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static ChargeInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ChargeInfo(), data);
        }
    }

    /**
     * The AC output's settings (sequence 28 sets, 29 reads): voltage and frequency as 1-based
     * positions in the page's option lists; 0 leaves a value as it is.
     */
    public static final class PowerSettings extends ExtendableMessageNano<PowerSettings> {

        /**
         * Field 1; a 0 is not written, so a message setting only the frequency carries field 2
         * alone.
         */
        public int voltage;
        public int frequency;

        public PowerSettings() {
            clear();
        }

        /**
         * Resets both positions to 0.
         */
        public PowerSettings clear() {
            voltage = 0;
            frequency = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each position counts only when nonzero.
            if (voltage != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, voltage);
            }
            if (frequency != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, frequency);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (voltage != 0) {
                output.writeInt32(1, voltage);
            }
            if (frequency != 0) {
                output.writeInt32(2, frequency);
            }
            super.writeTo(output);
        }

        /**
         * This class has no parseFrom of its own; it is read through DeviceMessage.mergeFrom as
         * payload 11 (tag 90).
         */
        @Override
        public PowerSettings mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        voltage = input.readInt32();
                        break;
                    // Tag 16 is field 2, frequency.
                    case 16:
                        frequency = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The unit's screen (sequence 33 sets, 34 reads): its rest time as a position in the page's
     * rest-time list and its brightness level (0..15).
     */
    public static final class ScreenAutoCloseValue extends ExtendableMessageNano<ScreenAutoCloseValue> {

        /**
         * Field 1; brightness is field 2. A brightness of 0 is not written and parses back as the
         * default 0.
         */
        public int screenCloseTime;
        public int brightness;

        public ScreenAutoCloseValue() {
            clear();
        }

        /**
         * Resets both fields to 0.
         */
        public ScreenAutoCloseValue clear() {
            screenCloseTime = 0;
            brightness = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counted only when nonzero, as in writeTo.
            if (screenCloseTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, screenCloseTime);
            }
            if (brightness != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, brightness);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (screenCloseTime != 0) {
                output.writeInt32(1, screenCloseTime);
            }
            if (brightness != 0) {
                output.writeInt32(2, brightness);
            }
            super.writeTo(output);
        }

        /**
         * Read through DeviceMessage.mergeFrom as payload 12 (tag 98).
         */
        @Override
        public ScreenAutoCloseValue mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        screenCloseTime = input.readInt32();
                        break;
                    // Tag 16 is field 2, brightness.
                    case 16:
                        brightness = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The LED screen's auto-close time (sequence 25 reads it and the unit reports it; payload 19,
     * field 1, this build's own numbers): 1 30 s, 2 60 s, 3 5 min, 4 always on, as the Java
     * SettingActivity's screen-off options.
     */
    public static final class AutoCloseLed extends ExtendableMessageNano<AutoCloseLed> {

        /**
         * Field 1 as int32; 0 is not among the listed options and is never written.
         */
        public int ledCloseTime;

        public AutoCloseLed() {
            clear();
        }

        /**
         * Resets the time to 0.
         */
        public AutoCloseLed clear() {
            ledCloseTime = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Only a nonzero time adds bytes.
            if (ledCloseTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, ledCloseTime);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (ledCloseTime != 0) {
                output.writeInt32(1, ledCloseTime);
            }
            super.writeTo(output);
        }

        /**
         * Read through DeviceMessage.mergeFrom as payload 19 (tag 154, 19 × 8 + 2).
         */
        @Override
        public AutoCloseLed mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1.
                    case 8:
                        ledCloseTime = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Everything the unit reports about itself (sequence 1), and the parts a command sets.
     */
    public static final class DeviceStatus extends ExtendableMessageNano<DeviceStatus> {

        /**
         * Fields 1 to 18 in the order declared; every submessage is null until set or parsed, and
         * the two ints are fields 9 and 10.
         */
        public BatteryInfo battery;
        /**
         * power, superCharge, outputSwitch, autoClose and autoCloseSecond share the AutoCloseValue
         * type but are separate fields 2, 7, 12, 13 and 15.
         */
        public AutoCloseValue power;
        public TimePlan timePlanAc;
        public TimePlan timePlanDc;
        /**
         * light and lamp are both LightInfo, as fields 5 and 6.
         */
        public LightInfo light;
        public LightInfo lamp;
        public AutoCloseValue superCharge;
        public IntValue runMode;
        public int batteryTemperature;
        public int errorCode;
        public AcDcInfo acDcInfo;
        public AutoCloseValue outputSwitch;
        public AutoCloseValue autoClose;
        public SolarInfo solar;
        public AutoCloseValue autoCloseSecond;
        /**
         * Field 16, a ChargeInfo; distinct from DeviceMessage's case 10 payload of the same type.
         */
        public ChargeInfo charge;
        /** The ECO mode and its time (field 17, this build's own). */
        public EcoInfo eco;
        /** The battery's charge target (field 18, this build's own). */
        public BatteryLevel batteryLevel;

        /**
         * Calls clear so every submessage starts null.
         */
        public DeviceStatus() {
            clear();
        }

        /** The LED light, as the lamp's bars name it. */
        public ChargeInfo getChargeInfo() {
            // Returns field 16 as held, possibly null.
            return charge;
        }

        /** The lamp, as its switch names it. */
        public LightInfo getAcOutput() {
            // Returns field 6 (lamp), not field 5 (light); may be null.
            return lamp;
        }

        /**
         * Drops every submessage reference instead of clearing them, so objects a caller still
         * holds are left untouched.
         */
        public DeviceStatus clear() {
            battery = null;
            power = null;
            timePlanAc = null;
            timePlanDc = null;
            light = null;
            lamp = null;
            superCharge = null;
            runMode = null;
            batteryTemperature = 0;
            errorCode = 0;
            acDcInfo = null;
            outputSwitch = null;
            autoClose = null;
            solar = null;
            autoCloseSecond = null;
            charge = null;
            eco = null;
            batteryLevel = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Each present field adds its tag, length and nested size; a status that sets only
            // outputSwitch costs just field 12's bytes.
            int size = super.computeSerializedSize();
            if (battery != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, battery);
            }
            if (power != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, power);
            }
            if (timePlanAc != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, timePlanAc);
            }
            if (timePlanDc != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, timePlanDc);
            }
            if (light != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, light);
            }
            if (lamp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, lamp);
            }
            if (superCharge != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, superCharge);
            }
            if (runMode != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, runMode);
            }
            // Field 9 is a plain int32; a negative temperature is allowed and costs ten value
            // bytes, since int32 varints sign-extend to 64 bits.
            if (batteryTemperature != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, batteryTemperature);
            }
            // Field 10; an errorCode of 0 is not sent.
            if (errorCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(10, errorCode);
            }
            if (acDcInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, acDcInfo);
            }
            if (outputSwitch != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(12, outputSwitch);
            }
            if (autoClose != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(13, autoClose);
            }
            if (solar != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(14, solar);
            }
            if (autoCloseSecond != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(15, autoCloseSecond);
            }
            if (charge != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(16, charge);
            }
            if (eco != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(17, eco);
            }
            if (batteryLevel != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(18, batteryLevel);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Writes in field-number order, mirroring computeSerializedSize.
            if (battery != null) {
                output.writeMessage(1, battery);
            }
            if (power != null) {
                output.writeMessage(2, power);
            }
            if (timePlanAc != null) {
                output.writeMessage(3, timePlanAc);
            }
            if (timePlanDc != null) {
                output.writeMessage(4, timePlanDc);
            }
            if (light != null) {
                output.writeMessage(5, light);
            }
            if (lamp != null) {
                output.writeMessage(6, lamp);
            }
            if (superCharge != null) {
                output.writeMessage(7, superCharge);
            }
            if (runMode != null) {
                output.writeMessage(8, runMode);
            }
            if (batteryTemperature != 0) {
                output.writeInt32(9, batteryTemperature);
            }
            if (errorCode != 0) {
                output.writeInt32(10, errorCode);
            }
            if (acDcInfo != null) {
                output.writeMessage(11, acDcInfo);
            }
            if (outputSwitch != null) {
                output.writeMessage(12, outputSwitch);
            }
            if (autoClose != null) {
                output.writeMessage(13, autoClose);
            }
            if (solar != null) {
                output.writeMessage(14, solar);
            }
            if (autoCloseSecond != null) {
                output.writeMessage(15, autoCloseSecond);
            }
            if (charge != null) {
                output.writeMessage(16, charge);
            }
            if (eco != null) {
                output.writeMessage(17, eco);
            }
            if (batteryLevel != null) {
                output.writeMessage(18, batteryLevel);
            }
            // Unknown fields are written last.
            super.writeTo(output);
        }

        @Override
        public DeviceStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1, length-delimited; an existing BatteryInfo is merged into,
                    // so a second occurrence updates only the fields it carries.
                    case 10:
                        if (battery == null) {
                            battery = new BatteryInfo();
                        }
                        input.readMessage(battery);
                        break;
                    // Tag 18 is field 2; the AutoCloseValue fields below follow the same
                    // reuse-and-merge rule.
                    case 18:
                        if (power == null) {
                            power = new AutoCloseValue();
                        }
                        input.readMessage(power);
                        break;
                    case 26:
                        if (timePlanAc == null) {
                            timePlanAc = new TimePlan();
                        }
                        input.readMessage(timePlanAc);
                        break;
                    case 34:
                        if (timePlanDc == null) {
                            timePlanDc = new TimePlan();
                        }
                        input.readMessage(timePlanDc);
                        break;
                    case 42:
                        if (light == null) {
                            light = new LightInfo();
                        }
                        input.readMessage(light);
                        break;
                    case 50:
                        if (lamp == null) {
                            lamp = new LightInfo();
                        }
                        input.readMessage(lamp);
                        break;
                    case 58:
                        if (superCharge == null) {
                            superCharge = new AutoCloseValue();
                        }
                        input.readMessage(superCharge);
                        break;
                    case 66:
                        if (runMode == null) {
                            runMode = new IntValue();
                        }
                        input.readMessage(runMode);
                        break;
                    // Tag 72 is field 9 as a varint (9 × 8).
                    case 72:
                        batteryTemperature = input.readInt32();
                        break;
                    // Tag 80 is field 10; the last value wins.
                    case 80:
                        errorCode = input.readInt32();
                        break;
                    case 90:
                        if (acDcInfo == null) {
                            acDcInfo = new AcDcInfo();
                        }
                        input.readMessage(acDcInfo);
                        break;
                    case 98:
                        if (outputSwitch == null) {
                            outputSwitch = new AutoCloseValue();
                        }
                        input.readMessage(outputSwitch);
                        break;
                    case 106:
                        if (autoClose == null) {
                            autoClose = new AutoCloseValue();
                        }
                        input.readMessage(autoClose);
                        break;
                    case 114:
                        if (solar == null) {
                            solar = new SolarInfo();
                        }
                        input.readMessage(solar);
                        break;
                    case 122:
                        if (autoCloseSecond == null) {
                            autoCloseSecond = new AutoCloseValue();
                        }
                        input.readMessage(autoCloseSecond);
                        break;
                    // Tags above 127 take two bytes on the wire, but readTag returns the whole
                    // value, so 130 is field 16 length-delimited.
                    case 130:
                        if (charge == null) {
                            charge = new ChargeInfo();
                        }
                        input.readMessage(charge);
                        break;
                    // Tag 138 is field 17, eco.
                    case 138:
                        if (eco == null) {
                            eco = new EcoInfo();
                        }
                        input.readMessage(eco);
                        break;
                    // Tag 146 is field 18, batteryLevel.
                    case 146:
                        if (batteryLevel == null) {
                            batteryLevel = new BatteryLevel();
                        }
                        input.readMessage(batteryLevel);
                        break;
                    default:
                        // Other tags are kept as unknown data and written back by super.writeTo.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static DeviceStatus parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DeviceStatus(), data);
        }

        public static DeviceStatus parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new DeviceStatus().mergeFrom(input);
        }
    }


    /**
     * The solar input's recent readings (sequence 39, GET_SOLAR_RECORD, as SolarRecordHandler reads
     * it), oldest first. Payload 13 and its field number 1 (packed) are this build's own.
     */
    public static final class RecordValues extends ExtendableMessageNano<RecordValues> {

        /**
         * Not null after clear: it starts as the shared empty array, and mergeFrom replaces it
         * with new arrays instead of writing into it.
         */
        public int[] values;

        public RecordValues() {
            clear();
        }

        /**
         * Boxes each value into a new list, so changes to the list do not reach values; throws if
         * values was set to null.
         */
        public java.util.List<Integer> getValuesList() {
            java.util.List<Integer> list = new java.util.ArrayList<>();
            for (int value : values) {
                list.add(value);
            }
            return list;
        }

        public RecordValues clear() {
            // Points at the library's shared empty array; growing always makes a copy, so that
            // array is never written into.
            values = com.google.protobuf.nano.WireFormatNano.EMPTY_INT_ARRAY;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Sums the varint lengths of the values without tags: 5 takes 1 byte, 300 takes 2 and a
         * negative int 10.
         */
        private int dataSize() {
            int dataSize = 0;
            for (int value : values) {
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(value);
            }
            return dataSize;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // An empty array writes nothing, not even an empty packed field.
            if (values.length > 0) {
                int dataSize = dataSize();
                // One tag byte, the payload and its length varint; for values {5, 300} dataSize is
                // 3 and the total 1 + 3 + 1 = 5.
                size += 1 + dataSize + CodedOutputByteBufferNano.computeRawVarint32Size(dataSize);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (values.length > 0) {
                // 10 is field 1 with wire type 2, the packed encoding, written as a raw varint
                // tag.
                output.writeRawVarint32(10);
                // dataSize is recomputed here, so values must not change between sizing and
                // writing.
                output.writeRawVarint32(dataSize());
                for (int value : values) {
                    output.writeInt32NoTag(value);
                }
            }
            // Unknown fields follow the packed run.
            super.writeTo(output);
        }

        @Override
        public RecordValues mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 accepts the unpacked form, one varint per tag, appended to what is
                    // already held.
                    case 8: {
                        // The array is copied into one a slot longer before the new value goes in
                        // the last slot.
                        int[] more = java.util.Arrays.copyOf(values, values.length + 1);
                        more[values.length] = input.readInt32();
                        values = more;
                        break;
                    }
                    case 10: {
                        // The length prefix bounds the packed run; pushLimit returns the outer
                        // limit, which popLimit restores after the loop.
                        int limit = input.pushLimit(input.readRawVarint32());
                        // Reads until the pushed limit is used up; a zero-length run adds no
                        // values.
                        while (input.getBytesUntilLimit() > 0) {
                            int[] more = java.util.Arrays.copyOf(values, values.length + 1);
                            more[values.length] = input.readInt32();
                            values = more;
                        }
                        input.popLimit(limit);
                        break;
                    }
                    default:
                        // Other tags are kept as unknown data.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * One number the unit reports: the DC output's countdown in minutes (sequence 25), its charging
     * state, 1 while charging (27), its screen's brightness (34). This build's own.
     */
    public static final class SingleValue extends ExtendableMessageNano<SingleValue> {

        /**
         * Field 1; the same type carries each of the meanings above, told apart by which
         * DeviceMessage side field (15, 16 or 17) holds it.
         */
        public int a;

        public SingleValue() {
            clear();
        }

        /**
         * Resets the value to 0.
         */
        public SingleValue clear() {
            a = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A 0 is not written, so a charging state of 0 is an empty message.
            if (a != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, a);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (a != 0) {
                output.writeInt32(1, a);
            }
            super.writeTo(output);
        }

        /**
         * Read through DeviceMessage.mergeFrom, which allocates a fresh SingleValue for each
         * occurrence.
         */
        @Override
        public SingleValue mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1.
                    case 8:
                        a = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /** The unit's firmware version (sequence 2). This build's own. */
    public static final class Command extends ExtendableMessageNano<Command> {

        /**
         * Field 1 as a UTF-8 string; clear sets it to empty, and computeSerializedSize calls
         * isEmpty on it, so it must not be set to null.
         */
        public String version;

        public Command() {
            clear();
        }

        /**
         * Resets the version to the empty string.
         */
        public Command clear() {
            version = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // An empty version is not written.
            if (!version.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(1, version);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!version.isEmpty()) {
                output.writeString(1, version);
            }
            // Unknown fields follow the string.
            super.writeTo(output);
        }

        @Override
        public Command mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1, length-delimited; readString decodes the bytes as UTF-8.
                    case 10:
                        version = input.readString();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The unit's record statistics (sequence 32): items by type, 6 its usage count and 8 the solar
     * energy charged in total (Wh). This build's own.
     */
    public static final class RecordStatisticList extends ExtendableMessageNano<RecordStatisticList> {

        /**
         * One entry of the list: type as field 1, value as field 2, both skipped when 0.
         */
        public static final class Item extends ExtendableMessageNano<Item> {

            public int type;
            public int value;

            public Item() {
                clear();
            }

            /**
             * Resets both fields to 0.
             */
            public Item clear() {
                type = 0;
                value = 0;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Each field counts only when nonzero.
                if (type != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, type);
                }
                if (value != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(2, value);
                }
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (type != 0) {
                    output.writeInt32(1, type);
                }
                if (value != 0) {
                    output.writeInt32(2, value);
                }
                // Unknown fields follow field 2.
                super.writeTo(output);
            }

            @Override
            public Item mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag 8 is type; tag 16 below is value.
                        case 8:
                            type = input.readInt32();
                            break;
                        case 16:
                            value = input.readInt32();
                            break;
                        default:
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }
        }

        /**
         * Repeated field 1, held in wire order; not null after clear.
         */
        public Item[] item;

        public RecordStatisticList() {
            clear();
        }

        public RecordStatisticList clear() {
            // A new empty array each time, so clearing does not touch an array a caller still
            // holds.
            item = new Item[0];
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each item is sized as its own length-delimited field 1 entry; an empty array adds
            // nothing.
            for (Item each : item) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, each);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Items are written in array order, one field 1 entry each.
            for (Item each : item) {
                output.writeMessage(1, each);
            }
            super.writeTo(output);
        }

        @Override
        public RecordStatisticList mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Each occurrence of field 1 is parsed into a new Item and appended, so
                    // duplicate types stay as separate entries.
                    case 10: {
                        Item each = new Item();
                        input.readMessage(each);
                        // Appending copies the array into one a slot longer; existing items keep
                        // their positions.
                        item = java.util.Arrays.copyOf(item, item.length + 1);
                        item[item.length - 1] = each;
                        break;
                    }
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The status payload of a DeviceEnvelope (payload 4): one setting, command or report.
     */
    public static final class DeviceMessage extends ExtendableMessageNano<DeviceMessage> {

        /** Field number of the payload that is set, or 0 when none is. */
        private int payloadCase = 0;
        /**
         * Holds the message for payloadCase; its runtime type has to match the case, or the casts
         * in the getters throw ClassCastException.
         */
        private Object payload;

        public DeviceMessage() {
            clear();
        }

        /**
         * Resets the payload and all five side fields, so a reused instance carries nothing from
         * before.
         */
        public DeviceMessage clear() {
            payloadCase = 0;
            payload = null;
            command = null;
            dcOutput = null;
            charging = null;
            light = null;
            recordStatisticList = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }


        public Authentication.AuthRequest getAuthentication() {
            // Returns null when another payload, or none, is held.
            return payloadCase == 1 ? (Authentication.AuthRequest) payload : null;
        }

        public boolean hasAuthentication() {
            return payloadCase == 1;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setAuthentication(Authentication.AuthRequest value) {
            // Null is refused with NullPointerException, so payloadCase never points at a missing
            // payload.
            if (value == null) {
                throw new NullPointerException();
            }
            // Setting case 1 drops any earlier payload of another case.
            payloadCase = 1;
            payload = value;
            return this;
        }


        public Authentication.AuthResponse getAuthResult() {
            // Null unless case 2 is held.
            return payloadCase == 2 ? (Authentication.AuthResponse) payload : null;
        }

        public boolean hasAuthResult() {
            return payloadCase == 2;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setAuthResult(Authentication.AuthResponse value) {
            // The same null check as the other payload setters.
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 2;
            payload = value;
            return this;
        }


        public OtaPayload.OtaRequest getOtaRequest() {
            // Null unless case 3 is held.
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
            // Null unless case 4 is held.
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
            // Null unless case 5 is held.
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

        /** The unit's status (its report, or the parts a command sets). */
        public DeviceStatus getStatus() {
            // Null unless payloadCase is 6; a message holding a time plan or any other payload has
            // no status.
            return payloadCase == 6 ? (DeviceStatus) payload : null;
        }

        public boolean hasStatus() {
            return payloadCase == 6;
        }

        /** Replaces whatever payload was held before. */
        public DeviceMessage setStatus(DeviceStatus value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 6;
            payload = value;
            return this;
        }

        /** The status, as the lamp's handlers name it. */
        public DeviceStatus getDeviceStatus() {
            // Same result as getStatus.
            return getStatus();
        }

        /** The battery's charge target (sequence 24 sets, 25 reads; payload 20, this build's own). */
        public BatteryLevel getBatteryLevel() {
            return payloadCase == 20 ? (BatteryLevel) payload : null;
        }

        /**
         * Returns nothing, unlike the chaining setters of cases 1 to 6.
         */
        public void setBatteryLevel(BatteryLevel value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 20;
            payload = value;
        }

        /** The unit's config items (sequence 32; payload 21, this build's own). */
        public ConfigItem.ConfigItemList getConfigItemList() {
            // Case 21, read from tag 170.
            return payloadCase == 21 ? (ConfigItem.ConfigItemList) payload : null;
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setConfigItemList(ConfigItem.ConfigItemList value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 21;
            payload = value;
        }

        /** The unit's firmware (sequence 2; payload 22, this build's own). */
        public FirmwareInfo getFirmwareInfo() {
            // Case 22, read from tag 178.
            return payloadCase == 22 ? (FirmwareInfo) payload : null;
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setFirmwareInfo(FirmwareInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 22;
            payload = value;
        }

        /** The work mode payload, as the Java main screen names it. */
        public void setSolarInfo(SolarInfo value) {
            // Stores the value as case 8, the same as setSolar.
            setSolar(value);
        }

        /** The screen payload, as the Java main screen names it. */
        public ScreenAutoCloseValue getScreenAutoCloseValue() {
            // Delegates to getScreenAutoClose, so it is null unless payloadCase is 12.
            return getScreenAutoClose();
        }

        /** The unit's output switch (sequence 27), as the status carries it. */
        public AutoCloseValue getOutputSwitch() {
            // Looks inside the status payload rather than at a field of its own; null when the
            // status is absent or carries no outputSwitch.
            return payloadCase == 6 ? getStatus().outputSwitch : null;
        }

        /** The AC or DC output's time plan (sequence 22 AC, 20 DC). */
        public TimePlan getTimePlan() {
            // TimePlan has no field naming the output, so the envelope's sequence has to tell AC
            // from DC.
            return payloadCase == 7 ? (TimePlan) payload : null;
        }

        public boolean hasTimePlan() {
            return payloadCase == 7;
        }

        /** Replaces whatever payload was held before (no chaining: Kotlin callers assign it). */
        public void setTimePlan(TimePlan value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 7;
            payload = value;
        }

        /** The auto-close payload (case 5) as Kotlin callers name it. */
        public AutoCloseValue getAutoCloseValue() {
            // Case 5, the same payload as getAutoClose.
            return getAutoClose();
        }

        /**
         * Delegates to setAutoClose, so null throws and the old payload is replaced.
         */
        public void setAutoCloseValue(AutoCloseValue value) {
            setAutoClose(value);
        }

        /**
         * Case 8, read from tag 66.
         */
        public SolarInfo getSolar() {
            return payloadCase == 8 ? (SolarInfo) payload : null;
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setSolar(SolarInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 8;
            payload = value;
        }

        /**
         * Case 9, read from tag 74.
         */
        public EcoInfo getEco() {
            return payloadCase == 9 ? (EcoInfo) payload : null;
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setEco(EcoInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 9;
            payload = value;
        }

        /**
         * Case 10, distinct from DeviceStatus.charge, which is field 16 of a status payload.
         */
        public ChargeInfo getCharge() {
            return payloadCase == 10 ? (ChargeInfo) payload : null;
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setCharge(ChargeInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 10;
            payload = value;
        }

        /**
         * Case 11, read from tag 90.
         */
        public PowerSettings getPowerSettings() {
            return payloadCase == 11 ? (PowerSettings) payload : null;
        }

        /** The AC output's settings, as the settings handlers name them. */
        public PowerSettings getAcSetting() {
            // Same payload as getPowerSettings.
            return getPowerSettings();
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setPowerSettings(PowerSettings value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 11;
            payload = value;
        }

        /**
         * Case 12, read from tag 98.
         */
        public ScreenAutoCloseValue getScreenAutoClose() {
            return payloadCase == 12 ? (ScreenAutoCloseValue) payload : null;
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setScreenAutoClose(ScreenAutoCloseValue value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 12;
            payload = value;
        }

        /**
         * Case 19, read from tag 154.
         */
        public AutoCloseLed getAutoCloseLed() {
            return payloadCase == 19 ? (AutoCloseLed) payload : null;
        }

        /**
         * Replaces whatever payload was held before.
         */
        public void setAutoCloseLed(AutoCloseLed value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 19;
            payload = value;
        }

        /** The solar readings (payload 13, this build's own number). */
        public RecordValues getRecordValues() {
            return payloadCase == 13 ? (RecordValues) payload : null;
        }

        /**
         * Case 13; writeTo covers it through the payloadCase >= 7 branch.
         */
        public void setRecordValues(RecordValues value) {
            if (value == null) {
                throw new NullPointerException();
            }
            payloadCase = 13;
            payload = value;
        }

        /**
         * Fields 14-18 (this build's own) ride beside the payload, not in its place: the replies to
         * 27 and 34 also carry the status and the screen that other handlers read.
         */
        private Command command;
        /**
         * Side fields are independent of payloadCase and of each other, and clear sets them all to
         * null.
         */
        private SingleValue dcOutput;
        private SingleValue charging;
        private SingleValue light;
        private RecordStatisticList recordStatisticList;

        /** The unit's firmware version (sequence 2). */
        public Command getCommand() {
            // Field 14; null unless set or parsed.
            return command;
        }

        /**
         * Unlike the payload setters, null is accepted here and simply removes the field.
         */
        public void setCommand(Command value) {
            command = value;
        }

        /** The DC output's countdown in minutes (sequence 25). */
        public SingleValue getDcOutput() {
            // Field 15; null unless set or parsed.
            return dcOutput;
        }

        /**
         * Null removes the field.
         */
        public void setDcOutput(SingleValue value) {
            dcOutput = value;
        }

        /** The unit's charging state, 1 while charging (sequence 27). */
        public SingleValue getCharging() {
            // Field 16; null unless set or parsed.
            return charging;
        }

        /**
         * Null removes the field.
         */
        public void setCharging(SingleValue value) {
            charging = value;
        }

        /** The screen's brightness (sequence 34). */
        public SingleValue getLight() {
            // Field 17, a SingleValue; not the light of DeviceStatus, which is a LightInfo.
            return light;
        }

        /**
         * Null removes the field.
         */
        public void setLight(SingleValue value) {
            light = value;
        }

        /** The unit's record statistics (sequence 32). */
        public RecordStatisticList getRecordStatisticList() {
            // Field 18; null unless set or parsed.
            return recordStatisticList;
        }

        /**
         * Null removes the field.
         */
        public void setRecordStatisticList(RecordStatisticList value) {
            recordStatisticList = value;
        }

        public int getPayloadCase() {
            // Callers can switch on this; 0 means no payload is held.
            return payloadCase;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Cases 1 to 6 are tested one by one; at most one branch matches, since payloadCase
            // holds a single value.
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
            if (payloadCase == 6) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) payload);
            }
            // Every case from 7 up uses payloadCase itself as the field number; the setters and
            // mergeFrom only produce 7 to 13 and 19 to 22.
            if (payloadCase >= 7) {
                size += CodedOutputByteBufferNano.computeMessageSize(payloadCase, (MessageNano) payload);
            }
            // Side fields use 14 + index: command 14, dcOutput 15, charging 16, light 17,
            // recordStatisticList 18.
            MessageNano[] beside = {command, dcOutput, charging, light, recordStatisticList};
            for (int i = 0; i < beside.length; i++) {
                if (beside[i] != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(14 + i, beside[i]);
                }
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Same branches as computeSerializedSize, so the written bytes match the computed
            // size.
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
            if (payloadCase == 6) {
                output.writeMessage(6, (MessageNano) payload);
            }
            // Same rule as in computeSerializedSize: the case number is the field number.
            if (payloadCase >= 7) {
                output.writeMessage(payloadCase, (MessageNano) payload);
            }
            // Side fields are written after the payload, so a payload of case 19 to 22 precedes
            // fields 14 to 18; protobuf readers accept fields in any order.
            MessageNano[] beside = {command, dcOutput, charging, light, recordStatisticList};
            for (int i = 0; i < beside.length; i++) {
                if (beside[i] != null) {
                    output.writeMessage(14 + i, beside[i]);
                }
            }
            // Unknown fields are written last.
            super.writeTo(output);
        }

        @Override
        public DeviceMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1. With the same case already held the read merges into it;
                    // with any other case a fresh message replaces the old payload.
                    case 10:
                        if (payloadCase != 1) {
                            payload = new Authentication.AuthRequest();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 1;
                        break;
                    // Tag 18 is field 2, under the same merge-or-replace rule.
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
                    // Tag 50 is field 6; a second status merges into the first, field by field.
                    case 50:
                        if (payloadCase != 6) {
                            payload = new DeviceStatus();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 6;
                        break;
                    // Tag 58 is field 7.
                    case 58:
                        if (payloadCase != 7) {
                            payload = new TimePlan();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 7;
                        break;
                    case 66:
                        if (payloadCase != 8) {
                            payload = new SolarInfo();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 8;
                        break;
                    case 74:
                        if (payloadCase != 9) {
                            payload = new EcoInfo();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 9;
                        break;
                    case 82:
                        if (payloadCase != 10) {
                            payload = new ChargeInfo();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 10;
                        break;
                    case 90:
                        if (payloadCase != 11) {
                            payload = new PowerSettings();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 11;
                        break;
                    case 98:
                        if (payloadCase != 12) {
                            payload = new ScreenAutoCloseValue();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 12;
                        break;
                    // Tag 154 is field 19 (19 × 8 + 2); the order of cases here does not matter,
                    // since the switch dispatches on the value.
                    case 154:
                        if (payloadCase != 19) {
                            payload = new AutoCloseLed();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 19;
                        break;
                    // Tag 106 is field 13.
                    case 106:
                        if (payloadCase != 13) {
                            payload = new RecordValues();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 13;
                        break;
                    // Tag 114 is side field 14; each occurrence replaces command with a fresh
                    // message instead of merging.
                    case 114:
                        command = new Command();
                        input.readMessage(command);
                        break;
                    // Tag 122 is field 15.
                    case 122:
                        dcOutput = new SingleValue();
                        input.readMessage(dcOutput);
                        break;
                    // Tag 130 is field 16.
                    case 130:
                        charging = new SingleValue();
                        input.readMessage(charging);
                        break;
                    // Tag 138 is field 17.
                    case 138:
                        light = new SingleValue();
                        input.readMessage(light);
                        break;
                    // Tag 146 is field 18; a second list replaces the first rather than adding to
                    // it.
                    case 146:
                        recordStatisticList = new RecordStatisticList();
                        input.readMessage(recordStatisticList);
                        break;
                    // Tag 162 is payload 20.
                    case 162:
                        if (payloadCase != 20) {
                            payload = new BatteryLevel();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 20;
                        break;
                    // Tag 170 is payload 21.
                    case 170:
                        if (payloadCase != 21) {
                            payload = new ConfigItem.ConfigItemList();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 21;
                        break;
                    // Tag 178 is payload 22.
                    case 178:
                        if (payloadCase != 22) {
                            payload = new FirmwareInfo();
                        }
                        input.readMessage((MessageNano) payload);
                        payloadCase = 22;
                        break;
                    // Anything else, including fields 23 and up or a known field with another wire
                    // type, is kept as unknown data and rewritten by super.writeTo.
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException on malformed data.
         */
        public static DeviceMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DeviceMessage(), data);
        }

        public static DeviceMessage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new DeviceMessage().mergeFrom(input);
        }
    }
    /**
     * The battery's charge target in percent (sequence 24 sets, 25 reads). Field numbers are this
     * build's own.
     */
    public static final class BatteryLevel extends ExtendableMessageNano<BatteryLevel> {

        /**
         * Field 1 as int32; a target of 0 is not written.
         */
        public int percent;

        public BatteryLevel() {
            clear();
        }

        /**
         * Resets percent to 0.
         */
        public BatteryLevel clear() {
            percent = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counted only when nonzero.
            if (percent != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, percent);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (percent != 0) {
                output.writeInt32(1, percent);
            }
            super.writeTo(output);
        }

        /**
         * Read as payload 20 of DeviceMessage or as field 18 of DeviceStatus.
         */
        @Override
        public BatteryLevel mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8 is field 1; the last value wins.
                        percent = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * One config item of the unit (id and value); the list of them answers sequence 32, where id 6
     * is reported to the cloud's statistics. Field numbers are this build's own.
     */
    public static final class ConfigItem extends ExtendableMessageNano<ConfigItem> {

        /**
         * Field 1; value is field 2, and both are skipped when 0.
         */
        public int id;
        public int value;

        public ConfigItem() {
            clear();
        }

        /**
         * Resets id and value to 0.
         */
        public ConfigItem clear() {
            id = 0;
            value = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each field counts only when nonzero.
            if (id != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, id);
            }
            if (value != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, value);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (id != 0) {
                output.writeInt32(1, id);
            }
            if (value != 0) {
                output.writeInt32(2, value);
            }
            super.writeTo(output);
        }

        @Override
        public ConfigItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is id; tag 16 below is value.
                    case 8:
                        id = input.readInt32();
                        break;
                    case 16:
                        value = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /** The items (repeated field 1). */
        public static final class ConfigItemList extends ExtendableMessageNano<ConfigItemList> {

            /**
             * Repeated field 1 in wire order; clear gives it a new empty array.
             */
            public ConfigItem[] items;

            public ConfigItemList() {
                clear();
            }

            public ConfigItemList clear() {
                items = new ConfigItem[0];
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Each item is sized as its own length-delimited entry; an empty list adds
                // nothing.
                for (ConfigItem item : items) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, item);
                }
                return size;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Items are written in array order.
                for (ConfigItem item : items) {
                    output.writeMessage(1, item);
                }
                super.writeTo(output);
            }

            @Override
            public ConfigItemList mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Each item is a separate length-delimited entry; a repeated id is kept as
                        // another entry, not merged.
                        case 10:
                            ConfigItem item = new ConfigItem();
                            input.readMessage(item);
                            // Appending copies the array into one a slot longer.
                            items = java.util.Arrays.copyOf(items, items.length + 1);
                            items[items.length - 1] = item;
                            break;
                        default:
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * The unit's firmware version (sequence 2). Field numbers are this build's own.
     */
    public static final class FirmwareInfo extends ExtendableMessageNano<FirmwareInfo> {

        /**
         * Field 1 as a string; must not be null, since sizing calls equals on it.
         */
        public String version;

        public FirmwareInfo() {
            clear();
        }

        /**
         * Resets the version to the empty string.
         */
        public FirmwareInfo clear() {
            version = "";
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // An empty version is not written.
            if (!version.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, version);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!version.equals("")) {
                output.writeString(1, version);
            }
            // Unknown fields follow the string.
            super.writeTo(output);
        }

        @Override
        public FirmwareInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1, decoded as UTF-8.
                    case 10:
                        version = input.readString();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
