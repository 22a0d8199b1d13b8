/*
 * Callback invoked with each change event a registry fires.
 */
package com.welrania.utils.registry;

public interface RegistryListener {
	
	public void registryChanged(RegistryChangeEvent event);

}
