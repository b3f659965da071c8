/*
 * Holds nano protocol buffer message classes for a cellular link: device identifiers, network
 * availability, APN lists, DNS host lists, carrier codes, a server config and a device status.
 * Wwan is the envelope: it carries at most one of eight payload messages, chosen by payloadCase_,
 * and each payload is written as a length-prefixed nested message under its own field number.
 * Every class works the same way: clear sets defaults, computeSerializedSize predicts the byte
 * count, writeTo emits the fields, and mergeFrom reads tags until the input ends. The library's
 * MessageNano helpers call computeSerializedSize before writeTo, so the two must agree for each
 * class.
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

/**
 * Acts only as a namespace: it declares no methods, just the nested Wwan message and, inside it,
 * the payload types.
 */
public interface WwanProtos {

  /**
   * Has the same shape as a protobuf oneof: the payload_ reference and the payloadCase_ number
   * always change together, and the number tells how to cast and which field number to use when
   * writing.
   */
  public static final class Wwan extends
      ExtendableMessageNano<Wwan> {

    /**
     * Shared zero-length array, created on first use by emptyArray; volatile so that a thread that
     * sees it non-null also sees a fully built array.
     */
    private static volatile Wwan[] _emptyArray;
    /**
     * Each *_FIELD_NUMBER value equals both the wire field number and the payloadCase_ value that
     * the has/get/set methods below test, for example USER_APN_INFO_FIELD_NUMBER 6 and
     * hasUserApnInfo checking payloadCase_ == 6.
     */
    public static final int USER_APN_INFO_FIELD_NUMBER = 6;
    /**
     * UNKOWN, SUPPORT and UNSUPPORT (0, 1, 2) are exactly the values that DeviceInfo.mergeFrom
     * accepts for support4G and support4GOta; other values are dropped while reading.
     */
    public static final int UNKOWN = 0;
    public static final int SET_SEVER_NETWORK_CONFIG = 6;
    public static final int GET_USER_APN_SETTINGS = 5;
    public static final int SET_DNS_SETTINGS = 4;
    public static final int SET_APN_SETTINGS = 2;
    public static final int SEVER_NETWORK_CONFIG_FIELD_NUMBER = 7;
    public static final int GET_DEVICE_NETWORK_CONFIG = 3;
    public static final int GET_DEVICE_INFO = 0;
    public static final int DNS_SETTINGS_FIELD_NUMBER = 5;
    public static final int APN_SETTINGS_FIELD_NUMBER = 3;
    public static final int NETWORK_AVAIL_INFO_FIELD_NUMBER = 2;
    public static final int NETWORK_AVAILABLE = 1;
    public static final int DEVICE_INFO_FIELD_NUMBER = 1;
    /**
     * DEVICE_STATUS_OK through DEVICE_STATUS_NOT_EXIST (1 to 5) are exactly the values that
     * GetDeviceStatus.mergeFrom accepts for status; GetDeviceStatus.clear defaults status to 1,
     * the OK value.
     */
    public static final int DEVICE_STATUS_UPGRADING = 3;
    public static final int DEVICE_STATUS_OK = 1;
    public static final int DEVICE_STATUS_NOT_EXIST = 5;
    public static final int DEVICE_STATUS_NEED_UPGRADE = 2;
    public static final int DEVICE_STATUS_CHANNEL_ERR = 4;
    public static final int DEVICE_NETWORK_CONFIG_FIELD_NUMBER = 4;
    public static final int GET_DEVICE_STATUS_FIELD_NUMBER = 8;
    public static final int GET_DEVICE_STATUS = 7;
    public static final int UNSUPPORT = 2;
    public static final int SUPPORT = 1;
    /**
     * Double-checked lazy initialisation: the first null check skips the lock on the common path,
     * and the second one, under the library-wide lock, keeps two racing threads from building
     * separate arrays. Callers always get the same zero-length instance.
     */
    public static Wwan[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new Wwan[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * 0 means no payload is set; 1 to 8 select which payload type payload_ holds. Only the
     * setters, clearPayload and mergeFrom change it.
     */
    private int payloadCase_ = 0;
    /**
     * Typed as Object because it holds one of eight unrelated message types; the getters cast it
     * only after checking payloadCase_, so a mismatched cast cannot happen through the public
     * methods.
     */
    private Object payload_;

    /**
     * Returns 0 when nothing is set, otherwise the field number of the payload held; callers can
     * switch on it instead of calling each hasXxx method in turn.
     */
    public int getPayloadCase() {
      return this.payloadCase_;
    }

    /**
     * Device identifiers and versions. On write, every field except calverelDid is skipped when it
     * is empty or zero.
     */
    public static final class DeviceInfo extends
        ExtendableMessageNano<DeviceInfo> {

      /**
       * Same lazy shared zero-length array as in every other message class here.
       */
      private static volatile DeviceInfo[] _emptyArray;
      public String wwanDid;
      public String calverelDid;
      public String iccid;
      public int support4G;
      public String devVersion;
      public String imei;
      public String version4G;
      public int support4GOta;
      public String channel4G;
      public String imsi;
      public String subVersion4G;
      public static DeviceInfo[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new DeviceInfo[0];
            }
          }
        }
        return _emptyArray;
      }

      /**
       * Calling clear from the constructor puts every string at "" rather than null, which writeTo
       * relies on: its equals("") checks would throw on a null field.
       */
      public DeviceInfo() {
        clear();
      }

      /**
       * Resets to defaults so an instance can be reused; cachedSize -1 tells the library the
       * serialized size must be worked out again before the next write.
       */
      public DeviceInfo clear() {
        calverelDid = "";
        wwanDid = "";
        imei = "";
        iccid = "";
        imsi = "";
        channel4G = "";
        version4G = "";
        support4G = 0;
        support4GOta = 0;
        devVersion = "";
        subVersion4G = "";
        unknownFieldData = null;
        // Any change to a field after the size is cached also leaves cachedSize stale; resetting
        // it here covers only the clear path.
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // calverelDid is written even when it is empty, unlike the other strings, so field 1 is
        // always present. An empty string costs 2 bytes: the tag and a zero length.
        output.writeString(1, this.calverelDid);
        // Each optional field below is skipped when it still holds its default, so a fresh
        // instance writes only field 1; a reader then sees the default again, because its own
        // clear sets the same value.
        if (!this.wwanDid.equals("")) {
          output.writeString(2, this.wwanDid);
        }
        if (!this.imei.equals("")) {
          output.writeString(3, this.imei);
        }
        if (!this.iccid.equals("")) {
          output.writeString(4, this.iccid);
        }
        if (!this.imsi.equals("")) {
          output.writeString(5, this.imsi);
        }
        if (!this.channel4G.equals("")) {
          output.writeString(6, this.channel4G);
        }
        if (!this.version4G.equals("")) {
          output.writeString(7, this.version4G);
        }
        // 0 is the default and is left off the wire; a value such as 2 is written as tag 8 and
        // varint 2, two bytes in total.
        if (this.support4G != 0) {
          output.writeInt32(8, this.support4G);
        }
        if (this.support4GOta != 0) {
          output.writeInt32(9, this.support4GOta);
        }
        if (!this.devVersion.equals("")) {
          output.writeString(10, this.devVersion);
        }
        if (!this.subVersion4G.equals("")) {
          output.writeString(11, this.subVersion4G);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // This must add exactly what writeTo writes, with the same empty and zero checks.
        // Otherwise the length prefix of the enclosing message will not match its bytes. Example:
        // calverelDid "abc" adds 1 tag byte, 1 length byte and 3 data bytes, 5 in total.
        size += CodedOutputByteBufferNano.computeStringSize(1, this.calverelDid);
        if (!this.wwanDid.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(2, this.wwanDid);
        }
        if (!this.imei.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(3, this.imei);
        }
        if (!this.iccid.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(4, this.iccid);
        }
        if (!this.imsi.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(5, this.imsi);
        }
        if (!this.channel4G.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(6, this.channel4G);
        }
        if (!this.version4G.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(7, this.version4G);
        }
        if (this.support4G != 0) {
          size += CodedOutputByteBufferNano.computeInt32Size(8, this.support4G);
        }
        if (this.support4GOta != 0) {
          size += CodedOutputByteBufferNano.computeInt32Size(9, this.support4GOta);
        }
        if (!this.devVersion.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(10, this.devVersion);
        }
        if (!this.subVersion4G.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(11, this.subVersion4G);
        }
        return size;
      }

      /**
       * Reads tag after tag until readTag returns 0, which happens at the end of the buffer or at
       * the end of a nested message's length limit. A field that appears twice keeps the last
       * value read, and fields not sent keep whatever the instance already held.
       */
      @Override
      public DeviceInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 cannot occur inside valid data, so it only signals the end of input here;
            // returning leaves any fields not read untouched.
            case 0:
              return this;
            // An unrecognised tag is kept in unknownFieldData and written again by super.writeTo;
            // storeUnknownField returns false only on an end-group tag, which ends this message.
            default: {
              if (!storeUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            // Tag values are the field number shifted left by three, OR'd with the wire type:
            // field 1 as a length-delimited string gives 1 << 3 | 2 = 10, and field 11 gives 90.
            case 10: {
              this.calverelDid = input.readString();
              break;
            }
            case 18: {
              this.wwanDid = input.readString();
              break;
            }
            case 26: {
              this.imei = input.readString();
              break;
            }
            case 34: {
              this.iccid = input.readString();
              break;
            }
            case 42: {
              this.imsi = input.readString();
              break;
            }
            case 50: {
              this.channel4G = input.readString();
              break;
            }
            case 58: {
              this.version4G = input.readString();
              break;
            }
            // Field 8 uses wire type 0 (varint), so its tag is 8 << 3 | 0 = 64; field 9 gives 72
            // the same way.
            case 64: {
              int value = input.readInt32();
              // Only 0, 1 and 2 are stored; any other number is read, so the stream stays aligned,
              // and then dropped, leaving support4G at its earlier value. Reading 7 into a fresh
              // instance leaves 0.
              switch (value) {
                case 0:
                case 1:
                case 2:
                  this.support4G = value;
                  break;
              }
              break;
            }
            case 72: {
              int value = input.readInt32();
              switch (value) {
                case 0:
                case 1:
                case 2:
                  this.support4GOta = value;
                  break;
              }
              break;
            }
            case 82: {
              this.devVersion = input.readString();
              break;
            }
            case 90: {
              this.subVersion4G = input.readString();
              break;
            }
          }
        }
      }

      /**
       * Parses a whole byte array into a new instance. Malformed input is reported as
       * InvalidProtocolBufferNanoException.
       */
      public static DeviceInfo parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DeviceInfo(), data);
      }

      /**
       * Reads from the current position to the end of the stream or the current limit; unlike the
       * byte[] form it does not check that the input ended cleanly on tag 0.
       */
      public static DeviceInfo parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new DeviceInfo().mergeFrom(input);
      }
    }

    /**
     * ApnInfo is one APN entry, and its nested List type is what Wwan carries as the APN settings
     * payload.
     */
    public static final class ApnInfo extends
        ExtendableMessageNano<ApnInfo> {

      private static volatile ApnInfo[] _emptyArray;
      public boolean userSet;
      public String apn;

      /**
       * Wraps a repeated ApnInfo field (field 1) so the array can travel as one nested message.
       */
      public static final class List extends
          ExtendableMessageNano<List> {

        private static volatile List[] _emptyArray;
        /**
         * May hold null elements; writeTo and computeSerializedSize skip them in the same way, so
         * the size stays in step with the bytes written.
         */
        public ApnInfo[] list;

        public static List[] emptyArray() {
          if (_emptyArray == null) {
            synchronized (
                InternalNano.LAZY_INIT_LOCK) {
              if (_emptyArray == null) {
                _emptyArray = new List[0];
              }
            }
          }
          return _emptyArray;
        }

        public List() {
          clear();
        }

        public List clear() {
          // Shares ApnInfo's single empty array rather than allocating one; mergeFrom never writes
          // into the old array, it always builds a new one, so the shared instance is never
          // changed.
          list = ApnInfo.emptyArray();
          unknownFieldData = null;
          cachedSize = -1;
          return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
          // An empty or null array writes nothing, which reads back as an empty list; each element
          // becomes its own field-1 record with a length prefix.
          if (this.list != null && this.list.length > 0) {
            for (int i = 0; i < this.list.length; i++) {
              ApnInfo element = this.list[i];
              if (element != null) {
                output.writeMessage(1, element);
              }
            }
          }
          super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
          int size = super.computeSerializedSize();
          if (this.list != null && this.list.length > 0) {
            for (int i = 0; i < this.list.length; i++) {
              ApnInfo element = this.list[i];
              if (element != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, element);
              }
            }
          }
          return size;
        }

        /**
         * Repeated tag-10 records are appended, not replaced: merging two inputs with 2 and 3
         * entries leaves a list of 5.
         */
        @Override
        public List mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
              case 10: {
                // Counts this tag plus how many more tag-10 records follow back to back, then
                // rewinds to just after the first tag, so the new array can be sized once per run
                // of records.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                // Start index for the new entries: the existing length, or 0 when the list is
                // empty or null.
                int i = this.list == null ? 0 : this.list.length;
                // Example: 2 existing entries and a run of 3 records give an array of 5, with
                // slots 0 and 1 copied and slots 2, 3 and 4 read from the input.
                ApnInfo[] newArray = new ApnInfo[i + arrayLength];
                if (i != 0) {
                  System.arraycopy(this.list, 0, newArray, 0, i);
                }
                // Every entry but the last is followed by another tag-10 record in the same run,
                // so the readTag after each read consumes that tag before the next message is
                // read.
                for (; i < newArray.length - 1; i++) {
                  newArray[i] = new ApnInfo();
                  input.readMessage(newArray[i]);
                  input.readTag();
                }
                // The last entry of the run is read without consuming a following tag, so the
                // outer loop's readTag sees whatever comes next.
                newArray[i] = new ApnInfo();
                input.readMessage(newArray[i]);
                this.list = newArray;
                break;
              }
            }
          }
        }

        /**
         * Parses a whole byte array; malformed input is reported as
         * InvalidProtocolBufferNanoException rather than IOException.
         */
        public static List parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
          return MessageNano.mergeFrom(new List(), data);
        }

        public static List parseFrom(CodedInputByteBufferNano input) throws IOException {
          return new List().mergeFrom(input);
        }
      }

      /**
       * Lazy shared empty array, also used by List.clear as the starting value of list.
       */
      public static ApnInfo[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new ApnInfo[0];
            }
          }
        }
        return _emptyArray;
      }

      public ApnInfo() {
        clear();
      }

      /**
       * Defaults are false and ""; writeTo writes them anyway, so a cleared instance still costs 4
       * bytes: two for the bool and two for the empty string.
       */
      public ApnInfo clear() {
        userSet = false;
        apn = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Both fields are written without default checks, unlike DeviceInfo, so the reader always
        // receives userSet and apn explicitly.
        output.writeBool(1, this.userSet);
        output.writeString(2, this.apn);
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A bool field always takes two bytes here: tag 8 and a one-byte 0 or 1.
        size += CodedOutputByteBufferNano.computeBoolSize(1, this.userSet);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.apn);
        return size;
      }

      @Override
      public ApnInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            // Tag 8 is field 1 as a varint (1 << 3 | 0); the bool is read as a varint and any
            // non-zero value counts as true.
            case 8: {
              this.userSet = input.readBool();
              break;
            }
            case 18: {
              this.apn = input.readString();
              break;
            }
          }
        }
      }

      public static ApnInfo parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        // Rejects input that does not end cleanly, wrapping the failure as
        // InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new ApnInfo(), data);
      }

      public static ApnInfo parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new ApnInfo().mergeFrom(input);
      }
    }

    /**
     * Carries three strings, carrier, mcc and mnc, as fields 1 to 3, all written on every
     * serialization.
     */
    public static final class DeviceNetWorkConfig extends
        ExtendableMessageNano<DeviceNetWorkConfig> {

      private static volatile DeviceNetWorkConfig[] _emptyArray;
      public String carrier;
      public String mcc;
      public String mnc;
      public static DeviceNetWorkConfig[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new DeviceNetWorkConfig[0];
            }
          }
        }
        return _emptyArray;
      }

      public DeviceNetWorkConfig() {
        clear();
      }

      /**
       * Every string starts as "" so writeTo never meets a null field.
       */
      public DeviceNetWorkConfig clear() {
        carrier = "";
        mcc = "";
        mnc = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Written unconditionally: an instance with all three strings empty still serializes to 6
        // bytes, a tag and a zero length for each field.
        output.writeString(1, this.carrier);
        output.writeString(2, this.mcc);
        output.writeString(3, this.mnc);
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.carrier);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.mcc);
        size += CodedOutputByteBufferNano.computeStringSize(3, this.mnc);
        return size;
      }

      /**
       * Reads fields 1 to 3 as strings; a repeated field keeps the last value, and unknown tags
       * are kept in unknownFieldData.
       */
      @Override
      public DeviceNetWorkConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            case 10: {
              this.carrier = input.readString();
              break;
            }
            case 18: {
              this.mcc = input.readString();
              break;
            }
            case 26: {
              this.mnc = input.readString();
              break;
            }
          }
        }
      }

      public static DeviceNetWorkConfig parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        // Builds a new instance and fills it from the array; the exception reports malformed or
        // truncated data.
        return MessageNano.mergeFrom(new DeviceNetWorkConfig(), data);
      }

      public static DeviceNetWorkConfig parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new DeviceNetWorkConfig().mergeFrom(input);
      }
    }

    /**
     * One host-to-IP pair; its nested List is used both as Wwan's DNS settings payload and inside
     * SeverNetWorkConfig.
     */
    public static final class DnsHost extends
        ExtendableMessageNano<DnsHost> {

      private static volatile DnsHost[] _emptyArray;
      public String host;
      public String ip;

      /**
       * Same repeated-message wrapper as ApnInfo.List, here holding DnsHost entries under field 1.
       */
      public static final class List extends
          ExtendableMessageNano<List> {

        private static volatile List[] _emptyArray;
        public DnsHost[] list;

        public static List[] emptyArray() {
          if (_emptyArray == null) {
            synchronized (
                InternalNano.LAZY_INIT_LOCK) {
              if (_emptyArray == null) {
                _emptyArray = new List[0];
              }
            }
          }
          return _emptyArray;
        }

        public List() {
          clear();
        }

        public List clear() {
          // Starts from DnsHost's shared empty array, which is never changed, because mergeFrom
          // always copies into a new array.
          list = DnsHost.emptyArray();
          unknownFieldData = null;
          cachedSize = -1;
          return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
          // Null entries are skipped both here and in computeSerializedSize, so they vanish on the
          // wire instead of breaking the length sum.
          if (this.list != null && this.list.length > 0) {
            for (int i = 0; i < this.list.length; i++) {
              DnsHost element = this.list[i];
              if (element != null) {
                output.writeMessage(1, element);
              }
            }
          }
          super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
          int size = super.computeSerializedSize();
          if (this.list != null && this.list.length > 0) {
            for (int i = 0; i < this.list.length; i++) {
              DnsHost element = this.list[i];
              if (element != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, element);
              }
            }
          }
          return size;
        }

        /**
         * Appends each run of tag-10 records to the current list, so parsing the same bytes twice
         * into one instance doubles the entries.
         */
        @Override
        public List mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
              case 10: {
                // Counts this record plus the tag-10 records right after it, then rewinds, so the
                // array grows once for the whole run.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                int i = this.list == null ? 0 : this.list.length;
                DnsHost[] newArray = new DnsHost[i + arrayLength];
                if (i != 0) {
                  System.arraycopy(this.list, 0, newArray, 0, i);
                }
                // The readTag after each entry consumes the tag of the next entry in the run; the
                // final entry below skips it so the outer loop reads the next tag.
                for (; i < newArray.length - 1; i++) {
                  newArray[i] = new DnsHost();
                  input.readMessage(newArray[i]);
                  input.readTag();
                }
                newArray[i] = new DnsHost();
                input.readMessage(newArray[i]);
                this.list = newArray;
                break;
              }
            }
          }
        }

        public static List parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
          return MessageNano.mergeFrom(new List(), data);
        }

        public static List parseFrom(CodedInputByteBufferNano input) throws IOException {
          return new List().mergeFrom(input);
        }
      }

      public static DnsHost[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new DnsHost[0];
            }
          }
        }
        return _emptyArray;
      }

      public DnsHost() {
        clear();
      }

      /**
       * Empty host and ip are the defaults, and writeTo sends them anyway.
       */
      public DnsHost clear() {
        host = "";
        ip = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Both strings are always written: a pair such as host "a" and ip "b" takes 3 + 3 = 6
        // bytes.
        output.writeString(1, this.host);
        output.writeString(2, this.ip);
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.host);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.ip);
        return size;
      }

      @Override
      public DnsHost mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            case 10: {
              this.host = input.readString();
              break;
            }
            case 18: {
              this.ip = input.readString();
              break;
            }
          }
        }
      }

      public static DnsHost parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DnsHost(), data);
      }

      public static DnsHost parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new DnsHost().mergeFrom(input);
      }
    }

    /**
     * Pairs an optional DNS host list with a hostInfo string; the list is the only nullable
     * message field in this file apart from Wwan's payload.
     */
    public static final class SeverNetWorkConfig extends
        ExtendableMessageNano<SeverNetWorkConfig> {

      private static volatile SeverNetWorkConfig[] _emptyArray;
      /**
       * Null means absent: writeTo then skips field 1, and mergeFrom creates the list on first
       * use.
       */
      public DnsHost.List dnsSettings;
      public String hostInfo;
      public static SeverNetWorkConfig[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new SeverNetWorkConfig[0];
            }
          }
        }
        return _emptyArray;
      }

      public SeverNetWorkConfig() {
        clear();
      }

      public SeverNetWorkConfig clear() {
        // Unlike the string fields, the nested list defaults to null rather than an empty
        // instance, so a cleared message writes only field 2.
        dnsSettings = null;
        hostInfo = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A non-null but empty list is still written, as tag 10 followed by length 0, which a
        // reader turns into an empty list rather than null.
        if (this.dnsSettings != null) {
          output.writeMessage(1, this.dnsSettings);
        }
        // hostInfo is written even when empty, so every serialized instance carries field 2.
        output.writeString(2, this.hostInfo);
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.dnsSettings != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, this.dnsSettings);
        }
        size += CodedOutputByteBufferNano.computeStringSize(2, this.hostInfo);
        return size;
      }

      @Override
      public SeverNetWorkConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            case 10: {
              // Reusing an existing list means a second field-1 record merges into it, and the
              // repeated entries inside it are appended rather than replaced.
              if (this.dnsSettings == null) {
                this.dnsSettings = new DnsHost.List();
              }
              // readMessage pushes a limit equal to the record's length prefix, so the nested
              // mergeFrom stops at tag 0 when it reaches that limit instead of reading into this
              // message's later fields.
              input.readMessage(this.dnsSettings);
              break;
            }
            case 18: {
              this.hostInfo = input.readString();
              break;
            }
          }
        }
      }

      public static SeverNetWorkConfig parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SeverNetWorkConfig(), data);
      }

      public static SeverNetWorkConfig parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new SeverNetWorkConfig().mergeFrom(input);
      }
    }

    /**
     * Holds a single bool under field 1.
     */
    public static final class NetworkAvailableInfo extends
        ExtendableMessageNano<NetworkAvailableInfo> {

      private static volatile NetworkAvailableInfo[] _emptyArray;
      public boolean available;
      public static NetworkAvailableInfo[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new NetworkAvailableInfo[0];
            }
          }
        }
        return _emptyArray;
      }

      public NetworkAvailableInfo() {
        clear();
      }

      public NetworkAvailableInfo clear() {
        available = false;
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Always written: available true serializes to the two bytes 0x08 0x01, and false to 0x08
        // 0x00.
        output.writeBool(1, this.available);
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeBoolSize(1, this.available);
        return size;
      }

      @Override
      public NetworkAvailableInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            case 8: {
              this.available = input.readBool();
              break;
            }
          }
        }
      }

      public static NetworkAvailableInfo parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NetworkAvailableInfo(), data);
      }

      public static NetworkAvailableInfo parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new NetworkAvailableInfo().mergeFrom(input);
      }
    }

    /**
     * Reports a status code and an optional channel string.
     */
    public static final class GetDeviceStatus extends
        ExtendableMessageNano<GetDeviceStatus> {

      private static volatile GetDeviceStatus[] _emptyArray;
      public int status;
      public String channel;
      public static GetDeviceStatus[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new GetDeviceStatus[0];
            }
          }
        }
        return _emptyArray;
      }

      public GetDeviceStatus() {
        clear();
      }

      public GetDeviceStatus clear() {
        // Defaults to 1, not 0, because 0 is not among the accepted values; a message whose status
        // field is missing or out of range reads back as 1.
        status = 1;
        channel = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Written even at the default of 1: tag 8 plus a one-byte varint, two bytes in total.
        output.writeInt32(1, this.status);
        // channel is optional: an empty string adds nothing, and the reader keeps its own default
        // "".
        if (!this.channel.equals("")) {
          output.writeString(2, this.channel);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.status);
        if (!this.channel.equals("")) {
          size += CodedOutputByteBufferNano.computeStringSize(2, this.channel);
        }
        return size;
      }

      @Override
      public GetDeviceStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            case 8: {
              int value = input.readInt32();
              // Only 1 to 5 are stored; any other value is read and then discarded, so status
              // keeps its earlier value, 1 on a fresh instance.
              switch (value) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                  this.status = value;
                  break;
              }
              break;
            }
            case 18: {
              this.channel = input.readString();
              break;
            }
          }
        }
      }

      public static GetDeviceStatus parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetDeviceStatus(), data);
      }

      public static GetDeviceStatus parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new GetDeviceStatus().mergeFrom(input);
      }
    }

    /**
     * Carries one APN string under field 1.
     */
    public static final class UserApnInfo extends
        ExtendableMessageNano<UserApnInfo> {

      private static volatile UserApnInfo[] _emptyArray;
      public String userApn;
      public static UserApnInfo[] emptyArray() {
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new UserApnInfo[0];
            }
          }
        }
        return _emptyArray;
      }

      public UserApnInfo() {
        clear();
      }

      /**
       * Sets userApn to "" so writeTo, which writes it without a check, never receives null.
       */
      public UserApnInfo clear() {
        userApn = "";
        unknownFieldData = null;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Always written: an empty userApn still costs two bytes, a tag and a zero length.
        output.writeString(1, this.userApn);
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeStringSize(1, this.userApn);
        return size;
      }

      /**
       * Reads field 1 as a string and keeps unknown tags; the last occurrence of field 1 wins.
       */
      @Override
      public UserApnInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
            case 10: {
              this.userApn = input.readString();
              break;
            }
          }
        }
      }

      public static UserApnInfo parseFrom(
          byte[] data)
          throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserApnInfo(), data);
      }

      public static UserApnInfo parseFrom(
          CodedInputByteBufferNano input)
          throws IOException {
        return new UserApnInfo().mergeFrom(input);
      }
    }


    /**
     * A new envelope starts with no payload, so getPayloadCase returns 0 and writeTo emits only
     * unknown fields, which are none here.
     */
    public Wwan() {
      clear();
    }

    /**
     * Drops the payload and any stored unknown fields, and marks the cached size as stale with -1.
     */
    public Wwan clear() {
      clearPayload();
      unknownFieldData = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Each hasXxx method is true only for its own case number; at most one of them can be true at
     * any time.
     */
    public boolean hasUserApnInfo() {
      return payloadCase_ == 6;
    }

    /**
     * Returns the held object itself, not a copy, so changes to it show up in the next write; it
     * returns null whenever a different payload, or none, is set.
     */
    public UserApnInfo getUserApnInfo() {
      if (payloadCase_ == 6) {
        return (UserApnInfo) payload_;
      }
      return null;
    }

    /**
     * Null is rejected so that payloadCase_ 6 always comes with a non-null payload_, which writeTo
     * needs in order to cast and write it.
     */
    public Wwan setUserApnInfo(UserApnInfo value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Setting a new payload replaces whatever was held before, whatever its case: calling
      // setDeviceInfo after this drops the UserApnInfo.
      payloadCase_ = 6;
      payload_ = value;
      return this;
    }

    public boolean hasSeverNetworkConfig() {
      return payloadCase_ == 7;
    }

    public SeverNetWorkConfig getSeverNetworkConfig() {
      if (payloadCase_ == 7) {
        return (SeverNetWorkConfig) payload_;
      }
      return null;
    }

    /**
     * Follows the same pattern as the other setters: reject null, then set the case number and the
     * object together so they never disagree.
     */
    public Wwan setSeverNetworkConfig(SeverNetWorkConfig value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase_ = 7;
      payload_ = value;
      return this;
    }

    public boolean hasApnSettings() {
      return payloadCase_ == 3;
    }

    public ApnInfo.List getApnSettings() {
      if (payloadCase_ == 3) {
        return (ApnInfo.List) payload_;
      }
      return null;
    }

    /**
     * The list is stored by reference; later changes to its array show up in the next
     * serialization of this envelope.
     */
    public Wwan setApnSettings(ApnInfo.List value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase_ = 3;
      payload_ = value;
      return this;
    }

    public boolean hasDnsSettings() {
      return payloadCase_ == 5;
    }

    public DnsHost.List getDnsSettings() {
      if (payloadCase_ == 5) {
        return (DnsHost.List) payload_;
      }
      return null;
    }

    public Wwan setDnsSettings(DnsHost.List value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase_ = 5;
      payload_ = value;
      return this;
    }

    public boolean hasNetworkAvailInfo() {
      return payloadCase_ == 2;
    }

    public NetworkAvailableInfo getNetworkAvailInfo() {
      if (payloadCase_ == 2) {
        return (NetworkAvailableInfo) payload_;
      }
      return null;
    }

    /**
     * Example: setNetworkAvailInfo with available true makes the envelope serialize to 0x12 0x02
     * 0x08 0x01, that is tag 18, length 2, then the nested bool field.
     */
    public Wwan setNetworkAvailInfo(NetworkAvailableInfo value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase_ = 2;
      payload_ = value;
      return this;
    }

    public boolean hasGetDeviceStatus() {
      return payloadCase_ == 8;
    }

    public GetDeviceStatus getGetDeviceStatus() {
      if (payloadCase_ == 8) {
        return (GetDeviceStatus) payload_;
      }
      return null;
    }

    /**
     * The getter for this case is named getGetDeviceStatus, following the field name; it returns
     * null unless payloadCase_ is 8.
     */
    public Wwan setGetDeviceStatus(GetDeviceStatus value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase_ = 8;
      payload_ = value;
      return this;
    }

    public boolean hasDeviceNetworkConfig() {
      return payloadCase_ == 4;
    }

    public DeviceNetWorkConfig getDeviceNetworkConfig() {
      if (payloadCase_ == 4) {
        return (DeviceNetWorkConfig) payload_;
      }
      return null;
    }

    public Wwan setDeviceNetworkConfig(DeviceNetWorkConfig value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase_ = 4;
      payload_ = value;
      return this;
    }

    public boolean hasDeviceInfo() {
      return payloadCase_ == 1;
    }

    public DeviceInfo getDeviceInfo() {
      if (payloadCase_ == 1) {
        return (DeviceInfo) payload_;
      }
      return null;
    }

    public Wwan setDeviceInfo(DeviceInfo value) {
      if (value == null) {
        throw new NullPointerException();
      }
      payloadCase_ = 1;
      payload_ = value;
      return this;
    }

    /**
     * Resets both halves of the oneof state together; clear calls it, so a cleared envelope writes
     * no payload.
     */
    public Wwan clearPayload() {
      payloadCase_ = 0;
      payload_ = null;
      return this;
    }

    /**
     * Each check compares against a different number, so at most one branch writes; the cast in
     * that branch holds because the setters and mergeFrom always store the type that matches the
     * case.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // writeMessage puts the tag, then the nested message's size as a varint, then its fields,
      // and that size comes from the nested computeSerializedSize.
      if (payloadCase_ == 1) {
        output.writeMessage(1, (DeviceInfo) payload_);
      }
      if (payloadCase_ == 2) {
        output.writeMessage(2, (NetworkAvailableInfo) payload_);
      }
      if (payloadCase_ == 3) {
        output.writeMessage(3, (ApnInfo.List) payload_);
      }
      if (payloadCase_ == 4) {
        output.writeMessage(4, (DeviceNetWorkConfig) payload_);
      }
      if (payloadCase_ == 5) {
        output.writeMessage(5, (DnsHost.List) payload_);
      }
      if (payloadCase_ == 6) {
        output.writeMessage(6, (UserApnInfo) payload_);
      }
      if (payloadCase_ == 7) {
        output.writeMessage(7, (SeverNetWorkConfig) payload_);
      }
      if (payloadCase_ == 8) {
        output.writeMessage(8, (GetDeviceStatus) payload_);
      }
      // Unknown fields kept by mergeFrom are written after the payload, so the bytes read in can
      // be passed on again.
      super.writeTo(output);
    }

    /**
     * Must mirror writeTo branch for branch; computeMessageSize counts the tag, the length varint
     * and the nested size. For NetworkAvailableInfo with available true that is 1 + 1 + 2 = 4.
     */
    @Override
    protected int computeSerializedSize() {
      // Starts from the size of the stored unknown fields, which super.writeTo emits.
      int size = super.computeSerializedSize();
      if (payloadCase_ == 1) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(1, (DeviceInfo) payload_);
      }
      if (payloadCase_ == 2) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(2, (NetworkAvailableInfo) payload_);
      }
      if (payloadCase_ == 3) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(3, (ApnInfo.List) payload_);
      }
      if (payloadCase_ == 4) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(4, (DeviceNetWorkConfig) payload_);
      }
      if (payloadCase_ == 5) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(5, (DnsHost.List) payload_);
      }
      if (payloadCase_ == 6) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(6, (UserApnInfo) payload_);
      }
      if (payloadCase_ == 7) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(7, (SeverNetWorkConfig) payload_);
      }
      if (payloadCase_ == 8) {
        size += CodedOutputByteBufferNano
            .computeMessageSize(8, (GetDeviceStatus) payload_);
      }
      return size;
    }

    /**
     * Each payload tag is the field number shifted left by three with wire type 2, so fields 1 to
     * 8 arrive as tags 10, 18, 26 and so on up to 66. When several payload fields appear, the last
     * one read wins.
     */
    @Override
    public Wwan mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tags outside 10 to 66 in steps of 8 are kept as unknown fields; an end-group tag stops
          // parsing and returns the envelope as read so far.
          default: {
            if (!storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Merges into an existing DeviceInfo when one is already held, so a second field-1
          // record updates its fields instead of replacing the object.
          case 10: {
            // A payload of a different case is thrown away here and a fresh instance takes its
            // place, keeping payload_ the same type as the case set below.
            if (payloadCase_ != 1) {
              payload_ = new DeviceInfo();
            }
            input.readMessage((DeviceInfo) payload_);
            // The case number is set only after the nested read has returned, and on every branch
            // it matches the type just stored in payload_.
            payloadCase_ = 1;
            break;
          }
          case 18: {
            if (payloadCase_ != 2) {
              payload_ = new NetworkAvailableInfo();
            }
            input.readMessage((NetworkAvailableInfo) payload_);
            payloadCase_ = 2;
            break;
          }
          // An APN list arriving twice is merged into the same List instance, so its entries from
          // both records are appended together.
          case 26: {
            if (payloadCase_ != 3) {
              payload_ = new ApnInfo.List();
            }
            input.readMessage((ApnInfo.List) payload_);
            payloadCase_ = 3;
            break;
          }
          case 34: {
            if (payloadCase_ != 4) {
              payload_ = new DeviceNetWorkConfig();
            }
            input.readMessage((DeviceNetWorkConfig) payload_);
            payloadCase_ = 4;
            break;
          }
          // As with the APN list, a repeated DNS settings record appends its hosts to the list
          // already held.
          case 42: {
            if (payloadCase_ != 5) {
              payload_ = new DnsHost.List();
            }
            input.readMessage((DnsHost.List) payload_);
            payloadCase_ = 5;
            break;
          }
          case 50: {
            if (payloadCase_ != 6) {
              payload_ = new UserApnInfo();
            }
            input.readMessage((UserApnInfo) payload_);
            payloadCase_ = 6;
            break;
          }
          case 58: {
            if (payloadCase_ != 7) {
              payload_ = new SeverNetWorkConfig();
            }
            input.readMessage((SeverNetWorkConfig) payload_);
            payloadCase_ = 7;
            break;
          }
          // A new GetDeviceStatus starts with status 1, so a record that omits the status or sends
          // a value outside 1 to 5 leaves it at 1.
          case 66: {
            if (payloadCase_ != 8) {
              payload_ = new GetDeviceStatus();
            }
            input.readMessage((GetDeviceStatus) payload_);
            payloadCase_ = 8;
            break;
          }
        }
      }
    }

    /**
     * Parses a complete envelope; failures, including input that ends in the middle of a field,
     * surface as InvalidProtocolBufferNanoException.
     */
    public static Wwan parseFrom(
        byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new Wwan(), data);
    }

    /**
     * Reads until the end of the stream or its current limit and passes read errors on as
     * IOException; no payload is set if no payload tag is read.
     */
    public static Wwan parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new Wwan().mergeFrom(input);
    }
  }

}
