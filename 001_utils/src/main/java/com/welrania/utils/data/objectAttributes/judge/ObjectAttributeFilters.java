/*
 * Collects filter criteria for one set type: id patterns in a list, and per attribute name lists
 * of (min, max) ranges, allowed texts and allowed booleans in maps that keep insertion order. Each
 * add method creates a name's list on first use and then appends, so repeated calls for one name
 * accumulate and duplicates are kept. The getters hand out the live collections, so callers see
 * later additions, and a name that was never added gives null.
 */
package com.welrania.utils.data.objectAttributes.judge;

import com.welrania.utils.data.Tuple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters on a set of object attributes: id patterns, and per attribute name value ranges,
 * allowed texts and allowed booleans. Everything is kept in the order it was added.
 */
public class ObjectAttributeFilters {

	private final String setType;
	private final List<String> idFilters = new ArrayList<String>();
	private final Map<String, List<Tuple<Double, Double>>> rangeFilters = new LinkedHashMap<String, List<Tuple<Double, Double>>>();
	/**
	 * enumFilters and boolFilters are package-private, so classes in this package can read whole
	 * maps, while outside code only gets one name's list.
	 */
	final Map<String, List<String>> enumFilters = new LinkedHashMap<String, List<String>>();
	final Map<String, List<Boolean>> boolFilters = new LinkedHashMap<String, List<Boolean>>();

	public ObjectAttributeFilters(String setType) {
		this.setType = setType;
	}

	public String getSetType() {
		return this.setType;
	}

	public List<String> getIdFilters() {
		return this.idFilters;
	}

	public Map<String, List<Tuple<Double, Double>>> getRangeFilters() {
		return this.rangeFilters;
	}

	public List<Tuple<Double, Double>> getRangeFilter(String attname) {
		return this.rangeFilters.get(attname);
	}

	public List<String> getEnumFilter(String attname) {
		return this.enumFilters.get(attname);
	}

	public List<Boolean> getBoolFilter(String attname) {
		return this.boolFilters.get(attname);
	}

	public void addIdFilter(String pattern) {
		this.idFilters.add(pattern);
	}

	public void addRangeFilter(String attname, double min, double max) {
		// Each call appends a (min, max) tuple as given; for example, two calls for "age" leave a
		// list of two ranges under that key.
		this.rangeFilters.computeIfAbsent(attname, k -> new ArrayList<>()).add(new Tuple<Double, Double>(min, max));
	}

	public void addEnumFilter(String attname, String value) {
		this.enumFilters.computeIfAbsent(attname, k -> new ArrayList<>()).add(value);
	}

	public void addBoolFilter(String attname, boolean value) {
		this.boolFilters.computeIfAbsent(attname, k -> new ArrayList<>()).add(value);
	}
}
