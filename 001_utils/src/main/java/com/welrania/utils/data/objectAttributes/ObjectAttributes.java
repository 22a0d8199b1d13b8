package com.welrania.utils.data.objectAttributes;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores the attributes of each object in a single array of alternating
 * attribute names and values to reduce <br> the overall memory usage for
 * large lists. <br> Lookups scan the array, so their cost grows with the
 * number of attributes per object.
 */
public class ObjectAttributes {

	// per object id: [name0, value0, name1, value1, ...]
	Map<String,Object[]> attributes = new Object2ObjectOpenHashMap<>();

	/**
     * Sets the value attribute of the object with the given id. If the object already has an attribute <code>attribute</code>,
     * its old value will be replaced. Setting <code>null</code> removes the attribute.
     * 
     * @param objectId
     *            The ID of the object to which an attribute value should be set.
     * @param attribute
     *            The type/name of the attribute.
     * @param value
     *            The value assigned to that attribute.
     * @return The previous value of that attribute, or <code>null</code> if the object doesn't have such an attribute.
     */
	public Object putAttribute(final String objectId, final String attribute, final Object value) {
		// Stored arrays are never empty, because the only pair is removed together with the object
		// id.
		Object[] attMap = attributes.get(objectId);
		if(attMap==null)
			attMap=new Object[0];
		
		// Pairs are read as name at i and value at i + 1. The attribute name must be non-null, or
		// equals throws.
		for (int i = 0; i + 1< attMap.length; i+=2) {
			if (attribute.equals(attMap[i])) {
				// We did find an entry
				if (value == null) {
					// Remove the attribute
					if(attMap.length==2){
						attributes.remove(objectId);
						return attMap[i+1];
					}
					// Example: to remove the pair at i = 2 from a 6-element array, copy indices
					// 0..1, then copy 2 elements from index 4 to tmp index 2.
					Object[] tmp = new Object[attMap.length - 2];
					if(i>0)
						System.arraycopy(attMap, 0, tmp, 0, i);
					if(i+2<attMap.length)
						System.arraycopy(attMap, i+2, tmp, i, tmp.length-i); //if not last element
					attributes.put(objectId, tmp);
					// return old value
					return attMap[i + 1];
				} else {
					// change the value
					Object oldVal = attMap[i + 1];
					// The value is replaced in place, so no new array is allocated.
					attMap[i + 1] = value;
					return oldVal;
				}
			}
		}
		// Putting null for an absent attribute changes nothing and does not create the object.
		if (value != null) {
			// !!! Add attribute
			Object[] tmp = new Object[attMap.length + 2];
			// copy attributes to new map
			System.arraycopy(attMap, 0, tmp, 0, attMap.length);
			// add new attribute & value
			tmp[attMap.length] = attribute.intern();
			tmp[attMap.length + 1] = value;
			// use new map instead
			attributes.put(objectId, tmp);
		}
		return null;
	}

	/**
	 * Returns the value of the attribute from the object with the given id
	 * or <code>null</code> if the object has no such attribute.
	 *
	 * @param objectId The ID of the object whose attribute value should be returned.
	 * @param attribute The name of the attribute.
	 * @return The attribute value, or <code>null</code>.
	 */
	public Object getAttribute(final String objectId, final String attribute) {
		Object[] attMap = attributes.get(objectId);
		return getAttribute(attMap, attribute);
	}
	
	static Object getAttribute(Object[] attributeMap, final String attribute) {
		if(attributeMap==null){
			return null;
		}
		for (int i = 0; i + 1< attributeMap.length; i+=2) {
			if (attribute.equals(attributeMap[i]))
				return attributeMap[i + 1];
		}
		return null;
	}

	public Map<String, Object> getAttributes(final String objectId) {
		Object[] attMap = attributes.get(objectId);
		if(attMap==null)
			return null;
		// Returns a new map in stored order, so changes to it do not affect this store. Returns
		// null, not an empty map, for an unknown id.
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1< attMap.length; i+=2) {
			attributes.put((String)attMap[i], attMap[i+1]);
		}
		return attributes;
	}

	public Set<String> getObjectIds(){
		// Returns the map's own key set, not a copy.
		return this.attributes.keySet();
	}
	
	/**
     * Convenience method to delete a specific attribute for the object with the given id.
     * 
     * @param objectId
     *            The ID of the object whose attribute should be removed.
     * @param attribute
     *            The type/name of the attribute to remove.
     * @return The value of that attribute before it was removed, or <code>null</code> if the object has no such
     *         attribute.
     */
    public Object removeAttribute(final String objectId, final String attribute) {
        return this.putAttribute(objectId, attribute, null);
        //The null check in the attribute value map is already done by putAttribute.
    }

	public void removeAttributeFromAll(final String attribute) {
		// iterate over a copy, as putAttribute may remove objects from the map
		for(String id : new ArrayList<>(attributes.keySet()))
			putAttribute(id, attribute, null);
	}

    public void removeAllAttributes(final String objectId) {
        this.attributes.remove(objectId);
    }

    public int size() {
        return this.attributes.size();
    }

	public void clear() {
		this.attributes.clear();
	}

}
