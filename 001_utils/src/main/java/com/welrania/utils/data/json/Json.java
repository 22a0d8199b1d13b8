/*
 * Offers static helpers around one shared Jackson ObjectMapper: creating empty object and array
 * nodes, writing nodes or any value as compact or pretty JSON text, parsing text into a tree or
 * into a given class, and building arrays or objects with chained calls. Checked Jackson
 * exceptions are turned into UncheckedIOException. ObjectBuilder and ArrayBuilder each wrap one
 * node that they fill and hand out through get(), while buildStringArray and buildJsonArray map a
 * collection element by element through a mapper the caller supplies.
 */
package com.welrania.utils.data.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * A proxy for an {@link ObjectMapper}. A single shared ObjectMapper is used
 * for serializing and deserializing objects independent from each other.
 */
public final class Json {

    private Json() {
        // Do not instantiate this static method holder
    }

    /**
     * One mapper serves every method and both builders; Jackson's ObjectMapper can be shared
     * across threads for reading and writing once configured, and it is never reconfigured here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    //==================================================
    // Constructors
    //--------------------------------------------------
    public static ObjectNode object() {
        return MAPPER.createObjectNode();
    }

    public static ArrayNode array() {
        return MAPPER.createArrayNode();
    }

    //==================================================
    // Serialization
    //--------------------------------------------------
    public static String asString(JsonNode node) {
        // Jackson's checked JsonProcessingException is rethrown as UncheckedIOException so callers
        // need no throws clause; every serializing and parsing method here does the same.
        try {
            return MAPPER.writeValueAsString(node);

        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String asString(JsonNode node, boolean prettyPrint) {
        try {
            if (prettyPrint) {
                // The default pretty printer spreads nested content over indented lines; with
                // false the call goes to the compact one-argument form.
                return MAPPER.writer().withDefaultPrettyPrinter().writeValueAsString(node);
            } else {
                return asString(node);
            }

        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Accepts any value Jackson can serialize, such as beans, maps or collections, not just
     * JsonNode trees.
     */
    public static <T> String asString(T value, boolean prettyPrint) {
        try {
            if (prettyPrint) {
                return MAPPER.writer().withDefaultPrettyPrinter().writeValueAsString(value);

            } else {
                return MAPPER.writeValueAsString(value);
            }

        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    //==================================================
    // Deserialization
    //--------------------------------------------------
    public static JsonNode parse(String input) {
        try {
            // Returns the tree for any valid JSON text; malformed input surfaces as
            // UncheckedIOException.
            return MAPPER.reader().readTree(input);

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T parse(String input, Class<T> valueClass) {
        try {
            // Binds the text directly to valueClass through Jackson's default data binding.
            return MAPPER.readValue(input, valueClass);

        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    //==================================================
    // Fluid Builder API
    //--------------------------------------------------
    public static ObjectBuilder buildObject() {
        return new ObjectBuilder();
    }

    public static ArrayBuilder buildArray() {
        return new ArrayBuilder();
    }

    /**
     * Turns each element into text for buildStringArray; a lambda can be passed.
     */
    public interface StringMapper<T> {
        String map(T value);
    }

    public interface JsonMapper<T> {
        JsonNode map(T value);
    }

    public static <T> ArrayNode buildStringArray(Collection<T> list,
                                                 StringMapper<T> mapper) {

        // Elements are mapped and appended in the collection's iteration order, so a List keeps
        // its order; an empty collection gives an empty array.
        ArrayNode a = MAPPER.createArrayNode();

        for (T o : list) {
            a.add(mapper.map(o));
        }

        return a;
    }

    public static <T> ArrayNode buildJsonArray(Collection<T> list,
                                               JsonMapper<T> mapper) {

        ArrayNode a = MAPPER.createArrayNode();

        for (T o : list) {
            a.add(mapper.map(o));
        }

        return a;
    }

    //==================================================
    // Inner Class ObjectBuilder
    //--------------------------------------------------
    public static class ObjectBuilder {

        /**
         * Each builder owns one node; get() returns that node itself, so later with calls still
         * change a node already handed out.
         */
        private final ObjectNode node = MAPPER.createObjectNode();

        public ObjectNode get() {
            return node;
        }

        public ObjectBuilder with(String fieldName, String value) {
            // Putting a field name that already exists replaces its value, as ObjectNode.put does.
            this.node.put(fieldName, value);
            return this;
        }

        public ObjectBuilder with(String fieldName, int value) {
            this.node.put(fieldName, value);
            return this;
        }

        public ObjectBuilder with(String fieldName, long value) {
            this.node.put(fieldName, value);
            return this;
        }

        public ObjectBuilder with(String fieldName, double value) {
            this.node.put(fieldName, value);
            return this;
        }

        public ObjectBuilder with(String fieldName, float value) {
            this.node.put(fieldName, value);
            return this;
        }

        public ObjectBuilder with(String fieldName, boolean value) {
            this.node.put(fieldName, value);
            return this;
        }

        public ObjectBuilder with(String fieldName, JsonNode node) {
            this.node.set(fieldName, node);
            return this;
        }

        public ObjectBuilder with(String fieldName, OffsetDateTime timestamp) {

            /* The time stamp is stored as its string representation rather
             * than as a serialized Java object.
             */
            String timestampAsString = (timestamp != null) ? timestamp.toString() : null;
            // A null timestamp becomes a JSON null field.
            this.node.put(fieldName, timestampAsString);

            return this;
        }
    }

    //==================================================
    // Inner Class ArrayBuilder
    //--------------------------------------------------
    public static class ArrayBuilder {

        /**
         * As in ObjectBuilder, get() returns this array itself, so later add calls change an array
         * already handed out.
         */
        private final ArrayNode array = MAPPER.createArrayNode();

        public ArrayNode get() {
            return array;
        }

        public ArrayBuilder add(JsonNode node) {
            this.array.add(node);
            return this;
        }

        public ArrayBuilder add(String text) {
            this.array.add(text);
            return this;
        }

        public ArrayBuilder add(int value) {
            this.array.add(value);
            return this;
        }

        public ArrayBuilder add(long value) {
            this.array.add(value);
            return this;
        }

        public ArrayBuilder add(double value) {
            this.array.add(value);
            return this;
        }
    }

    public static void forEachField(JsonNode node, BiConsumer<String, JsonNode> consumer) {
        // Calls the consumer for each field name and value in the node's own order; for nodes that
        // are not objects, Jackson's fields() yields nothing and the consumer is never called.
        Iterator<Map.Entry<String, JsonNode>> iter = node.fields();
        while (iter.hasNext()) {
            Map.Entry<String, JsonNode> e = iter.next();
            consumer.accept(e.getKey(), e.getValue());
        }
    }
}
