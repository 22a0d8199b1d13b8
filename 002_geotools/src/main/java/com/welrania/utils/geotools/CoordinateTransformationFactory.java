/*
 * Resolves coordinate reference systems from short aliases, WKT text or authority codes, and wraps
 * GeoTools math transforms between two of them as CoordinateTransformation objects. The string
 * forms of getTransformation resolve both ends through findCRS, then ask GeoTools for a lenient
 * transform and wrap it in a GeotoolsCoordinateTransformation. Factory failures become unchecked
 * exceptions. The overloads without a flag use longitude-first axis order.
 */
package com.welrania.utils.geotools;

import java.util.HashMap;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public abstract class CoordinateTransformationFactory {

    /**
     * Maps alias names to authority codes; it is filled once by the static block, and a name not
     * in it is passed on unchanged.
     */
    private static HashMap<String, String> internalNames = new HashMap<>();

    static {
        internalNames.put("WGS84", "EPSG:4326");
        internalNames.put("CH1903_LV03", "EPSG:21781");
        internalNames.put("CH1903_LV95", "EPSG:2056");
        internalNames.put("DHDN_GK4", "EPSG:31464");
    }

    public static CoordinateTransformation getTransformation(String fromCRS, String toCRS) {
        return getTransformation(fromCRS, toCRS, true);
    }

    public static CoordinateTransformation getTransformation(String fromCRS, String toCRS, boolean longitudeFirst) {
        CoordinateReferenceSystem sourceCRS = findCRS(fromCRS, longitudeFirst);
        CoordinateReferenceSystem targetCRS = findCRS(toCRS, longitudeFirst);

        try {
            // The lenient flag lets GeoTools build a transform even when datum-shift information
            // is missing, instead of failing.
            return new GeotoolsCoordinateTransformation(CRS.findMathTransform(sourceCRS, targetCRS, true));
        } catch (FactoryException e) {
            throw new RuntimeException(e);
        }
    }

    public static CoordinateTransformation getTransformation(CoordinateReferenceSystem fromCRS, CoordinateReferenceSystem toCRS) {
        try {
            return new GeotoolsCoordinateTransformation(CRS.findMathTransform(fromCRS, toCRS, true));
        } catch (FactoryException e) {
            throw new RuntimeException(e);
        }
    }

    public static CoordinateReferenceSystem findCRS(String crsDescription) {
        return findCRS(crsDescription, true);
    }

    public static CoordinateReferenceSystem findCRS(String crsDescription, boolean longitudeFirst) {
        String crs = internalNames.get(crsDescription);
        // Example: "WGS84" becomes "EPSG:4326", while a WKT string or an unlisted code such as
        // "EPSG:3857" is used as given.
        if (crs == null) crs = crsDescription;

        // ugly trial-and-error picking the way to specify the CRS
        try {
            return CRS.parseWKT(crs);
        } catch (FactoryException e) {
            try {
                // Reached only when the text is not valid WKT; the axis-order flag affects only
                // this decoding path, not parsed WKT.
                return CRS.decode(crs, longitudeFirst);
            } catch (NoSuchAuthorityCodeException e1) {
                // Both failure types become IllegalArgumentException carrying the decoding error;
                // the earlier WKT parse error is dropped.
                throw new IllegalArgumentException(e1);
            } catch (FactoryException e1) {
                throw new IllegalArgumentException(e1);
            }
        }
    }

}
