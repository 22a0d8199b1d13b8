/*
 * Turns strings into compact, hashable ids. create encodes the text as UTF-8 and picks a form by
 * byte length: up to 4, 12 or 20 bytes are packed into int words, and longer text, or any text
 * with a zero char, is kept as an exact byte array. Packed forms rebuild their string by dropping
 * trailing zero bytes, which is why zero chars must avoid them. Equality and hashing work on words
 * or bytes, compareTo on decoded strings, and fastCompareTo first by form, then by words or bytes.
 */
package com.welrania.utils.data;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;

/**
 * Represents a unique string id. Performance optimization for special use in
 * collections (e.g. no intermediate string representation). Short ids are
 * packed into int fields, longer ones are stored as UTF-8 bytes.
 */
public abstract class Id implements Comparable<Id> {
    /**
     * Shared by create for encoding and by every toString for decoding; the name "UTF8" resolves
     * to the UTF-8 charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF8");

    /**
     * Goes through the decimal string, so 12345 becomes the five-byte text "12345" and therefore a
     * PackedId12.
     */
    public static Id create(long id) {
        return create(Long.toString(id));
    }

    public static Id create(String id) {
        // Checked before encoding because a zero char becomes a zero byte, which the packed forms
        // cannot tell apart from their zero padding.
        boolean idContainsZeroChar = id.indexOf(0) != -1;
        CharsetEncoder enc = UTF8.newEncoder();
        CharBuffer cbuf = CharBuffer.wrap(id);
        byte[] byteArray;
        int length;
        try {
            // A new encoder reports malformed input, so for example an unpaired surrogate ends up
            // in the catch and is rethrown unchecked. The backing array may be longer than the
            // encoded bytes; limit marks where they end.
            ByteBuffer bbuf = enc.encode(cbuf);
            byteArray = bbuf.array();
            length = bbuf.limit();
        } catch (CharacterCodingException e) {
            throw new RuntimeException("bad Id", e);
        }
        // Ids with a zero char always take the byte-array form, trimmed to the encoded length,
        // whatever that length is.
        if (idContainsZeroChar) {
            return new Id20Plus(Arrays.copyOf(byteArray, length), id.hashCode());
        }
        // Each threshold picks the smallest packed form that holds all encoded bytes; the
        // constructors fill the missing bytes with zero.
        if (length <= 4) {
            return new PackedId4(byteArray);
        }
        if (length <= 12) {
            return new PackedId12(byteArray);
        }
        if (length <= 20) {
            return new PackedId20(byteArray);
        }
        // The encoder's array is reused when it already has the exact size; otherwise it is copied
        // down to length so that equals and toString see no extra bytes.
        if (length == byteArray.length) {
            return new Id20Plus(byteArray, id.hashCode());
        }
        byte[] exactSize = new byte[length];
        System.arraycopy(byteArray, 0, exactSize, 0, length);
        return new Id20Plus(exactSize, id.hashCode());
    }

    /**
     * Null-safe: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equal(Id id1, Id id2) {
        if (id1 == id2) {
            return true;
        }
        if (id1 == null) {
            return false;
        }
        return id1.equals(id2);
    }

    /**
     * Compares two instances lexicographically.
     * @param o the object to be compared
     * @return a negative integer, zero, or a positive integer as this object is
     *         lexically less than, equal to, or greater than the specified
     *         object
     */
    @Override
    public int compareTo(Id o) {
        // Decodes both ids, so this is String order over UTF-16 chars, not the word and byte order
        // used by fastCompareTo.
        return toString().compareTo(o.toString());
    }
    
    /**
     * Compares this to another instance using an basic optimization implementation.
     * Instances of different internal representations are ordered by their
     * representation; instances of the same representation are compared by
     * their packed words or bytes.
     * 
     * @param o other instance to compare to
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object
     */
    public int fastCompareTo(Id o) {
        // Order across forms is PackedId4, PackedId12, PackedId20, then Id20Plus, so a short id
        // with a zero char sorts after every packed id. Words are compared as signed ints, so a
        // leading byte of 0x80 or more sorts before a leading byte below it.
        if (this instanceof PackedId4) {
            if (o instanceof PackedId4) {
                return Long.compare(((PackedId4)this).word1, ((PackedId4)o).word1);
            }
            return -1;
        }
        if (this instanceof PackedId12) {
            if (o instanceof PackedId4) {
                return 1;
            }
            PackedId12 first = (PackedId12)this;
            if (o instanceof PackedId12) {
                PackedId12 second = (PackedId12)o;
                // Words are compared first to last, and the first unequal pair decides.
                int comp = Long.compare(first.word1, second.word1);
                if (comp == 0) {
                    comp = Long.compare(first.word2, second.word2);
                }
                if (comp == 0) {
                    comp = Long.compare(first.word3, second.word3);
                }
                return comp;
            }
            return -1;
        }
        if (this instanceof PackedId20) {
            if (o instanceof PackedId4 || o instanceof PackedId12) {
                return 1;
            }
            PackedId20 first = (PackedId20)this;
            if (o instanceof PackedId20) {
                PackedId20 second = (PackedId20)o;
                int comp = Long.compare(first.word1, second.word1);
                if (comp == 0) {
                    comp = Long.compare(first.word2, second.word2);
                }
                if (comp == 0) {
                    comp = Long.compare(first.word3, second.word3);
                }
                if (comp == 0) {
                    comp = Long.compare(first.word4, second.word4);
                }
                if (comp == 0) {
                    comp = Long.compare(first.word5, second.word5);
                }
                return comp;
            }
            return -1;
        }
        if (this instanceof Id20Plus) {
            if (o instanceof PackedId4 || o instanceof PackedId12 || o instanceof PackedId20) {
                return 1;
            }
            Id20Plus first = (Id20Plus)this;
            if (o instanceof Id20Plus) {
                Id20Plus second = (Id20Plus)o;
                int len1 = first.id.length;
                int len2 = second.id.length;
                int min = Math.min(len1, len2);
                // Bytes are compared as signed values. When the common prefix is equal, the
                // shorter array sorts first, e.g. a 21-byte id before a 22-byte id that starts
                // with the same bytes.
                for(int i = 0; i < min; i++) {
                    byte b1 = first.id[i];
                    byte b2 = second.id[i];
                    if (b1 < b2) {
                        return -1;
                    } else if (b1 > b2) {
                        return 1;
                    }
                }
                if (len1 < len2) {
                    return -1;
                } else if (len1 > len2) {
                    return 1;
                }
                return 0;
            }
            return -1;
        }
        // Reached only by a subclass that is none of the four forms; such ids fall back to string
        // order.
        return compareTo(o);
    }

    /**
     * Shared base of the packed forms: each one supplies its words as a big-endian buffer and
     * inherits toString from here.
     */
    private static abstract class PackedIdBase extends Id {
        
        /**
         * Returns 0 past the end of the array, which pads ids that are shorter than the form's
         * width.
         */
        protected int get(byte[] bytes, int index) {
            return index < bytes.length ? bytes[index] : 0;
        }
        
        protected abstract ByteBuffer toByteBuffer();

        /**
         * Trailing zero bytes are padding and are cut off; an all-zero buffer is the empty id.
         */
        protected String toString(ByteBuffer bbuf) {
            // Uses array() because every toByteBuffer allocates a heap buffer of exactly 4, 12 or
            // 20 bytes. For "abc" the buffer is 61 62 63 00, the loop stops at index 2, and three
            // bytes are decoded.
            byte[] bytes = bbuf.array();
            int last = bytes.length - 1;
            while (last >= 0 && bytes[last] == 0){
                last--;
            }
            return new String(bytes, 0, last + 1, UTF8);
        }
        
        @Override
        public String toString() {
            return toString(toByteBuffer());
        }

    }

    private static class PackedId4 extends PackedIdBase {
        private final int word1;
        
        PackedId4(byte[] bytes) {
            // Packs big-endian, with the first byte in the top eight bits. Each byte is masked
            // because Java sign-extends it when shifting. For "abc" the word is 0x61626300.
            word1 = (get(bytes, 0) << 24) & 0xFF000000 
                | (get(bytes, 1) << 16) & 0xFF0000
                | (get(bytes, 2) <<  8) & 0xFF00
                | get(bytes, 3) & 0xFF;
        }

        @Override
        protected ByteBuffer toByteBuffer() {
            ByteBuffer bbuf = ByteBuffer.allocate(4);
            bbuf.putInt(word1);
            return bbuf;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof PackedId4) {
                PackedId4 o = (PackedId4)obj;
                // Comparing words alone is exact, because padding is always zero and zero chars
                // never reach a packed form.
                return this.word1 == o.word1;
            }
            // A String argument is matched by its decoded text, so an id equals the string it was
            // made from.
            if (obj instanceof String) {
                return this.toString().equals(obj);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.word1;
        }
    }

    private static class PackedId12 extends PackedIdBase {
        private final int word1;
        private final int word2;
        private final int word3;
        
        PackedId12(byte[] bytes) {
            // Indexes 0 to 3 are read without get because create only builds this form from at
            // least five encoded bytes.
            word1 = (bytes[0] << 24) & 0xFF000000 
                | (bytes[1] << 16) & 0xFF0000
                | (bytes[2] <<  8) & 0xFF00
                | bytes[3] & 0xFF;
            word2 = (get(bytes, 4) << 24) & 0xFF000000 
                | (get(bytes, 5) << 16) & 0xFF0000
                | (get(bytes, 6) << 8) & 0xFF00
                | get(bytes, 7) & 0xFF;
            word3 = (get(bytes, 8) << 24) & 0xFF000000 
                | (get(bytes, 9) << 16) & 0xFF0000
                | (get(bytes, 10) << 8) & 0xFF00
                | get(bytes, 11) & 0xFF;
        }

        @Override
        protected ByteBuffer toByteBuffer() {
            ByteBuffer bbuf = ByteBuffer.allocate(12);
            bbuf.putInt(word1);
            bbuf.putInt(word2);
            bbuf.putInt(word3);
            return bbuf;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof PackedId12) {
                PackedId12 o = (PackedId12)obj;
                return this.word1 == o.word1 && this.word2 == o.word2 
                    && this.word3 == o.word3;
            }
            if (obj instanceof String) {
                return this.toString().equals(obj);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = this.word1;
            // Folds the words together with multiplier 31, first word weighted most.
            result = 31 * result + this.word2;
            result = 31 * result + this.word3;
            return result;
        }
    }

    private static class PackedId20 extends PackedIdBase {
        private final int word1;
        private final int word2;
        private final int word3;
        private final int word4;
        private final int word5;
        
        PackedId20(byte[] bytes) {
            // Indexes 0 to 11 are read directly, since create only builds this form from at least
            // thirteen bytes.
            word1 = (bytes[0] << 24) & 0xFF000000 
                | (bytes[1] << 16) & 0xFF0000
                | (bytes[2] << 8) & 0xFF00
                | bytes[3] & 0xFF;
            word2 = (bytes[4] << 24) & 0xFF000000 
                | (bytes[5] << 16) & 0xFF0000
                | (bytes[6] << 8) & 0xFF00
                | bytes[7] & 0xFF;
            word3 = (bytes[8] << 24) & 0xFF000000 
                | (bytes[9] << 16) & 0xFF0000
                | (bytes[10] << 8) & 0xFF00
                | bytes[11] & 0xFF;
            word4 = (get(bytes, 12) << 24) & 0xFF000000 
                | (get(bytes, 13) << 16) & 0xFF0000
                | (get(bytes, 14) << 8) & 0xFF00
                | get(bytes, 15) & 0xFF;
            word5 = (get(bytes, 16) << 24) & 0xFF000000 
                | (get(bytes, 17) << 16) & 0xFF0000
                | (get(bytes, 18) << 8) & 0xFF00
                | get(bytes, 19) & 0xFF;
        }
        
        @Override
        protected ByteBuffer toByteBuffer() {
            ByteBuffer bbuf = ByteBuffer.allocate(20);
            bbuf.putInt(word1);
            bbuf.putInt(word2);
            bbuf.putInt(word3);
            bbuf.putInt(word4);
            bbuf.putInt(word5);
            return bbuf;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof PackedId20) {
                PackedId20 o = (PackedId20)obj;
                return this.word1 == o.word1 && this.word2 == o.word2 
                    && this.word3 == o.word3 && this.word4 == o.word4 
                    && this.word5 == o.word5;
            }
            if (obj instanceof String) {
                return this.toString().equals(obj);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = this.word1;
            result = 31 * result + this.word2;
            result = 31 * result + this.word3;
            result = 31 * result + this.word4;
            result = 31 * result + this.word5;
            return result;
        }
    }

    /**
     * Holds the exact encoded bytes of long ids and of any id with a zero char, together with a
     * hash code that create computes once from the source String.
     */
    private static class Id20Plus extends Id {
        private final byte[] id;
        private final int hashCode;

        Id20Plus(byte[] bytes, int hashCode) {
            this.id = bytes;
            this.hashCode = hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Id20Plus) {
                // Compares content; the stored hash stays consistent, since equal bytes come from
                // equal source strings.
                return Arrays.equals(this.id, ((Id20Plus)obj).id);
            }
            if (obj instanceof String) {
                return this.toString().equals(obj);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.hashCode;
        }
        
        @Override
        public String toString() {
            // Decodes every byte, zero bytes included, so ids with zero chars come back unchanged.
            return new String(id, UTF8);
        }
    }
}
