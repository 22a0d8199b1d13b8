package com.welrania.utils.data;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;

/**
 * Ids are stored in one of four compact forms picked by UTF-8 length. Comparisons between
 * different forms are defined in each subclass.
 */
public abstract class TId<T> implements Comparable<TId<T>> {

  private static final Charset UTF8 = Charset.forName("UTF8");

  /**
   * @param id ID in form of a String
   * @return TId representation of the ID
   */
  public static <T> TId<T> create(String id) {
    // Packed forms pad with zero bytes and strip trailing zeros on toString, so an embedded zero
    // char would be lost there.
    boolean containsZeroChar = id.indexOf((char) 0) != -1; // ids containing zero chars always use the byte array impl
    CharsetEncoder enc = UTF8.newEncoder();
    CharBuffer charBuffer = CharBuffer.wrap(id);
    byte[] byteArray;
    int length;
    try {
      // The encoder's backing array may be longer than the encoded data; only the first limit()
      // bytes are the id.
      ByteBuffer byteBuffer = enc.encode(charBuffer);
      byteArray = byteBuffer.array();
      length = byteBuffer.limit();
    } catch (CharacterCodingException e) {
      throw new RuntimeException("bad Id", e);
    }
    if (containsZeroChar) {
      // Stores the original String's hashCode so that hashing never needs to decode the bytes.
      return new Id20Plus<T>(Arrays.copyOf(byteArray, length), id.hashCode());
    }
    if (length <= 4) {
      return new PackedId4<T>(byteArray);
    }
    // With length above 4, the array has at least 5 bytes, so PackedId12 can read bytes 0 to 3
    // directly.
    if (length <= 12) {
      return new PackedId12<T>(byteArray);
    }
    // With length above 12, PackedId20 can read bytes 0 to 11 directly.
    if (length <= 20) {
      return new PackedId20<T>(byteArray);
    }
    // If the backing array already has the exact size, it is kept without copying.
    if (length == byteArray.length) {
      return new Id20Plus<T>(byteArray, id.hashCode());
    }
    // get rid of array "padding"
    byte[] exactSize = new byte[length];
    System.arraycopy(byteArray, 0, exactSize, 0, length);
    return new Id20Plus<T>(exactSize, id.hashCode());
  }

  /**
   * Internal base implementation for ids that range from 1-20 bytes in length.
   *
   * @param <T>
   */
  private static abstract class PackedIdBase<T> extends TId<T> {

    /*
     * Get the i-th byte as int. Reads past the end are interpreted as 0.
     */
    protected int get(byte[] bytes, int index) {
      // Returns the signed byte value, so callers mask after shifting to drop sign extension.
      return (index < bytes.length) ? bytes[index] : 0;
    }

    /*
     * Convert back to ByteBuffer.
     */
    protected abstract ByteBuffer toByteBuffer();

    protected String toString(ByteBuffer bbuf) {
      byte[] bytes = bbuf.array();
      // truncate at the zero padding
      int last = bytes.length - 1;
      // Drops the zero padding; an all-zero buffer is the empty id.
      while (last >= 0 && bytes[last] == (byte) 0) {
        --last;
      }
      return new String(bytes, 0, last + 1, UTF8);
    }

    @Override
    public int compareTo(TId<T> o) {
      // TODO: optimize away .toString() by implementing native compareTo (probably).
      return this.toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
      return toString(toByteBuffer());
    }
  }


  /**
   * Single int to represent up to four bytes.
   *
   * @param <T>
   */
  private static class PackedId4<T> extends PackedIdBase<T> {

    private final int part1;

    public PackedId4(byte[] bytes) {
      // Big-endian packing, with the first byte in the high bits. For example, "ab" gives
      // 0x61620000, and missing bytes read as 0.
      part1 = get(bytes, 3) & 0x000000ff
              | get(bytes, 2) << 8 & 0x0000ff00
              | get(bytes, 1) << 16 & 0x00ff0000
              | get(bytes, 0) << 24 & 0xff000000;
    }

    @Override
    protected ByteBuffer toByteBuffer() {
      ByteBuffer bbuf = ByteBuffer.allocate(4); // TODO: possible performance optimization: allocate only one time for the Id.
      bbuf.putInt(part1);
      return bbuf;
    }

    /**
     * Also matches a String whose decoded text is equal.
     */
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (obj instanceof PackedId4) {
        PackedId4 o = (PackedId4) obj;
        return part1 == o.part1;
      } else if (obj instanceof String) {
        return this.toString().equals(obj);
      } else {
        return false;
      }
    }

    /**
     * Uses the packed int, which differs from the String's hashCode.
     */
    public int hashCode() {
      return part1;
    }

    @Override
    public int compareTo(TId<T> o) {
      // standard case: both are 4 byte TId's
      if (o instanceof PackedId4) {
        PackedId4<T> oo = (PackedId4<T>) o;
        // Equal words mean equal ids, because both sides are zero-padded to 4 bytes.
        return Integer.compareUnsigned(this.part1, oo.part1);
      }
      // anything else, we want everything else to be considered "greater"
      else if (o instanceof PackedId12) {
        PackedId12<T> oo = (PackedId12<T>) o;
        // Only the first word is shared. If it matches, this shorter id sorts first.
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          return -1;
        }
        return diff;
      } else if (o instanceof PackedId20) {
        PackedId20<T> oo = (PackedId20<T>) o;
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          return -1;
        }
        return diff;
      } else {
        // TODO: optimize away .toString() by implementing native compareTo (probably).
        return this.toString().compareTo(o.toString());
      }
    }
  }


  /**
   * 3 ints to represent up to 12 bytes.
   *
   * @param <T>
   */
  private static class PackedId12<T> extends PackedIdBase<T> {

    private final int part1;
    private final int part2;
    private final int part3;

    public PackedId12(byte[] bytes) {
      part1 = bytes[3] & 0x000000ff
              | bytes[2] << 8 & 0x0000ff00
              | bytes[1] << 16 & 0x00ff0000
              | bytes[0] << 24 & 0xff000000;
      part2 = get(bytes, 7) & 0x000000ff
              | get(bytes, 6) << 8 & 0x0000ff00
              | get(bytes, 5) << 16 & 0x00ff0000
              | get(bytes, 4) << 24 & 0xff000000;
      part3 = get(bytes, 11) & 0x000000ff
              | get(bytes, 10) << 8 & 0x0000ff00
              | get(bytes, 9) << 16 & 0x00ff0000
              | get(bytes, 8) << 24 & 0xff000000;
    }

    @Override
    protected ByteBuffer toByteBuffer() {
      ByteBuffer bbuf = ByteBuffer.allocate(12); // TODO: possible performance optimization: allocate only one time for the Id.
      bbuf.putInt(part1);
      bbuf.putInt(part2);
      bbuf.putInt(part3);
      return bbuf;
    }

    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (obj instanceof PackedId12) {
        PackedId12 o = (PackedId12) obj;
        return part1 == o.part1 && part2 == o.part2 && part3 == o.part3;
      } else if (obj instanceof String) {
        return this.toString().equals(obj);
      } else {
        return false;
      }
    }

    /**
     * Same 31-multiplier scheme as List.hashCode, applied over the three packed words.
     */
    public int hashCode() {
      int result = part1;
      result = 31 * result + part2;
      result = 31 * result + part3;
      return result;
    }

    @Override
    public int compareTo(TId<T> o) {
      // standard case: both are 12 byte TId's
      if (o instanceof PackedId12) {
        PackedId12<T> oo = (PackedId12<T>) o;
        // Compares the packed words in order, which is the order of the bytes they hold.
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part2, oo.part2);
        }
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part3, oo.part3);
        }
        return diff;
      }
      // shorter ids are "smaller", longer ids are "greater"
      else if (o instanceof PackedId4) {
        PackedId4<T> oo = (PackedId4<T>) o;
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          // Same first word as a 4-byte id: this longer id sorts after it.
          return 1;
        }
        return diff;
      } else if (o instanceof PackedId20) {
        PackedId20<T> oo = (PackedId20<T>) o;
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part2, oo.part2);
        }
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part3, oo.part3);
        }
        if (diff == 0) {
          // The first three words match a 20-byte id, so this shorter one sorts first.
          return -1;
        }
        return diff;
      } else {
        // TODO: optimize away .toString() by implementing native compareTo (probably).
        return this.toString().compareTo(o.toString());
      }
    }
  }


  /**
   * 5 ints to represent up to 20 bytes.
   *
   * @param <T>
   */
  private static class PackedId20<T> extends PackedIdBase<T> {

    private final int part1;
    private final int part2;
    private final int part3;
    private final int part4;
    private final int part5;

    public PackedId20(byte[] bytes) {
      part1 = bytes[3] & 0x000000ff
              | bytes[2] << 8 & 0x0000ff00
              | bytes[1] << 16 & 0x00ff0000
              | bytes[0] << 24 & 0xff000000;
      part2 = bytes[7] & 0x000000ff
              | bytes[6] << 8 & 0x0000ff00
              | bytes[5] << 16 & 0x00ff0000
              | bytes[4] << 24 & 0xff000000;
      part3 = bytes[11] & 0x000000ff
              | bytes[10] << 8 & 0x0000ff00
              | bytes[9] << 16 & 0x00ff0000
              | bytes[8] << 24 & 0xff000000;
      part4 = get(bytes, 15) & 0x000000ff
              | get(bytes, 14) << 8 & 0x0000ff00
              | get(bytes, 13) << 16 & 0x00ff0000
              | get(bytes, 12) << 24 & 0xff000000;
      part5 = get(bytes, 19) & 0x000000ff
              | get(bytes, 18) << 8 & 0x0000ff00
              | get(bytes, 17) << 16 & 0x00ff0000
              | get(bytes, 16) << 24 & 0xff000000;
    }

    @Override
    protected ByteBuffer toByteBuffer() {
      ByteBuffer bbuf = ByteBuffer.allocate(20); // TODO: possible performance optimization: allocate only one time for the Id.
      bbuf.putInt(part1);
      bbuf.putInt(part2);
      bbuf.putInt(part3);
      bbuf.putInt(part4);
      bbuf.putInt(part5);
      return bbuf;
    }

    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (obj instanceof PackedId20) {
        PackedId20 o = (PackedId20) obj;
        return part1 == o.part1 && part2 == o.part2 && part3 == o.part3 && part4 == o.part4 && part5 == o.part5;
      } else if (obj instanceof String) {
        return this.toString().equals(obj);
      } else {
        return false;
      }
    }

    public int hashCode() {
      int result = part1;
      result = 31 * result + part2;
      result = 31 * result + part3;
      result = 31 * result + part4;
      result = 31 * result + part5;
      return result;
    }

    @Override
    public int compareTo(TId<T> o) {
      // standard case: both are 20 byte TId's
      if (o instanceof PackedId20) {
        PackedId20<T> oo = (PackedId20<T>) o;
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part2, oo.part2);
        }
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part3, oo.part3);
        }
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part4, oo.part4);
        }
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part5, oo.part5);
        }
        return diff; // TODO: is this correct?? what about example ID's "abcde" versus "abcdef"? the zero padding "fixes" it, but do a sanity check...
      }
      // only comes here when the other thing is not an 5-part TId. Shorter packed ids are "smaller":
      else if (o instanceof PackedId12){
        PackedId12<T> oo = (PackedId12<T>) o;
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part2, oo.part2);
        }
        if (diff == 0) {
          diff = Integer.compareUnsigned(this.part3, oo.part3);
        }
        if (diff == 0) {
          // The first three words match a 12-byte id, so this longer one sorts after it.
          return 1;
        }
        return diff;
      } else if (o instanceof PackedId4){
        PackedId4<T> oo = (PackedId4<T>) o;
        int diff = Integer.compareUnsigned(this.part1, oo.part1);
        if (diff == 0) {
          // Same first word as a 4-byte id: this longer id sorts after it.
          return 1;
        }
        return diff;
      } else {
        // TODO: optimize away .toString() by implementing native compareTo (probably).
        return this.toString().compareTo(o.toString());
      }
    }
  }


  /**
   * To represent longer-than-20 byte ID's, or IDs with zero bytes, we just use a byte array.
   *
   * @param <T>
   */
  private static class Id20Plus<T> extends TId<T> {

    private final byte[] id;
    private final int hashCode;

    public Id20Plus(byte[] bytes, int hashCode) {
      this.id = bytes;
      this.hashCode = hashCode;
    }

    @Override
    public int compareTo(TId<T> o) {
      if (this == o) {
        return 0;
      } else if (o instanceof Id20Plus) {
        Id20Plus<T> oo = (Id20Plus<T>) o;
        int min = id.length;
        if (oo.id.length < min) {
          min = oo.id.length;
        }
        for (int i = 0; i < min; ++i) {
          byte byteA = id[i];
          byte byteB = oo.id[i];
          // Bytes compare as unsigned values, so bytes of 0x80 and up, used by multi-byte UTF-8
          // sequences, sort after ASCII bytes, as their chars do in String order.
          if ((byteA & 0xff) < (byteB & 0xff)) {
            return -1;
          }
          if ((byteA & 0xff) > (byteB & 0xff)) {
            return 1;
          }
        }
        // If one id is a prefix of the other, the shorter id sorts first.
        if (id.length < oo.id.length) {
          return -1;
        }
        if (id.length > oo.id.length) {
          return 1;
        }
        return 0;
      } else {
        // TODO: optimize away .toString() by implementing native compareTo (probably).
        return this.toString().compareTo(o.toString());
      }
    }

    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (obj instanceof Id20Plus) {
        // Compares contents, so separately created ids with the same text are equal.
        return Arrays.equals(id, ((Id20Plus) obj).id);
      } else if (obj instanceof String) {
        return this.toString().equals(obj);
      } else {
        return false;
      }
    }

    public int hashCode() {
      return hashCode;
    }

    @Override
    public String toString() {
      return new String(id, UTF8);
    }
  }
}
