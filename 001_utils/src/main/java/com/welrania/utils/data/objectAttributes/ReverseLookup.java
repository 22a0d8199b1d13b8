/*
 * Answers which object ids have a given attribute value, and queries can be chained to intersect
 * conditions. The first query for an attribute name scans all objects once and caches a
 * value-to-ids index for that name. Later queries only read that index, so changes made to the
 * ObjectAttributes afterwards are not seen. Values match by equals and hashCode, so an Integer 30
 * does not match a Long 30.
 */
package com.welrania.utils.data.objectAttributes;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ReverseLookup {

	private static final Logger log = LogManager.getLogger(ReverseLookup.class);
	
	private final ObjectAttributes oa;
	private final Map<String,Map<Object,Set<String>>> reverseLookupCache = new HashMap<>();

	public ReverseLookup(final ObjectAttributes oa) {
		this.oa = oa;
	}

	public Result find(final String attributeName, final Object attributeValue) {
		return new Result(this).find(attributeName, attributeValue);
	}

	Set<String> getMatches(final String attributeName, final Object attributeValue) {
		Set<String> set = new HashSet<>();
		Map<Object,Set<String>> map = this.reverseLookupCache.get(attributeName);
		if (map == null) {
			log.info("building cache for attribute " + attributeName);
			map = new HashMap<>();
			for (var e : this.oa.attributes.entrySet()) {
				String id = e.getKey();
				Object o = this.oa.getAttribute(id, attributeName);
				if (o != null) {					
					Set<String> s = map.get(o);
					if (s == null) {
						s = new HashSet<>();
						map.put(o,s);
					}
					s.add(id);
				}
			}
			this.reverseLookupCache.put(attributeName, map);
		}
		// Copying into a new set lets Result narrow it with retainAll without altering the cached
		// index.
		Set<String> s = map.get(attributeValue);
		if (s != null) {
			set.addAll(s);
		}        
        return set;
    }
	
	public static final class Result implements Iterable<String> {
		
		private Set<String> matches = null;
		private final ReverseLookup lookup;
		
		public Result(final ReverseLookup lookup) {
			this.lookup = lookup;
		}
		
		private Result(final ReverseLookup lookup, final Set<String> matches) {
			this.lookup = lookup;
			this.matches = new HashSet<>(matches);
		}

		/**
		 * Each call intersects with the current matches and returns a new Result. For example, ids
		 * {a,b} for mode=car followed by age=30 matching {b,c} gives {b}.
		 */
		public Result find(final String attributeName, final Object attributeValue) {
			Set<String> objects = this.lookup.getMatches(attributeName, attributeValue);
			if (this.matches != null) {
				objects.retainAll(this.matches);
			}
			return new Result(this.lookup, objects);
		}

		@Override
		public Iterator<String> iterator() {
			return this.getAll().iterator();
		}
		
		public String getFirst() {
			// A Result made by the public constructor has no matches until find is called, and
			// until then it reports none.
			if (this.matches == null) {
				return null;
			} else if (this.matches.size() > 0) {
				// Hash-set order decides which id is returned when several match.
				return this.matches.iterator().next();
			}
			return null;
		}

		public Set<String> getAll() {
			if (this.matches == null) {
				return Collections.emptySet();
			} else {
				return Collections.unmodifiableSet(this.matches);
			}
		}

	}

}
