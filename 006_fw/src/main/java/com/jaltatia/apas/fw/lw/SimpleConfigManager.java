/*
 * Keeps one configuration object per class, created by reflection on the first request and
 * replaced through putConfig, and calls listeners registered for that class whenever a replacement
 * is stored. getConfig registers listeners, removeListener drops them and putConfig notifies them.
 * All three methods lock this instance's monitor, so both maps change together under one lock.
 */
package com.jaltatia.apas.fw.lw;

import com.jaltatia.apas.fw.api.configmanager.ConfigChangeListener;
import com.jaltatia.apas.fw.api.configmanager.ConfigManager;
import com.jaltatia.apas.fw.api.configmanager.PutConfig;
import com.jaltatia.apas.reflect.ReflectWrapper;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Singleton
public class SimpleConfigManager  implements ConfigManager,PutConfig
{
	private Map<Class,Object>  configs=new HashMap<Class,Object>();
	private Map<Class,List<ConfigChangeListener>>  configTypeToListenerMap=new HashMap<Class,List<ConfigChangeListener>> ();

	public synchronized Object getConfig(Class configClass, ConfigChangeListener listener)
	{
		// The listener is registered even when the config already exists, and a listener passed
		// twice is appended twice.
		if (listener != null) {
			List<ConfigChangeListener> listeners = configTypeToListenerMap.get(configClass);
			if (listeners == null) {
				listeners = new ArrayList<ConfigChangeListener>();
				configTypeToListenerMap.put(configClass,listeners);
			}
			listeners.add(listener);
		}
		
		Object ret= configs.get(configClass);
		if (ret!=null)
			return ret;

		Object config=new ReflectWrapper(configClass).newInstance();
		configs.put(configClass,config);
		return config;
	}
	
	@Override
	public boolean removeListener(ConfigChangeListener<?> listener)
	{
		synchronized(this) {
			
			boolean removed=false;
			Iterator<Map.Entry<Class,List<ConfigChangeListener>>> it = configTypeToListenerMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Class,List<ConfigChangeListener>> entry = it.next();
				
				List<ConfigChangeListener> listeners = entry.getValue();
				// Removes only the first occurrence in the first list that holds it, then stops. A
				// listener registered for several classes needs one call per registration.
				if (!listeners.remove(listener))
					continue;
				
				if (listeners.isEmpty())
					it.remove();
				
				removed = true;
				break;
			}
			return removed;
		}
	}

	public synchronized <T> void putConfig(T config)
	{
		// Stored under the runtime class, so a subclass instance only reaches listeners registered
		// for that subclass.
		Class configClass = config.getClass();
		configs.put(configClass,config);
		List<ConfigChangeListener> listeners=configTypeToListenerMap.get(configClass);
		if (listeners != null) {
			// A copy is iterated because a listener may call removeListener from configChanged.
			// The lock is reentrant, and changing the live list would break the loop.
			for (ConfigChangeListener listener:new ArrayList<ConfigChangeListener>(listeners)) {
				listener.configChanged(config);
			}
		}
	}
}
