/*
 * Runs components from an XML file through three calls in order: the constructor, start and
 * shutdown. The constructor only reads the file: it creates each descriptor by reflection and
 * fills the shared config manager with one config object per descriptor that has a config class.
 * start builds the Guice injector from the descriptors and starts each component after its
 * dependencies. The started list records them in start order; shutdown walks it backwards, and
 * getStatusXML gathers status from it. A start failure leaves already started components in the
 * list, so a later shutdown still stops them.
 */
package com.jaltatia.apas.fw.lw;

import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.component.ComponentDescriptor;
import com.jaltatia.apas.fw.api.configmanager.ConfigManager;
import com.jaltatia.apas.fw.api.configmanager.Configurable;
import com.jaltatia.apas.fw.api.configmanager.PutConfig;
import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.fw.api.status.ComponentStatusXML;
import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.logging.util.LogUtils;
import com.jaltatia.apas.reflect.ReflectWrapper;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The lightweight start: reads an XML file that lists components by descriptor class, each with its
 * config element, configures them through one {@link SimpleConfigManager}, creates them with Guice
 * and starts them in file order, each after the ones it depends on.
 * <pre>
 * &lt;components&gt;
 *     &lt;component descriptor="com.jaltatia.apas.dbfactory.DBFactoryComponentDescriptor"&gt;
 *         &lt;config dbHost="127.0.0.1" .../&gt;
 *     &lt;/component&gt;
 * &lt;/components&gt;
 * </pre>
 */
public class ComponentServer {

	private static final Log oper = Log.getOperationalLogger("com.jaltatia.presence.server", "FW");

	/**
	 * The LinkedHashMap keeps file order. A second descriptor with the same name replaces the
	 * first but keeps its original place in that order.
	 */
	private final Map<String, ComponentDescriptor> descriptors = new LinkedHashMap<String, ComponentDescriptor>();
	private final SimpleConfigManager configManager = new SimpleConfigManager();
	/**
	 * Filled only after a successful startup, in start order.
	 */
	private final List<Component> started = new ArrayList<Component>();
	/**
	 * Null until start() has run, so getInjector returns null before then.
	 */
	private Injector injector;

	public ComponentServer(File configFile) throws Exception {
		Element root = new SAXBuilder().build(configFile).getRootElement();
		for (Object o : root.getChildren("component")) {
			Element componentEl = (Element) o;
			ComponentDescriptor descriptor = (ComponentDescriptor) new ReflectWrapper(
					Class.forName(componentEl.getAttributeValue("descriptor"))).newInstance();
			descriptors.put(descriptor.getName(), descriptor);
			// A component without <config> still gets an empty config element, so setConfig is
			// always given an element.
			if (descriptor.getConfigClass() != null) {
				Object config = new ReflectWrapper(descriptor.getConfigClass()).newInstance();
				Element configEl = componentEl.getChild("config");
				((Configurable) config).setConfig(configEl != null ? configEl : new Element("config"));
				configManager.putConfig(config);
			}
		}
	}

	/**
	 * Creates the components and starts them; a component that fails to start stops the start.
	 */
	public synchronized void start() {
		injector = Guice.createInjector(new AbstractModule() {
			@SuppressWarnings("unchecked")
			@Override
			protected void configure() {
				// Both interfaces resolve to the one manager that the constructor filled, so
				// components see the configs from the file.
				bind(ConfigManager.class).toInstance(configManager);
				bind(PutConfig.class).toInstance(configManager);
				for (ComponentDescriptor descriptor : descriptors.values()) {
					Class componentClass = descriptor.getComponentClass();
					Class interfaceClass = descriptor.getInterfaceClass();
					// An interface is bound only when it differs from the component class, since
					// Guice rejects a binding of a class to itself.
					if (interfaceClass != null && interfaceClass != componentClass) {
						bind(interfaceClass).to(componentClass);
					}
					// Singleton scope makes the instance fetched in start(name, ...) the same one
					// injected into dependents, which lets started.contains spot a component
					// already started.
					bind(componentClass).in(Singleton.class);
				}
			}
		});
		for (String name : descriptors.keySet()) {
			// Each top-level name starts with an empty visiting list.
			start(name, new ArrayList<String>());
		}
	}

	private void start(String name, List<String> visiting) {
		ComponentDescriptor descriptor = descriptors.get(name);
		Component component = injector.getInstance(descriptor.getComponentClass());
		// The visiting check breaks dependency cycles. If A depends on B and B on A, start(A)
		// calls start(B), which returns early on A; B then starts first, then A.
		if (started.contains(component) || visiting.contains(name)) {
			return;
		}
		visiting.add(name);
		for (String depend : descriptor.getDepends()) {
			// Depends that name no component from the file are skipped.
			if (descriptors.containsKey(depend)) {
				start(depend, visiting);
			}
		}
		try {
			component.startup();
		} catch (RuntimeException ex) {
			oper.error(APASCode.FW_COMPONENT_LAUNCH_FAILED, name, LogUtils.toString(ex));
			throw ex;
		}
		started.add(component);
	}

	/**
	 * Shuts the started components down, in reverse order.
	 */
	public synchronized void shutdown() {
		// Components are removed as they stop, so a second shutdown does nothing.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.remove(i).shutdown();
		}
	}

	public Injector getInjector() {
		return injector;
	}

	/**
	 * @return one status document holding each started component's status under its name, in start order
	 */
	public synchronized String getStatusXML() {
		// The root status has no name; components that return a null status are left out.
		ComponentStatus root = new ComponentStatus(null);
		for (Component component : started) {
			ComponentStatus status = component.getStatus();
			if (status != null) {
				root.addOrUpdateComponent(status);
			}
		}
		root.resolveStatus(false);
		return new ComponentStatusXML(root).toString();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: ComponentServer <components.xml>");
			// Exit code 2 means wrong usage, 1 means a failed start.
			System.exit(2);
		}
		final ComponentServer server = new ComponentServer(new File(args[0]));
		// The hook also runs on System.exit(1) after a failed start, stopping the components that
		// had already started.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.shutdown();
			}
		});
		try {
			server.start();
		} catch (RuntimeException ex) {
			System.err.println("Start failed: " + LogUtils.toString(ex));
			System.exit(1);
		}
		System.out.print(server.getStatusXML());
		// Joining its own thread blocks forever, keeping the process and its components alive
		// until the JVM is stopped.
		Thread.currentThread().join();
	}
}
