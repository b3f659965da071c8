/*
 * Defines protobuf nano message classes for a system-setting exchange. SystemSetting holds at most
 * one of three payloads: a Wi-Fi on/off flag, a WifiSsidPasswdInfo, or a CommonResult. The payload
 * sits in payload_, and payloadCase_ records which one is present. To send a message,
 * computeSerializedSize and writeTo walk the same fields under the same conditions. To receive
 * one, mergeFrom reads tags until input ends and builds nested messages as it goes.
 */
package com.mibetro.calverel.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Serves only as a namespace that holds the SystemSetting message class and its nested types.
 */
public interface SystemSettingProtos {

    /**
     * Only one payload can be set at a time; each setter replaces whatever payload was stored
     * before.
     */
    public static final class SystemSetting extends
            ExtendableMessageNano<SystemSetting> {

        private static volatile SystemSetting[] _emptyArray;
        /**
         * Double-checked locking on the volatile field creates the zero-length array once, on the
         * first call, under the library's shared lock; every later call returns that same
         * instance.
         */
        public static SystemSetting[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SystemSetting[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static final class WifiSsidPasswdInfo extends
                ExtendableMessageNano<WifiSsidPasswdInfo> {

            private static volatile WifiSsidPasswdInfo[] _emptyArray;
            public static WifiSsidPasswdInfo[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new WifiSsidPasswdInfo[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * After clear(), neither field is null, so the equals("") checks below cannot throw
             * unless a caller assigns null directly.
             */
            public String ssid;
            public String passwd;

            public WifiSsidPasswdInfo() {
                clear();
            }
            /**
             * Resets every field to its default; cachedSize of -1 marks the serialized size as not
             * yet computed.
             */
            public WifiSsidPasswdInfo clear() {
                ssid = "";
                passwd = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // ssid is counted even when empty; for example, an empty ssid still costs 2 bytes
                // (one tag byte plus a zero length byte).
                size += CodedOutputByteBufferNano.computeStringSize(1, this.ssid);
                // An empty passwd is left out entirely, and parsing leaves it as "", so the empty
                // value survives a round trip.
                if (!this.passwd.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.passwd);
                }
                return size;
            }
            /**
             * Must write exactly the fields computeSerializedSize counted, under the same
             * conditions; super.writeTo then appends any stored unknown fields after the known
             * ones.
             */
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                output.writeString(1, this.ssid);
                if (!this.passwd.equals("")) {
                    output.writeString(2, this.passwd);
                }
                super.writeTo(output);
            }
            public static WifiSsidPasswdInfo parseFrom(
                    CodedInputByteBufferNano input) throws IOException {
                return new SystemSetting.WifiSsidPasswdInfo().mergeFrom(input);
            }
            public SystemSetting.WifiSsidPasswdInfo mergeFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                // Tag 0 means the input is exhausted; unrecognized tags are kept through
                // storeUnknownField, and parsing stops if that call returns false.
                while (true) {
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
                        // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2.
                        case 10: {
                            ssid = input.readString();
                            break;
                        }
                        // Tag 18 is field 2, length-delimited: (2 << 3) | 2.
                        case 18: {
                            passwd = input.readString();
                            break;
                        }
                    }
                }
            }

            /**
             * Malformed bytes surface as InvalidProtocolBufferNanoException from
             * MessageNano.mergeFrom.
             */
            public static WifiSsidPasswdInfo parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new SystemSetting.WifiSsidPasswdInfo(), data);
            }
        }

        public static final class CommonResult extends
                ExtendableMessageNano<CommonResult> {

            private static volatile CommonResult[] _emptyArray;
            public static CommonResult[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new CommonResult[0];
                        }
                    }
                }
                return _emptyArray;
            }

            /**
             * Allowed values for code; mergeFrom accepts only these three.
             */
            public static final int NO_ERROR = 0;
            public static final int PARAM_ERROR = 1;
            public static final int INTERNAL_ERROR = 2;
            public int code;
            public String info;

            public CommonResult() {
                clear();
            }

            public CommonResult clear() {
                code = 0;
                info = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // code is written even when it is 0; for example, NO_ERROR costs 2 bytes (tag plus
                // a one-byte varint).
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
                if (!this.info.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.info);
                }
                return size;
            }

            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                output.writeInt32(1, this.code);
                if (!this.info.equals("")) {
                    output.writeString(2, this.info);
                }
                super.writeTo(output);
            }

            public static CommonResult parseFrom(
                    CodedInputByteBufferNano input) throws IOException {
                return new SystemSetting.CommonResult().mergeFrom(input);
            }
            public SystemSetting.CommonResult mergeFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                while (true) {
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
                        // Tag 8 is field 1 as a varint. A value outside 0–2 is read and then
                        // dropped, so code keeps its earlier value and the value is not kept as an
                        // unknown field.
                        case 8: {
                            int value = input.readEnum();
                            switch (value) {
                                case SystemSetting.CommonResult.NO_ERROR:
                                case SystemSetting.CommonResult.PARAM_ERROR:
                                case SystemSetting.CommonResult.INTERNAL_ERROR:
                                    code = value;
                                    break;
                            }
                            break;
                        }
                        // Tag 18 is field 2 (info), length-delimited.
                        case 18: {
                            info = input.readString();
                            break;
                        }
                    }
                }
            }

            public static SystemSetting.CommonResult parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new SystemSetting.CommonResult(), data);
            }
        }

        /**
         * Command codes 0 through 5, declared as plain int constants.
         */
        public static final int GET_WIFI_ONOFF = 0;
        public static final int SET_WIFI_ONOFF = 1;
        public static final int GET_WIFI_SSID_PASSWORD = 2;
        public static final int SET_BLE_LINK_DOWN = 3;
        public static final int SDCARD_FORMAT = 4;
        public static final int FACTORY_RESET = 5;
        /**
         * Boxes the flag into payload_ and marks case 1, which discards any message payload held
         * before.
         */
        public SystemSetting setWifiOnoff(boolean wifiOnoff) {
            this.payload_ = wifiOnoff;
            this.payloadCase_ = WIFI_ONOFF_FIELD_NUMBER;
            return this;
        }
        /**
         * A return of false cannot tell "flag is false" from "another payload is set"; use
         * hasWifiOnoff to check which.
         */
        public boolean getWifiOnoff() {
            if (this.payloadCase_ == WIFI_ONOFF_FIELD_NUMBER) {
                return (java.lang.Boolean) this.payload_;
            }
            return false;
        }

        public static final int WIFI_ONOFF_FIELD_NUMBER = 1;

        /**
         * 0 means no payload; otherwise the value equals the field number of the stored member.
         * payload_ then holds a Boolean for 1, a WifiSsidPasswdInfo for 2, and a CommonResult for
         * 3.
         */
        private int payloadCase_ = 0;
        private java.lang.Object payload_;
        /**
         * Rejecting null keeps the getter's null result meaning "this case is not set".
         */
        public SystemSetting setWifiSsidPasswdInfo(WifiSsidPasswdInfo value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = WIFI_SSID_PASSWD_INFO_FIELD_NUMBER;
            this.payload_ = value;
            return this;
        }

        /**
         * Returns the stored instance itself, so changes made through it change this message.
         */
        public WifiSsidPasswdInfo getWifiSsidPasswdInfo() {
            if (this.payloadCase_ == WIFI_SSID_PASSWD_INFO_FIELD_NUMBER) {
                return (WifiSsidPasswdInfo) this.payload_;
            }
            return null;
        }
        public static final int WIFI_SSID_PASSWD_INFO_FIELD_NUMBER = 2;

        public SystemSetting setResult(CommonResult value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.payloadCase_ = RESULT_FIELD_NUMBER;
            this.payload_ = value;
            return this;
        }

        public CommonResult getResult() {
            if (this.payloadCase_ == RESULT_FIELD_NUMBER) {
                return (CommonResult) this.payload_;
            }
            return null;
        }
        public static final int RESULT_FIELD_NUMBER = 3;

        /**
         * Resets to the no-payload state; after this, every getter returns its default.
         */
        public SystemSetting clearPayload() {
            this.payloadCase_ = 0;
            this.payload_ = null;
            return this;
        }
        public int getPayloadCase() {
            return this.payloadCase_;
        }

        public SystemSetting() {
            clear();
        }

        /**
         * Clearing the payload here also resets payloadCase_, which the constructor depends on.
         */
        public SystemSetting clear() {
            clearPayload();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // At most one branch can match. A flag set to false is still counted (2 bytes),
            // because presence is decided by the case, not by the value.
            if (this.payloadCase_ == WIFI_ONOFF_FIELD_NUMBER) {
                size += CodedOutputByteBufferNano.computeBoolSize(1,
                        (java.lang.Boolean) this.payload_);
            }
            if (this.payloadCase_ == WIFI_SSID_PASSWD_INFO_FIELD_NUMBER) {
                size += CodedOutputByteBufferNano.computeMessageSize(2,
                        (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == RESULT_FIELD_NUMBER) {
                size += CodedOutputByteBufferNano.computeMessageSize(3,
                        (MessageNano) this.payload_);
            }
            return size;
        }

        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Field order and conditions match computeSerializedSize, which keeps the cached size
            // consistent with the bytes written.
            if (this.payloadCase_ == WIFI_ONOFF_FIELD_NUMBER) {
                output.writeBool(1, (java.lang.Boolean) this.payload_);
            }
            if (this.payloadCase_ == WIFI_SSID_PASSWD_INFO_FIELD_NUMBER) {
                output.writeMessage(2, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == RESULT_FIELD_NUMBER) {
                output.writeMessage(3, (MessageNano) this.payload_);
            }
            super.writeTo(output);
        }

        public static SystemSetting parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new SystemSetting().mergeFrom(input);
        }
        public SystemSetting mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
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
                    // Tag 8 is field 1 as a varint. The literal 1 equals WIFI_ONOFF_FIELD_NUMBER,
                    // and reading it replaces any payload set earlier.
                    case 8: {
                        this.payload_ = input.readBool();
                        this.payloadCase_ = 1;
                        break;
                    }
                    // If field 2 is already the current case, readMessage merges into the existing
                    // instance, so repeated occurrences combine. Otherwise a fresh instance
                    // replaces the old payload.
                    case 18: {
                        if (this.payloadCase_ != WIFI_SSID_PASSWD_INFO_FIELD_NUMBER) {
                            this.payload_ = new WifiSsidPasswdInfo();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 2;
                        break;
                    }
                    // Tag 26 is (3 << 3) | 2. It follows the same merge-or-replace rule for the
                    // CommonResult payload.
                    case 26: {
                        if (this.payloadCase_ != RESULT_FIELD_NUMBER) {
                            this.payload_ = new CommonResult();
                        }
                        input.readMessage((MessageNano) this.payload_);
                        this.payloadCase_ = 3;
                        break;
                    }
                }
            }
        }

        /**
         * Parses a whole byte array into a new message; bytes that cannot be parsed throw
         * InvalidProtocolBufferNanoException.
         */
        public static SystemSetting parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SystemSetting(), data);
        }

        /**
         * These presence checks compare only payloadCase_, so a set-but-false flag still reports
         * true.
         */
        public boolean hasWifiOnoff() {
            return this.payloadCase_ == WIFI_ONOFF_FIELD_NUMBER;
        }

        public boolean hasWifiSsidPasswdInfo() {
            return this.payloadCase_ == WIFI_SSID_PASSWD_INFO_FIELD_NUMBER;
        }

        public boolean hasResult() {
            return this.payloadCase_ == RESULT_FIELD_NUMBER;
        }
    }
}
