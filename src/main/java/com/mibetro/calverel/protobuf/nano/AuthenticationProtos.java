/*
 * Nano protobuf messages for an authentication exchange. UserInfo, SyncInfo, AuthInfo and
 * ErrorInfo are plain payload messages, and Authentication carries at most one of them, or a
 * boolean status, as a oneof payload. Each class resets itself to defaults in its constructor,
 * sizes and writes its fields in ascending field-number order, and reads them back in mergeFrom by
 * branching on the wire tag, which is the field number shifted left three bits plus the wire type.
 * Unrecognized tags are kept as unknown field data and written back after the known fields.
 */
package com.mibetro.calverel.protobuf.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Objects;

public interface AuthenticationProtos {
    /**
     * User id with an optional int passkey and nickname. Field 1 is always encoded; fields 2 and 3
     * are encoded only when not zero or empty.
     */
    public static final class UserInfo extends ExtendableMessageNano<UserInfo> {
        /**
         * Shared zero-length array created lazily by emptyArray(). It is volatile so the
         * double-checked locking below publishes it fully to other threads.
         */
        private static volatile UserInfo[] _emptyArray;
        public String nickName;
        public int passkey;
        public long userId;

        /**
         * The constructor delegates to clear(), so a new instance starts with the same defaults as
         * a reset one: zero numbers, an empty string and no unknown fields.
         */
        public UserInfo() {
            clear();
        }

        public static UserInfo[] emptyArray() {
            // The first check avoids taking the shared InternalNano lock once the array exists.
            // The second check stops two racing threads from each creating an array.
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UserInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static UserInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Throws InvalidProtocolBufferNanoException for bytes that are not a valid encoding.
            // Fields absent from the data keep their clear() defaults.
            return MessageNano.mergeFrom(new UserInfo(), data);
        }

        public UserInfo clear() {
            this.userId = 0;
            this.passkey = 0;
            // String fields must not be set to null, since the size and write methods call equals
            // on them.
            this.nickName = "";
            this.unknownFieldData = null;
            // -1 marks the cached encoded size as not yet computed, so it is worked out again
            // after a reset.
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // userId is counted even when zero, costing two bytes: one tag byte and a one-byte
            // varint. super adds the size of any stored unknown fields.
            int computeSerializedSize = super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt64Size(1, this.userId);
            int passkeyValue = this.passkey;
            if (passkeyValue != 0) {
                computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(2, passkeyValue);
            }
            // Each condition here must match the one in writeTo, or the precomputed size disagrees
            // with the bytes actually written.
            return !this.nickName.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(3, this.nickName) : computeSerializedSize;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero passkey or empty nickname is omitted, so a reader falls back to its default
            // for it.
            output.writeInt64(1, this.userId);
            int passkeyValue = this.passkey;
            if (passkeyValue != 0) {
                output.writeInt32(2, passkeyValue);
            }
            if (!this.nickName.equals("")) {
                output.writeString(3, this.nickName);
            }
            // Stored unknown fields are appended after the known ones.
            super.writeTo(output);
        }

        public static UserInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads until readTag returns 0, which happens at the end of the input or of the
            // current length limit.
            return new UserInfo().mergeFrom(input);
        }

        @Override
        public UserInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // 8 is field 1 as a varint (userId), 16 is field 2 as a varint (passkey), and 26
                // is field 3 length-delimited (nickName), since 3<<3 | 2 = 26.
                if (tag != 8) {
                    if (tag != 16) {
                        if (tag != 26) {
                            // Any other tag is stored as unknown data. A false return ends parsing
                            // and returns the message as read so far.
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            this.nickName = input.readString();
                        }
                    } else {
                        this.passkey = input.readInt32();
                    }
                } else {
                    // A repeated scalar field overwrites the earlier value, so the last occurrence
                    // wins.
                    this.userId = input.readInt64();
                }
            }
        }
    }

    /**
     * Encrypted bytes for a user id plus an optional companion device. Fields 1 and 2 are always
     * encoded; field 3 is encoded only when a device is set.
     */
    public static final class SyncInfo extends ExtendableMessageNano<SyncInfo> {
        private static volatile SyncInfo[] _emptyArray;
        public CommonProtos.CompanionDevice companionDevice;
        public byte[] encryptData;
        public long userId;

        public SyncInfo() {
            clear();
        }

        public static SyncInfo[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SyncInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static SyncInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SyncInfo(), data);
        }

        public SyncInfo clear() {
            // Defaults to the library's empty byte array rather than null, so the size and write
            // methods always have an array to encode.
            this.encryptData = WireFormatNano.EMPTY_BYTES;
            this.userId = 0;
            this.companionDevice = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // An empty encryptData still costs two bytes, a tag and a zero length. userId is
            // likewise always counted.
            int computeSerializedSize = super.computeSerializedSize() + CodedOutputByteBufferNano.computeBytesSize(1, this.encryptData) + CodedOutputByteBufferNano.computeInt64Size(2, this.userId);
            CommonProtos.CompanionDevice device = this.companionDevice;
            return device != null ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(3, device) : computeSerializedSize;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeBytes(1, this.encryptData);
            output.writeInt64(2, this.userId);
            CommonProtos.CompanionDevice device = this.companionDevice;
            if (device != null) {
                output.writeMessage(3, device);
            }
            super.writeTo(output);
        }

        public static SyncInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new SyncInfo().mergeFrom(input);
        }

        @Override
        public SyncInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // 10 is field 1 length-delimited (encryptData), 16 is field 2 as a varint
                // (userId), and 26 is field 3 length-delimited (companionDevice).
                if (tag != 10) {
                    if (tag != 16) {
                        if (tag != 26) {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            // A second occurrence of field 3 merges into the existing
                            // CompanionDevice instead of replacing it, as protobuf merges embedded
                            // messages.
                            if (this.companionDevice == null) {
                                this.companionDevice = new CommonProtos.CompanionDevice();
                            }
                            // readMessage reads the length prefix and parses only that many bytes
                            // into the device.
                            input.readMessage(this.companionDevice);
                        }
                    } else {
                        this.userId = input.readInt64();
                    }
                } else {
                    this.encryptData = input.readBytes();
                }
            }
        }
    }

    /**
     * Encrypted bytes, six string fields, a first-run flag and an optional companion device in
     * fields 1 to 9. Only encryptData is always encoded; the others are skipped at their defaults.
     */
    public static final class AuthInfo extends ExtendableMessageNano<AuthInfo> {
        private static volatile AuthInfo[] _emptyArray;
        public String authTime;
        public CommonProtos.CompanionDevice companionDevice;
        public String devVersion;
        public String did;
        public byte[] encryptData;
        public boolean firstRun;
        public String hostInfo;
        public String wifiMac;
        public String wifiSsid;

        public AuthInfo() {
            clear();
        }

        public static AuthInfo[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AuthInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static AuthInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AuthInfo(), data);
        }

        public AuthInfo clear() {
            // String fields start empty and must not be set to null, since the size and write
            // methods call equals on each.
            this.encryptData = WireFormatNano.EMPTY_BYTES;
            this.did = "";
            this.wifiMac = "";
            this.wifiSsid = "";
            this.firstRun = false;
            this.companionDevice = null;
            this.authTime = "";
            this.hostInfo = "";
            this.devVersion = "";
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int computeSerializedSize = super.computeSerializedSize() + CodedOutputByteBufferNano.computeBytesSize(1, this.encryptData);
            if (!this.did.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.did);
            }
            if (!this.wifiMac.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.wifiMac);
            }
            if (!this.wifiSsid.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(4, this.wifiSsid);
            }
            // A false firstRun is omitted. A true one costs two bytes: tag 40 and a one-byte
            // varint.
            boolean firstRunValue = this.firstRun;
            if (firstRunValue) {
                computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(5, firstRunValue);
            }
            CommonProtos.CompanionDevice device = this.companionDevice;
            if (device != null) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(6, device);
            }
            if (!this.authTime.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(7, this.authTime);
            }
            if (!this.hostInfo.equals("")) {
                computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(8, this.hostInfo);
            }
            // The field order and skip conditions here must stay identical to writeTo, so the
            // cached size matches the written bytes.
            return !this.devVersion.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(9, this.devVersion) : computeSerializedSize;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeBytes(1, this.encryptData);
            if (!this.did.equals("")) {
                output.writeString(2, this.did);
            }
            if (!this.wifiMac.equals("")) {
                output.writeString(3, this.wifiMac);
            }
            if (!this.wifiSsid.equals("")) {
                output.writeString(4, this.wifiSsid);
            }
            boolean firstRunValue = this.firstRun;
            if (firstRunValue) {
                output.writeBool(5, firstRunValue);
            }
            CommonProtos.CompanionDevice device = this.companionDevice;
            if (device != null) {
                output.writeMessage(6, device);
            }
            if (!this.authTime.equals("")) {
                output.writeString(7, this.authTime);
            }
            if (!this.hostInfo.equals("")) {
                output.writeString(8, this.hostInfo);
            }
            if (!this.devVersion.equals("")) {
                output.writeString(9, this.devVersion);
            }
            super.writeTo(output);
        }

        public static AuthInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new AuthInfo().mergeFrom(input);
        }

        @Override
        public AuthInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // 10, 18, 26 and 34 are length-delimited fields 1 to 4. 40 is varint field 5
                // (firstRun), 50 is the embedded message in field 6, and 58, 66 and 74 are the
                // strings in fields 7 to 9.
                if (tag != 0) {
                    if (tag != 10) {
                        if (tag != 18) {
                            if (tag != 26) {
                                if (tag != 34) {
                                    if (tag != 40) {
                                        if (tag != 50) {
                                            if (tag != 58) {
                                                if (tag != 66) {
                                                    if (tag != 74) {
                                                        // A false return leaves the loop, and the partly
                                                        // filled message is returned below.
                                                        if (!storeUnknownField(input, tag)) {
                                                            break;
                                                        }
                                                    } else {
                                                        this.devVersion = input.readString();
                                                    }
                                                } else {
                                                    this.hostInfo = input.readString();
                                                }
                                            } else {
                                                this.authTime = input.readString();
                                            }
                                        } else {
                                            // A repeated field 6 merges into the existing device
                                            // object.
                                            if (this.companionDevice == null) {
                                                this.companionDevice = new CommonProtos.CompanionDevice();
                                            }
                                            input.readMessage(this.companionDevice);
                                        }
                                    } else {
                                        this.firstRun = input.readBool();
                                    }
                                } else {
                                    this.wifiSsid = input.readString();
                                }
                            } else {
                                this.wifiMac = input.readString();
                            }
                        } else {
                            this.did = input.readString();
                        }
                    } else {
                        this.encryptData = input.readBytes();
                    }
                } else {
                    return this;
                }
            }
            return this;
        }
    }

    /**
     * Error report with an enum code and optional message text. The int constants are the code
     * values 0 to 10 that mergeFrom accepts.
     */
    public static final class ErrorInfo extends ExtendableMessageNano<ErrorInfo> {
        public static final int DECRYPT_AES_KEY_NOT_MATCH = 7;
        public static final int DECRYPT_FAIL = 5;
        public static final int DECRYPT_PAYLOAD_ERROR = 8;
        public static final int DECRYPT_USER_ID_NOT_MATCH = 6;
        public static final int HAVE_BONDED = 1;
        public static final int INFO_MISSING = 2;
        public static final int INTERNAL_ERROR = 9;
        public static final int PAIR_CANCELED = 10;
        public static final int USER_ID_EMPTY = 3;
        public static final int USER_ID_NOT_MATCH = 4;
        public static final int USER_REJECT = 0;
        private static volatile ErrorInfo[] _emptyArray;
        /**
         * After parsing this holds one of the constants above, or the earlier value; a caller can
         * still assign any int directly.
         */
        public int errorCode;
        public String message;

        public ErrorInfo() {
            clear();
        }

        public static ErrorInfo[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ErrorInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static ErrorInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ErrorInfo(), data);
        }

        public ErrorInfo clear() {
            this.errorCode = 0;
            this.message = "";
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // errorCode is encoded even at 0, which is USER_REJECT, so a default ErrorInfo still
            // produces a tag byte plus a one-byte varint.
            int computeSerializedSize = super.computeSerializedSize() + CodedOutputByteBufferNano.computeEnumSize(1, this.errorCode);
            return !this.message.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(2, this.message) : computeSerializedSize;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeEnum(1, this.errorCode);
            if (!this.message.equals("")) {
                output.writeString(2, this.message);
            }
            super.writeTo(output);
        }

        public static ErrorInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ErrorInfo().mergeFrom(input);
        }

        @Override
        public ErrorInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    // Tag 8 is field 1 as a varint enum; tag 18 is field 2, the length-delimited
                    // message string.
                    if (tag == 8) {
                        int t = input.readEnum();
                        // Only known error codes are taken over
                        switch (t) {
                            // A value outside 0 to 10 matches no case and changes nothing. Reading
                            // 42, for example, leaves errorCode at its earlier value, which after
                            // clear() is 0, the same as USER_REJECT.
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                this.errorCode = t;
                                break;
                        }
                    } else if (tag == 18) {
                        this.message = input.readString();
                    } else if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Envelope with at most one payload: a boolean status (case 1) or a UserInfo, AuthInfo,
     * SyncInfo or ErrorInfo message (cases 2 to 5). The case numbers equal the wire field numbers
     * and the *_FIELD_NUMBER constants.
     */
    public static final class Authentication extends ExtendableMessageNano<Authentication> {
        public static final int AUTH_ABORT = 255;
        public static final int AUTH_INFO_FIELD_NUMBER = 3;
        public static final int AUTH_RESULT = 2;
        public static final int AUTH_START = 1;
        public static final int AUTH_STATUS = 0;
        public static final int AUTH_STATUS_FIELD_NUMBER = 1;
        public static final int AUTH_SYNC = 3;
        public static final int ERROR_INFO_FIELD_NUMBER = 5;
        public static final int SYNC_INFO_FIELD_NUMBER = 4;
        public static final int USER_INFO_FIELD_NUMBER = 2;
        private static volatile Authentication[] _emptyArray;
        /**
         * Holds a Boolean for case 1 or the sub-message for cases 2 to 5. Its runtime type must
         * match payloadCase_, because the getters and writers cast it without checking.
         */
        private Object payload_;
        /**
         * 0 means no payload. Each setter, and each parsed payload field, switches the case, so
         * setting one payload drops any other.
         */
        private int payloadCase_ = 0;

        public Authentication() {
            clear();
        }

        public static Authentication[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Authentication[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static Authentication parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Authentication(), data);
        }

        public Authentication clear() {
            clearPayload();
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Back to case 0, where the size and write methods emit no payload field.
         */
        public Authentication clearPayload() {
            this.payloadCase_ = 0;
            this.payload_ = null;
            return this;
        }

        /**
         * Returns 0 to 5. Compare it with the *_FIELD_NUMBER constants to pick the matching
         * getter.
         */
        public int getPayloadCase() {
            return this.payloadCase_;
        }

        public boolean hasAuthStatus() {
            return this.payloadCase_ == 1;
        }

        /**
         * Returns false both for a false status and when no status is set; only hasAuthStatus
         * tells the two apart.
         */
        public boolean getAuthStatus() {
            if (this.payloadCase_ == 1) {
                return ((Boolean) this.payload_).booleanValue();
            }
            return false;
        }

        public Authentication setAuthStatus(boolean value) {
            this.payloadCase_ = 1;
            this.payload_ = Boolean.valueOf(value);
            return this;
        }

        public boolean hasUserInfo() {
            return this.payloadCase_ == 2;
        }

        /**
         * Null unless the current case is 2. The stored object itself is returned, so changing it
         * changes this message.
         */
        public UserInfo getUserInfo() {
            if (this.payloadCase_ == 2) {
                return (UserInfo) this.payload_;
            }
            return null;
        }

        public Authentication setUserInfo(UserInfo userInfo) {
            // Null is rejected with NullPointerException before the case changes, so a failed call
            // leaves the previous payload in place.
            Objects.requireNonNull(userInfo);
            this.payloadCase_ = 2;
            this.payload_ = userInfo;
            return this;
        }

        public boolean hasAuthInfo() {
            return this.payloadCase_ == 3;
        }

        public AuthInfo getAuthInfo() {
            if (this.payloadCase_ == 3) {
                return (AuthInfo) this.payload_;
            }
            return null;
        }

        public Authentication setAuthInfo(AuthInfo authInfo) {
            Objects.requireNonNull(authInfo);
            this.payloadCase_ = 3;
            this.payload_ = authInfo;
            return this;
        }

        public boolean hasSyncInfo() {
            return this.payloadCase_ == 4;
        }

        public SyncInfo getSyncInfo() {
            if (this.payloadCase_ == 4) {
                return (SyncInfo) this.payload_;
            }
            return null;
        }

        public Authentication setSyncInfo(SyncInfo syncInfo) {
            Objects.requireNonNull(syncInfo);
            this.payloadCase_ = 4;
            this.payload_ = syncInfo;
            return this;
        }

        public boolean hasErrorInfo() {
            return this.payloadCase_ == 5;
        }

        public ErrorInfo getErrorInfo() {
            if (this.payloadCase_ == 5) {
                return (ErrorInfo) this.payload_;
            }
            return null;
        }

        public Authentication setErrorInfo(ErrorInfo errorInfo) {
            Objects.requireNonNull(errorInfo);
            this.payloadCase_ = 5;
            this.payload_ = errorInfo;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Only one of the branches below can apply, since payloadCase_ holds a single value.
            // Case 0 adds nothing beyond the unknown fields.
            int computeSerializedSize = super.computeSerializedSize();
            if (this.payloadCase_ == 1) {
                computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(1, ((Boolean) this.payload_).booleanValue());
            }
            if (this.payloadCase_ == 2) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 3) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.payload_);
            }
            return this.payloadCase_ == 5 ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) this.payload_) : computeSerializedSize;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Writes the one active payload field, using the same case checks as
            // computeSerializedSize.
            if (this.payloadCase_ == 1) {
                output.writeBool(1, ((Boolean) this.payload_).booleanValue());
            }
            if (this.payloadCase_ == 2) {
                output.writeMessage(2, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 3) {
                output.writeMessage(3, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 4) {
                output.writeMessage(4, (MessageNano) this.payload_);
            }
            if (this.payloadCase_ == 5) {
                output.writeMessage(5, (MessageNano) this.payload_);
            }
            super.writeTo(output);
        }

        public static Authentication parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Authentication().mergeFrom(input);
        }

        @Override
        public Authentication mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    // 8 is field 1 as a varint (status). 18, 26, 34 and 42 are fields 2 to 5
                    // length-delimited; for example, 5<<3 | 2 = 42.
                    if (tag != 8) {
                        if (tag != 18) {
                            if (tag != 26) {
                                if (tag != 34) {
                                    if (tag != 42) {
                                        // A false return breaks out of the loop and returns the
                                        // message as read so far.
                                        if (!storeUnknownField(input, tag)) {
                                            break;
                                        }
                                    } else {
                                        // If an ErrorInfo is already the payload, the new bytes
                                        // merge into it; otherwise a fresh ErrorInfo replaces
                                        // whatever was there. So the last payload field in the
                                        // input decides the case.
                                        if (this.payloadCase_ != 5) {
                                            this.payload_ = new ErrorInfo();
                                        }
                                        input.readMessage((MessageNano) this.payload_);
                                        this.payloadCase_ = 5;
                                    }
                                } else {
                                    if (this.payloadCase_ != 4) {
                                        this.payload_ = new SyncInfo();
                                    }
                                    input.readMessage((MessageNano) this.payload_);
                                    this.payloadCase_ = 4;
                                }
                            } else {
                                if (this.payloadCase_ != 3) {
                                    this.payload_ = new AuthInfo();
                                }
                                input.readMessage((MessageNano) this.payload_);
                                this.payloadCase_ = 3;
                            }
                        } else {
                            if (this.payloadCase_ != 2) {
                                this.payload_ = new UserInfo();
                            }
                            input.readMessage((MessageNano) this.payload_);
                            this.payloadCase_ = 2;
                        }
                    } else {
                        // A status field replaces any message payload outright rather than
                        // merging.
                        this.payload_ = Boolean.valueOf(input.readBool());
                        this.payloadCase_ = 1;
                    }
                } else {
                    return this;
                }
            }
            return this;
        }
    }
}
