/*
 * Runs a plain component object as a space worker. The component is configured through
 * setParameters and given its space through setSpace; start then scans the public methods and
 * gives each method whose first parameter carries Take its own daemon thread. Each thread loops in
 * work: it takes a first entry by template, takes any further bound entries through
 * takeBoundEntries, invokes the method and hands the return value to writeResult. That value is
 * either written with a lease from leaseFor or deferred through the shared scheduler. The volatile
 * running flag, cleared by stop, ends every loop.
 */
package com.dortanex.infrastructure.rio.space.component;

import com.dortanex.infrastructure.jini.space.component.annotations.Parameter;
import com.dortanex.infrastructure.jini.space.component.annotations.Take;
import com.dortanex.infrastructure.jini.space.scheduling.PublishLaterRequestEntry;
import com.dortanex.infrastructure.jini.space.soa.ServiceRequestEntry;
import com.dortanex.infrastructure.jini.space.soa.ServiceResponseEntry;
import com.dortanex.util.duration.DurationUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.space.JavaSpace05;

import org.rioproject.bean.PreDestroy;
import org.rioproject.bean.SetParameters;
import org.rioproject.bean.Started;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service bean around a space component: it configures the component from the bean's parameters
 * and, for each component method whose first parameter carries {@link Take}, takes matching entries
 * from the space, calls the method and writes what it returns back into the space.
 */
public class SpaceComponentAdaptor {

	public SpaceComponentAdaptor(Object component) {
		this.component = component;
	}

	/**
	 * A component method with {@link Inject} taking a Map gets all parameters; each {@link Parameter}
	 * setter gets its own value, converted to the setter's type.
	 */
	@SetParameters
	public void setParameters(Map<String, Object> parameters) {
		for (Method method : component.getClass().getMethods()) {
			if (method.isAnnotationPresent(Inject.class) && method.getParameterCount() == 1
					&& Map.class.isAssignableFrom(method.getParameterTypes()[0])) {
				invoke(method, parameters);
			}
			// A method that carries both annotations receives the whole map and then its own
			// value.
			Parameter parameter = method.getAnnotation(Parameter.class);
			if (parameter != null) {
				String name = parameter.name().isEmpty() ? propertyName(method) : parameter.name();
				Object value = parameters.get(name);
				// A missing key is skipped unless required. A present value goes through convert,
				// so a boolean setter given the text "yes" receives false.
				if (value == null) {
					if (parameter.required()) {
						throw new IllegalArgumentException("Parameter '" + name + "' required by " + component);
					}
				} else {
					invoke(method, convert(value, method.getParameterTypes()[0]));
				}
			}
		}
	}

	public void setSpace(JavaSpace05 space) {
		this.space = space;
	}

	@Started
	public void start() {
		// This is set before any worker starts, so the first loop test in work sees true.
		running = true;
		for (Method method : component.getClass().getMethods()) {
			// Only the first parameter decides whether a method gets a worker. A method with no
			// parameters, or with an unannotated first parameter, is ignored.
			if (method.getParameterCount() > 0 && takeOf(method, 0) != null) {
				Thread worker = new Thread(() -> work(method), component.getClass().getSimpleName() + "." + method.getName());
				worker.setDaemon(true);
				workers.add(worker);
				worker.start();
			}
		}
		logger.info("Started " + workers.size() + " worker(s) for " + component);
	}

	@PreDestroy
	public void stop() {
		running = false;
		scheduler.shutdownNow();
		for (Thread worker : workers) {
			try {
				// Each take in work waits at most POLL_MS, so a worker sees running become false
				// within about one poll. Joining for twice that bounds how long stop blocks on
				// each worker.
				worker.join(2 * POLL_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		workers.clear();
	}

	private void work(Method method) {
		Take take = takeOf(method, 0);
		Class<?> type = method.getParameterTypes()[0];
		while (running) {
			try {
				// Null template fields match anything, so an empty template takes any entry of the
				// parameter type. The POLL_MS timeout lets the loop recheck running.
				Entry first = space.take(template(take, type), null, POLL_MS);
				if (first == null) {
					continue;
				}
				Object[] arguments = takeBoundEntries(method, first);
				if (arguments != null) {
					writeResult(method.invoke(component, arguments));
				} else {
					// When a bound entry does not arrive in time, the first entry is written back,
					// so it is not dropped from the space.
					write(first);
				}
			} catch (Exception e) {
				// Reflection wraps the method's own exception, so its cause is what gets logged.
				// The pause keeps a steady failure from spinning the loop without delay.
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				logger.error("Failure in " + method.getName() + " of " + component + ": " + cause, cause);
				pause();
			}
		}
	}

	/**
	 * Takes the entries of the parameters after the first, each by its bind expression, e.g.
	 * "id = response.destinationProcess"; returns null when one of them does not come in time.
	 */
	private Object[] takeBoundEntries(Method method, Entry first) throws Exception {
		Class<?>[] types = method.getParameterTypes();
		Object[] arguments = new Object[types.length];
		Map<String, Object> byId = new HashMap<String, Object>();
		arguments[0] = first;
		// Registering ids lets later bind expressions refer to earlier parameters. The first
		// parameter is stored under its id even when that id is empty.
		byId.put(takeOf(method, 0).id(), first);
		for (int i = 1; i < types.length; i++) {
			Take take = takeOf(method, i);
			// For "id = response.destinationProcess", bind is ["id ", "
			// response.destinationProcess"] and source is ["response", "destinationProcess"]. The
			// value is read from the public field destinationProcess of the entry stored under
			// "response" and set on the template's public field id.
			String[] bind = take.bind().split("=");
			String[] source = bind[1].trim().split("\\.");
			Object value = byId.get(source[0]).getClass().getField(source[1]).get(byId.get(source[0]));
			Entry template = (Entry) types[i].getDeclaredConstructor().newInstance();
			types[i].getField(bind[0].trim()).set(template, value);
			// An empty waitUpTo gives 0, so take returns at once when nothing matches. "PT5S"
			// waits up to 5000 ms.
			long wait = take.waitUpTo().isEmpty() ? 0 : DurationUtility.asMilliseconds(take.waitUpTo());
			arguments[i] = space.take(template, null, wait);
			if (arguments[i] == null) {
				logger.warn("No " + types[i].getSimpleName() + " with " + bind[0].trim() + " = " + value + " (skipping "
						+ method.getName() + ")");
				return null;
			}
			byId.put(take.id(), arguments[i]);
		}
		return arguments;
	}

	private Entry template(Take take, Class<?> type) throws Exception {
		if (take.template().isEmpty()) {
			return (Entry) type.getDeclaredConstructor().newInstance();
		}
		// A template name of "pending" calls getPending() on the component, which lets the
		// component supply the field values to match.
		String getter = "get" + Character.toUpperCase(take.template().charAt(0)) + take.template().substring(1);
		return (Entry) component.getClass().getMethod(getter).invoke(component);
	}

	private void writeResult(Object result) throws Exception {
		if (result instanceof Collection) {
			for (Object entry : (Collection<?>) result) {
				if (entry != null) {
					write((Entry) entry);
				}
			}
		} else if (result != null) {
			write((Entry) result);
		}
	}

	private void write(Entry entry) throws Exception {
		// The request entry itself never enters the space. Only its inner entry is written, after
		// writeAfterMS ms on the single scheduler thread, and it goes through write again so its
		// lease follows the same rules.
		if (entry instanceof PublishLaterRequestEntry) {
			PublishLaterRequestEntry later = (PublishLaterRequestEntry) entry;
			scheduler.schedule(() -> {
				try {
					write(later.entry);
				} catch (Exception e) {
					logger.error("Failed to write " + later.entry + " later", e);
				}
			}, later.writeAfterMS, TimeUnit.MILLISECONDS);
		} else {
			space.write(entry, null, leaseFor(entry));
		}
	}

	private long leaseFor(Entry entry) {
		// A response's expireAfter comes first. A request's remaining time is at least 1 ms: an
		// expireAt already 5 s past gives max(1, -5000) = 1. Every other entry asks for
		// Lease.FOREVER.
		if (entry instanceof ServiceResponseEntry && ((ServiceResponseEntry<?, ?>) entry).expireAfter != null) {
			return ((ServiceResponseEntry<?, ?>) entry).expireAfter;
		}
		if (entry instanceof ServiceRequestEntry && ((ServiceRequestEntry) entry).expireAt != null) {
			return Math.max(1, ((ServiceRequestEntry) entry).expireAt.getTimeInMillis() - System.currentTimeMillis());
		}
		return Lease.FOREVER;
	}

	private static Take takeOf(Method method, int parameter) {
		for (Object annotation : method.getParameterAnnotations()[parameter]) {
			if (annotation instanceof Take) {
				return (Take) annotation;
			}
		}
		return null;
	}

	private static String propertyName(Method setter) {
		// "setHost" becomes "host": the three-letter prefix is dropped and the next letter is
		// lowered.
		String name = setter.getName().substring(3);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	private static Object convert(Object value, Class<?> type) {
		// Boolean.valueOf reads "true" in any case as true and any other text as false. Types
		// other than boolean and String get the value unchanged.
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(String.valueOf(value));
		}
		return type == String.class ? String.valueOf(value) : value;
	}

	private void invoke(Method method, Object argument) {
		try {
			method.invoke(component, argument);
		} catch (InvocationTargetException e) {
			// A setter's exception surfaces as IllegalArgumentException naming the method, so one
			// bad value aborts setParameters.
			throw new IllegalArgumentException(method.getName() + " refused its value: " + e.getCause(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private void pause() {
		try {
			Thread.sleep(POLL_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public String toString() {
		return "SpaceComponentAdaptor(" + component + ")";
	}

	private static final long POLL_MS = 1000;
	private final Object component;
	private JavaSpace05 space;
	/**
	 * The field is volatile so that each worker thread sees the write made by stop.
	 */
	private volatile boolean running;
	private final List<Thread> workers = new ArrayList<Thread>();
	/**
	 * The thread is a daemon so pending delayed writes don't keep the JVM alive. stop discards
	 * those writes through shutdownNow.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "publish-later");
		thread.setDaemon(true);
		return thread;
	});

	private static final Logger logger = LoggerFactory.getLogger(SpaceComponentAdaptor.class);
}
