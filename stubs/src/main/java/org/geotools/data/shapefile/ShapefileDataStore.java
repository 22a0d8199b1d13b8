/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.geotools.data.FileDataStore;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

/**
 * Reads and writes a shapefile: geometries in .shp with the index in .shx, attributes in .dbf.
 * Points, lines (shape type 3, read back as MultiLineString) and polygons (type 5, outer rings
 * clockwise, holes counter-clockwise, read back as MultiPolygon). Files are opened per call, so
 * dispose() has nothing to release. Adding features rewrites the files with the old and the new.
 */
public class ShapefileDataStore implements FileDataStore {

	private static final int NULL_SHAPE = 0;
	private static final int POINT = 1;
	private static final int POLYLINE = 3;
	private static final int POLYGON = 5;

	private final File shpFile;
	private final File shxFile;
	private final File dbfFile;
	private final GeometryFactory factory = new GeometryFactory();
	private Charset charset = StandardCharsets.ISO_8859_1;
	private SimpleFeatureType schema;

	public ShapefileDataStore(URL url) {
		try {
			this.shpFile = new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(url.toString(), e);
		}
		String base = this.shpFile.getPath().substring(0, this.shpFile.getPath().length() - 4);
		this.shxFile = new File(base + ".shx");
		this.dbfFile = new File(base + ".dbf");
	}

	/**
	 * The charset of the .dbf text, ISO-8859-1 unless set.
	 */
	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	/**
	 * Writes empty files for the given type.
	 */
	public void createSchema(SimpleFeatureType type) throws IOException {
		this.schema = type;
		write(new ArrayList<>());
	}

	@Override
	public SimpleFeatureStore getFeatureSource() {
		return new Store();
	}

	@Override
	public void dispose() {
	}

	private class Store implements SimpleFeatureStore {

		@Override
		public SimpleFeatureType getSchema() {
			try {
				return schema();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		/**
		 * Reads every record into a list on each call, whereas GeoTools returns a collection that
		 * reads the files only as it is iterated.
		 */
		@Override
		public SimpleFeatureCollection getFeatures() throws IOException {
			return new ListFeatureCollection(schema(), read());
		}

		/**
		 * Returns nothing in this stub, whereas GeoTools' addFeatures returns the ids of the added
		 * features.
		 */
		@Override
		public void addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> features) throws IOException {
			List<SimpleFeature> all = ShapefileDataStore.this.shpFile.exists() ? read() : new ArrayList<>();
			FeatureIterator<SimpleFeature> iter = features.features();
			while (iter.hasNext()) {
				all.add(iter.next());
			}
			iter.close();
			write(all);
		}
	}

	private SimpleFeatureType schema() throws IOException {
		if (this.schema == null) {
			ByteBuffer shp = readFile(this.shpFile);
			List<AttributeDescriptor> descriptors = new ArrayList<>();
			int shapeType = shp.getInt(32);
			Class<?> binding = shapeType == POINT ? Point.class
					: shapeType == POLYLINE ? MultiLineString.class : shapeType == POLYGON ? MultiPolygon.class : Geometry.class;
			descriptors.add(new AttributeDescriptor("the_geom", binding, -1));
			ByteBuffer dbf = readFile(this.dbfFile);
			for (int pos = 32; dbf.get(pos) != 0x0D; pos += 32) {
				descriptors.add(dbfField(dbf, pos));
			}
			String name = this.shpFile.getName();
			this.schema = new SimpleFeatureType(name.substring(0, name.length() - 4), null, descriptors);
		}
		return this.schema;
	}

	private static ByteBuffer readFile(File file) throws IOException {
		return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static AttributeDescriptor dbfField(ByteBuffer dbf, int pos) {
		byte[] nameBytes = new byte[11];
		dbf.get(pos, nameBytes);
		int nameLength = 0;
		while (nameLength < 11 && nameBytes[nameLength] != 0) {
			nameLength++;
		}
		String name = new String(nameBytes, 0, nameLength, StandardCharsets.US_ASCII);
		char type = (char) dbf.get(pos + 11);
		int length = dbf.get(pos + 16) & 0xFF;
		int decimals = dbf.get(pos + 17) & 0xFF;
		Class<?> binding;
		switch (type) {
		case 'N':
			binding = decimals > 0 ? Double.class : length <= 11 ? Integer.class : Long.class;
			break;
		case 'F':
			binding = Float.class;
			break;
		case 'L':
			binding = Boolean.class;
			break;
		case 'D':
			binding = Date.class;
			break;
		default:
			binding = String.class;
		}
		return new AttributeDescriptor(name, binding, length);
	}

	private List<SimpleFeature> read() throws IOException {
		SimpleFeatureType type = schema();
		List<AttributeDescriptor> descriptors = type.getAttributeDescriptors();
		ByteBuffer shp = readFile(this.shpFile);
		ByteBuffer dbf = readFile(this.dbfFile);
		int headerLength = dbf.getShort(8) & 0xFFFF;
		int recordLength = dbf.getShort(10) & 0xFFFF;
		List<SimpleFeature> features = new ArrayList<>();
		// Record headers and the file length are big-endian, the shapes little-endian.
		ByteBuffer shpBigEndian = shp.duplicate().order(ByteOrder.BIG_ENDIAN);
		int fileLength = shpBigEndian.getInt(24) * 2;
		for (int pos = 100, record = 0; pos < fileLength; record++) {
			int contentLength = shpBigEndian.getInt(pos + 4) * 2;
			Object[] values = new Object[descriptors.size()];
			values[0] = readGeometry(shp, pos + 8);
			int fieldPos = headerLength + record * recordLength + 1;
			for (int i = 1; i < values.length; i++) {
				int length = dbf.get(32 * i + 16) & 0xFF;
				byte[] bytes = new byte[length];
				dbf.get(fieldPos, bytes);
				values[i] = parseValue(descriptors.get(i).getType().getBinding(), new String(bytes, this.charset).trim());
				fieldPos += length;
			}
			features.add(new SimpleFeature(type.getTypeName() + "." + (record + 1), type, values));
			pos += 8 + contentLength;
		}
		return features;
	}

	private static Object parseValue(Class<?> binding, String text) throws IOException {
		if (binding == String.class) {
			return text;
		}
		if (text.isEmpty() || text.equals("?")) {
			return null;
		}
		try {
			if (binding == Integer.class) {
				return Integer.valueOf(text);
			} else if (binding == Long.class) {
				return Long.valueOf(text);
			} else if (binding == Double.class) {
				return Double.valueOf(text);
			} else if (binding == Float.class) {
				return Float.valueOf(text);
			} else if (binding == Boolean.class) {
				return "TtYy".indexOf(text.charAt(0)) >= 0;
			}
			return new SimpleDateFormat("yyyyMMdd").parse(text);
		} catch (NumberFormatException | ParseException e) {
			throw new IOException("bad .dbf value: " + text, e);
		}
	}

	private Geometry readGeometry(ByteBuffer shp, int pos) {
		int shapeType = shp.getInt(pos);
		if (shapeType == POINT) {
			return this.factory.createPoint(new Coordinate(shp.getDouble(pos + 4), shp.getDouble(pos + 12)));
		}
		// In this stub, shape types other than point, polyline and polygon, such as multipoint or
		// the Z and M kinds, read as null geometry, whereas GeoTools parses them.
		if (shapeType != POLYLINE && shapeType != POLYGON) {
			return null;
		}
		int numParts = shp.getInt(pos + 36);
		int numPoints = shp.getInt(pos + 40);
		int pointsPos = pos + 44 + 4 * numParts;
		List<Coordinate[]> parts = new ArrayList<>();
		for (int p = 0; p < numParts; p++) {
			int start = shp.getInt(pos + 44 + 4 * p);
			int end = p + 1 < numParts ? shp.getInt(pos + 48 + 4 * p) : numPoints;
			Coordinate[] coords = new Coordinate[end - start];
			for (int i = start; i < end; i++) {
				coords[i - start] = new Coordinate(shp.getDouble(pointsPos + 16 * i), shp.getDouble(pointsPos + 16 * i + 8));
			}
			parts.add(coords);
		}
		if (shapeType == POLYLINE) {
			return this.factory.createMultiLineString(parts.stream().map(this.factory::createLineString).toArray(LineString[]::new));
		}
		// Clockwise rings are shells; each counter-clockwise ring is a hole of the shell holding it.
		List<LinearRing> shells = new ArrayList<>();
		List<List<LinearRing>> holes = new ArrayList<>();
		List<LinearRing> pendingHoles = new ArrayList<>();
		for (Coordinate[] ring : parts) {
			if (Orientation.isCCW(ring)) {
				pendingHoles.add(this.factory.createLinearRing(ring));
			} else {
				shells.add(this.factory.createLinearRing(ring));
				holes.add(new ArrayList<>());
			}
		}
		for (LinearRing hole : pendingHoles) {
			for (int s = 0; s < shells.size(); s++) {
				if (this.factory.createPolygon(shells.get(s)).contains(hole.getStartPoint())) {
					holes.get(s).add(hole);
					break;
				}
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int s = 0; s < polygons.length; s++) {
			polygons[s] = this.factory.createPolygon(shells.get(s), holes.get(s).toArray(new LinearRing[0]));
		}
		return this.factory.createMultiPolygon(polygons);
	}

	private void write(List<SimpleFeature> features) throws IOException {
		List<AttributeDescriptor> descriptors = this.schema.getAttributeDescriptors();
		AttributeDescriptor geometryDescriptor = this.schema.getGeometryDescriptor();
		Class<?> binding = geometryDescriptor.getType().getBinding();
		int shapeType = Point.class.isAssignableFrom(binding) ? POINT
				: LineString.class.isAssignableFrom(binding) || MultiLineString.class.isAssignableFrom(binding) ? POLYLINE
				: Polygon.class.isAssignableFrom(binding) || MultiPolygon.class.isAssignableFrom(binding) ? POLYGON : -1;
		// This stub refuses multipoint and other unlisted geometry bindings with an IOException,
		// whereas GeoTools writes multipoint shapefiles.
		if (shapeType < 0) {
			throw new IOException("geometry type not supported: " + binding.getName());
		}
		List<byte[]> contents = new ArrayList<>();
		Envelope bounds = new Envelope();
		for (SimpleFeature feature : features) {
			Geometry geometry = (Geometry) feature.getDefaultGeometry();
			contents.add(shapeContent(geometry, shapeType));
			if (geometry != null) {
				bounds.expandToInclude(geometry.getEnvelopeInternal());
			}
		}
		int shpLength = 100;
		for (byte[] content : contents) {
			shpLength += 8 + content.length;
		}
		ByteBuffer shp = header(shpLength, shapeType, bounds);
		ByteBuffer shx = header(100 + 8 * contents.size(), shapeType, bounds);
		int record = 1;
		for (byte[] content : contents) {
			shx.order(ByteOrder.BIG_ENDIAN).putInt(shp.position() / 2).putInt(content.length / 2);
			shp.order(ByteOrder.BIG_ENDIAN).putInt(record++).putInt(content.length / 2).put(content);
		}
		Files.write(this.shpFile.toPath(), shp.array());
		Files.write(this.shxFile.toPath(), shx.array());
		writeDbf(features, descriptors.subList(1, descriptors.size()));
	}

	private static ByteBuffer header(int fileLength, int shapeType, Envelope bounds) {
		ByteBuffer buffer = ByteBuffer.allocate(fileLength).order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(9994).position(24);
		buffer.putInt(fileLength / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
		if (!bounds.isNull()) {
			buffer.putDouble(bounds.getMinX()).putDouble(bounds.getMinY()).putDouble(bounds.getMaxX()).putDouble(bounds.getMaxY());
		}
		buffer.position(100);
		return buffer;
	}

	private byte[] shapeContent(Geometry geometry, int shapeType) {
		if (geometry == null) {
			return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL_SHAPE).array();
		}
		if (shapeType == POINT) {
			Coordinate c = geometry.getCoordinate();
			return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT).putDouble(c.x).putDouble(c.y).array();
		}
		List<Coordinate[]> parts = new ArrayList<>();
		for (int g = 0; g < geometry.getNumGeometries(); g++) {
			Geometry part = geometry.getGeometryN(g);
			if (part instanceof Polygon) {
				Polygon polygon = (Polygon) part;
				parts.add(oriented(polygon.getExteriorRing().getCoordinates(), false));
				for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
					parts.add(oriented(polygon.getInteriorRingN(h).getCoordinates(), true));
				}
			} else {
				parts.add(part.getCoordinates());
			}
		}
		int numPoints = parts.stream().mapToInt(p -> p.length).sum();
		ByteBuffer buffer = ByteBuffer.allocate(44 + 4 * parts.size() + 16 * numPoints).order(ByteOrder.LITTLE_ENDIAN);
		Envelope e = geometry.getEnvelopeInternal();
		buffer.putInt(shapeType).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
		buffer.putInt(parts.size()).putInt(numPoints);
		int start = 0;
		for (Coordinate[] part : parts) {
			buffer.putInt(start);
			start += part.length;
		}
		for (Coordinate[] part : parts) {
			for (Coordinate c : part) {
				buffer.putDouble(c.x).putDouble(c.y);
			}
		}
		return buffer.array();
	}

	private static Coordinate[] oriented(Coordinate[] ring, boolean counterClockwise) {
		if (Orientation.isCCW(ring) != counterClockwise) {
			ring = ring.clone();
			Collections.reverse(Arrays.asList(ring));
		}
		return ring;
	}

	private void writeDbf(List<SimpleFeature> features, List<AttributeDescriptor> fields) throws IOException {
		char[] types = new char[fields.size()];
		int[] lengths = new int[fields.size()];
		int recordLength = 1;
		for (int i = 0; i < types.length; i++) {
			Class<?> binding = fields.get(i).getType().getBinding();
			if (binding == Integer.class || binding == Short.class || binding == Byte.class) {
				types[i] = 'N';
				lengths[i] = 11;
			} else if (binding == Long.class) {
				types[i] = 'N';
				lengths[i] = 20;
			} else if (binding == Double.class || binding == Float.class) {
				types[i] = binding == Double.class ? 'N' : 'F';
				lengths[i] = 24;
			} else if (binding == Boolean.class) {
				types[i] = 'L';
				lengths[i] = 1;
			} else if (Date.class.isAssignableFrom(binding)) {
				types[i] = 'D';
				lengths[i] = 8;
			} else {
				types[i] = 'C';
				int length = fields.get(i).getLength();
				lengths[i] = length > 0 && length < 254 ? length : 254;
			}
			recordLength += lengths[i];
		}
		int headerLength = 32 + 32 * types.length + 1;
		ByteBuffer dbf = ByteBuffer.allocate(headerLength + recordLength * features.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
		dbf.put((byte) 3).put((byte) 100).put((byte) 1).put((byte) 1).putInt(features.size());
		dbf.putShort((short) headerLength).putShort((short) recordLength).position(32);
		for (int i = 0; i < types.length; i++) {
			byte[] name = Arrays.copyOf(fields.get(i).getLocalName().getBytes(StandardCharsets.US_ASCII), 11);
			name[10] = 0;
			dbf.put(name).put((byte) types[i]).putInt(0).put((byte) lengths[i]);
			dbf.put((byte) (types[i] == 'N' && lengths[i] == 24 || types[i] == 'F' ? 15 : 0)).position(dbf.position() + 14);
		}
		dbf.put((byte) 0x0D);
		for (SimpleFeature feature : features) {
			dbf.put((byte) ' ');
			for (int i = 0; i < types.length; i++) {
				Object value = feature.getAttribute(fields.get(i).getLocalName());
				byte[] field = new byte[lengths[i]];
				Arrays.fill(field, (byte) ' ');
				byte[] text = formatValue(value, types[i]).getBytes(types[i] == 'C' ? this.charset : StandardCharsets.US_ASCII);
				if (types[i] != 'C' && text.length > lengths[i]) {
					throw new IOException("value too long for .dbf field " + fields.get(i).getLocalName() + ": " + value);
				}
				int n = Math.min(text.length, field.length);
				// Text is left-aligned, numbers right-aligned.
				System.arraycopy(text, 0, field, types[i] == 'C' ? 0 : field.length - n, n);
				dbf.put(field);
			}
		}
		dbf.put((byte) 0x1A);
		Files.write(this.dbfFile.toPath(), dbf.array());
	}

	private static String formatValue(Object value, char type) {
		if (value == null) {
			return type == 'L' ? "?" : "";
		}
		if (type == 'L') {
			return (Boolean) value ? "T" : "F";
		}
		if (type == 'D') {
			return new SimpleDateFormat("yyyyMMdd").format((Date) value);
		}
		return value.toString();
	}
}
