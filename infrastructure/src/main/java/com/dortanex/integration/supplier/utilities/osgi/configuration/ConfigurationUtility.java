/*
 * Calls a component's configuration tasks with values from a map and keeps retrying those that
 * throw. It is set up fluently: configure picks the component, which also holds the tasks unless
 * runningTasksFrom names another object. usingValues copies the values, retryOnFailureEvery sets
 * the delay, and start calls every task once on the caller's thread. A generation counter shared
 * by start, update, stop and the retry lambdas makes a scheduled retry return without effect once
 * a newer start or a stop has happened. All of these hold the object's monitor.
 */
package com.dortanex.integration.supplier.utilities.osgi.configuration;

import com.dortanex.util.duration.DurationUtility;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the configuration tasks of a component: every public method whose parameters all carry
 * {@link ConfigKey} is called with the configured values, and a task that fails is run again every
 * retry period until it succeeds.
 */
public class ConfigurationUtility {

	public static ConfigurationUtility configure(Object component) {
		return new ConfigurationUtility(component);
	}

	public ConfigurationUtility usingValues(Map<String, Object> values) {
		// The map is copied, so later changes by the caller don't reach the tasks.
		this.values = new HashMap<String, Object>(values);
		return this;
	}

	public ConfigurationUtility runningTasksFrom(Object tasks) {
		this.tasks = tasks;
		return this;
	}

	/**
	 * Without this call the period stays 0, so a failed task is rescheduled with no delay. "PT30S"
	 * gives 30000 ms.
	 */
	public ConfigurationUtility retryOnFailureEvery(String isoDuration) {
		this.retryPeriodMs = DurationUtility.asMilliseconds(isoDuration);
		return this;
	}

	public synchronized ConfigurationUtility start() {
		generation++;
		for (Method task : tasks.getClass().getMethods()) {
			if (isTask(task)) {
				run(task, generation);
			}
		}
		return this;
	}

	public synchronized void update(Map<String, Object> newValues) {
		usingValues(newValues);
		start();
	}

	public synchronized void stop() {
		generation++;
		// shutdownNow drops the retries that are still waiting.
		retries.shutdownNow();
	}

	private boolean isTask(Method method) {
		if (method.getParameterCount() == 0) {
			return false;
		}
		// A task with no parameters, or with any parameter lacking ConfigKey, is skipped.
		for (Annotation[] annotations : method.getParameterAnnotations()) {
			if (configKey(annotations) == null) {
				return false;
			}
		}
		return true;
	}

	private synchronized void run(Method task, int runGeneration) {
		if (runGeneration != generation) {
			return;
		}
		Annotation[][] annotations = task.getParameterAnnotations();
		Object[] arguments = new Object[annotations.length];
		for (int i = 0; i < arguments.length; i++) {
			// A key missing from the values gives null for that argument.
			arguments[i] = values.get(configKey(annotations[i]).value());
		}
		try {
			task.invoke(tasks, arguments);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			logger.warn("Configuration task " + task.getName() + " of " + component + " failed (retrying in " + retryPeriodMs
					+ "ms): " + cause);
			// The retry keeps the generation it was scheduled under, so a later update or stop
			// cancels it by moving generation on.
			retries.schedule(() -> run(task, runGeneration), retryPeriodMs, TimeUnit.MILLISECONDS);
		}
	}

	private static ConfigKey configKey(Annotation[] annotations) {
		for (Annotation annotation : annotations) {
			if (annotation instanceof ConfigKey) {
				return (ConfigKey) annotation;
			}
		}
		return null;
	}

	private ConfigurationUtility(Object component) {
		this.component = component;
		this.tasks = component;
	}

	private final Object component;
	private Object tasks;
	private Map<String, Object> values = new HashMap<String, Object>();
	private long retryPeriodMs;
	/** A new start or a stop makes the retries of earlier runs void. */
	private int generation;
	private final ScheduledExecutorService retries = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "configuration-retries");
		thread.setDaemon(true);
		return thread;
	});

	private static final Logger logger = LoggerFactory.getLogger(ConfigurationUtility.class);
}
