/*
 * Wraps a shared client Logger behind level-specific methods that build EventMsg objects from
 * event codes, with most writers swallowing any Throwable so logging cannot break the caller.
 * Static factories build four kinds of logger named
 * "events.<category>.<productType>.<processName>". Each also sets the product type, a process name
 * and the default time zone. When the class loads, a static block reads the log4j XML
 * configuration from the classpath once. The config file name and poll delay are shared static
 * state, and they matter only to later explicit calls of listenConfigFile. The fine, finer and
 * finest writers check the level before building a message. The fatal, error and info writers hand
 * every message to the logger.
 */
package com.jaltatia.apas.logging.log;

import com.jaltatia.common.logging.client.LogLevel;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.EventMsg;

import java.io.File;
import java.net.URL;
import java.util.Calendar;

import org.apache.log4j.helpers.Loader;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Instances are only made through the static factories, each holding one underlying Logger for its
 * lifetime.
 */
public class Log
{
	/**
	 * The poll interval is handed to log4j's configureAndWatch, which takes milliseconds, so the
	 * file is checked every 5 seconds.
	 */
	private static final int DEFAULT_CONFIG_FILE_DELAY = 5000;
	private final Logger logger;
	/**
	 * The name is looked up as a classpath resource, not as a file system path.
	 */
	private static String logConfFile = "log4j.xml";
	private static long pollConfigFileDelay = DEFAULT_CONFIG_FILE_DELAY;

	/**
	 * The block runs once, at class load, using the default file name and delay. Calling
	 * setLogConfFile or setPollConfigFiledelay afterwards has no effect until listenConfigFile is
	 * called again.
	 */
	static
	{
		listenConfigFile();
	}

	private Log(Logger logger)
	{
		this.logger = logger;
	}

	public static Log getOperationalLogger(String productType, String processName)
	{
		// For example, productType "p" and processName "SESCollector.SIP" give the logger name
		// "events.operational.p.SESCollector.SIP", while the stored process name is
		// "SESCollector0SIP".
		Logger opLog = Logger.getLogger("events.operational." + productType + "." + processName);
		opLog.setLogProductType(productType);
		opLog.setProcessName(fixProcessName(processName));
		// The time zone is the JVM default when the logger is built. A later change to the default
		// is not picked up.
		opLog.setTimeZone(Calendar.getInstance().getTimeZone());
		return new Log(opLog);
	}

	public static Log getSecurityLogger(String productType, String processName)
	{
		Logger secLog = Logger.getLogger("events.security." + productType + "." + processName);
		secLog.setLogProductType(productType);
		secLog.setProcessName(fixProcessName(processName));
		secLog.setTimeZone(Calendar.getInstance().getTimeZone());
		return new Log(secLog);
	}

	public static Log getAuditLogger(String productType, String processName)
	{
		Logger auditLog = Logger.getLogger("events.configAudit." + productType + "." + processName);
		auditLog.setLogProductType(productType);
		auditLog.setProcessName(fixProcessName(processName));
		auditLog.setTimeZone(Calendar.getInstance().getTimeZone());
		return new Log(auditLog);
	}

	@Deprecated
	public static Log getDebugLogger(String productType, String processName, String className)
	{
		// The logger name is the same as getOperationalLogger's, but the process name is the raw
		// class name with its dots kept.
		Logger debugLog = Logger.getLogger("events.operational." + productType + "." + processName);
		debugLog.setLogProductType(productType);
		debugLog.setProcessName(className);
		debugLog.setTimeZone(Calendar.getInstance().getTimeZone());
		return new Log(debugLog);
	}

	@Deprecated
	public static Log getDebugLogger(String productType, String processName, Class<?> clazz)
	{
		Logger debugLog = Logger.getLogger("events.operational." + productType + "." + processName);
		debugLog.setLogProductType(productType);
		// The result is the fully qualified class name, for example "a.b.C", with no '0'
		// replacement, and a null clazz throws here.
		debugLog.setProcessName(clazz.getName());
		debugLog.setTimeZone(Calendar.getInstance().getTimeZone());
		return new Log(debugLog);
	}

	public static boolean listenConfigFile()
	{
		boolean result = false;
		try
		{
			// If the resource is missing, confUrl is null and the next line throws. The catch
			// below then turns that into a false result.
			URL confUrl = Loader.getResource(logConfFile);
			// A plain file on disk can be watched for changes. Any other URL, such as one inside a
			// jar, is configured once and not re-read.
			if ("file".equals(confUrl.getProtocol()))
			{
				// toURI can throw for malformed URLs, and that too ends in the catch with result
				// false.
				DOMConfigurator.configureAndWatch(new File(confUrl.toURI()).getPath(), pollConfigFileDelay);
			}
			else
			{
				DOMConfigurator.configure(confUrl);
			}
			result = true;
		}
		catch (Exception e)
		{
			// The failure is reported at info level under this class's own logger name, not as an
			// exception to the caller.
			Logger log = Logger.getLogger(Log.class);
			log.info("Can not read log4j.xml file: " + e);
		}
		return result;
	}


	public static String getLogConfFile()
	{
		return logConfFile;
	}


	public static void setLogConfFile(String logConfFile)
	{
		Log.logConfFile = logConfFile;
	}

	public static long getPollConfigFiledelay()
	{
		return pollConfigFileDelay;
	}


	/**
	 * The new delay takes effect only on the next listenConfigFile call, and an existing watch
	 * keeps its old interval.
	 */
	public static void setPollConfigFiledelay(long pollConfigFileDelay)
	{
		Log.pollConfigFileDelay = pollConfigFileDelay;
	}


	public void setLevel(LogLevel level)
	{
		// Unlike most methods here, this call is not guarded, so an exception from the logger
		// reaches the caller.
		logger.setLevel(level);
	}

	public boolean isFatalEnabled()
	{
		try
		{
			// Any Throwable from the level check is reported as "not enabled", so callers skip
			// logging rather than fail.
			return logger.isEnabledFor(LogLevel.FATAL);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public void fatal(EventCode code)
	{
		try
		{
			// No level check is made first, so the EventMsg is built even when fatal output is
			// off. Any failure is silently dropped.
			logger.fatal(new EventMsg(code));
		}
		catch (Throwable e)
		{
		}
	}

	public void fatal(EventCode code, Object... o1)
	{
		try
		{
			// The varargs values are passed to EventMsg along with the code. The Throwable
			// overload below takes the exception ahead of them, so the two cannot be confused.
			logger.fatal(new EventMsg(code, o1));
		}
		catch (Throwable e)
		{
		}
	}

	public void fatal(EventCode code, Throwable ex, Object... o1)
	{
		try
		{
			logger.fatal(new EventMsg(code, o1), ex);
		}
		catch (Throwable e)
		{
		}
	}

	public boolean isErrorEnabled()
	{
		try
		{
			return logger.isEnabledFor(LogLevel.ERROR);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public void error(EventCode code)
	{
		try
		{
			logger.error(new EventMsg(code));
		}
		catch (Throwable e)
		{
		}
	}

	public void error(EventCode code, Object... o1)
	{
		try
		{
			logger.error(new EventMsg(code, o1));
		}
		catch (Throwable e)
		{
		}
	}

	public void error(EventCode code, Throwable ex, Object... o1)
	{
		try
		{
			logger.error(new EventMsg(code, o1), ex);
		}
		catch (Throwable e)
		{
		}
	}

	public boolean isWarnEnabled()
	{
		try
		{
			return logger.isEnabledFor(LogLevel.WARN);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * @deprecated Should use one of [info, warn, error, fatal] with an event ID
	 */	
	public void warn(String message)
	{
		try
		{
			// isWarnEnabled already returns false on any error, so a broken logger simply skips
			// the message.
			if (isWarnEnabled())
			{
				logger.warn(message);
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void warn(EventCode code)
	{
		try
		{
			logger.warn(new EventMsg(code));
		}
		catch (Throwable e)
		{
		}
	}

	public void warn(EventCode code, Object... o1)
	{
		try
		{
			logger.warn(new EventMsg(code, o1));
		}
		catch (Throwable e)
		{
		}
	}

	public void warn(EventCode code, Throwable ex, Object... o1)
	{
		try
		{
			logger.warn(new EventMsg(code, o1), ex);
		}
		catch (Throwable e)
		{
		}
	}

	public boolean isInfoEnabled()
	{
		try
		{
			return logger.isEnabledFor(LogLevel.INFO);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * @deprecated Should use one of [info, warn, error, fatal] with an event ID
	 */	
	public void info(String message)
	{
		// This writer has no try block and no level check, so an exception from the logger
		// propagates to the caller.
		logger.info(message);
	}

	public void info(EventCode code)
	{
		try
		{
			logger.info(new EventMsg(code));
		}
		catch (Throwable e)
		{
		}
	}

	public void info(EventCode code, Object... o1)
	{
		try
		{
			logger.info(new EventMsg(code, o1));
		}
		catch (Throwable e)
		{
		}
	}

	public void info(EventCode code, Throwable ex, Object... o1)
	{
		try
		{
			logger.info(new EventMsg(code, o1), ex);
		}
		catch (Throwable e)
		{
		}
	}

	public boolean isFineEnabled()
	{
		try
		{
			return logger.isEnabledFor(LogLevel.FINE);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public void fine(EventCode code)
	{
		try
		{
			// Checking the level first avoids building an EventMsg when fine output is disabled.
			if (isFineEnabled())
			{
				logger.fine(new EventMsg(code));
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void fine(EventCode code, Object... o1)
	{
		try
		{
			if (isFineEnabled())
			{
				logger.fine(new EventMsg(code, o1));
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void fine(EventCode code, Throwable ex, Object... o1)
	{
		try
		{
			if (isFineEnabled())
			{
				logger.fine(new EventMsg(code, o1), ex);
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * @deprecated Should use fine with an event ID
	 */	
	public void fine(String message)
	{
		try
		{
			if (isFineEnabled())
			{
				logger.fine(message);
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * @deprecated Should use fine with an event ID
	 */	
	public void fine(String message, Throwable t)
	{
		try
		{
			if (isFineEnabled())
			{
				logger.fine(message, t);
			}
		}
		catch (Throwable e)
		{
		}
	}

	public boolean isFinerEnabled()
	{
		try
		{
			return logger.isEnabledFor(LogLevel.FINER);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public void finer(EventCode code)
	{
		try
		{
			if (isFinerEnabled())
			{
				logger.finer(new EventMsg(code));
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void finer(EventCode code, Object... o1)
	{
		try
		{
			if (isFinerEnabled())
			{
				logger.finer(new EventMsg(code, o1));
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void finer(EventCode code, Throwable ex, Object... o1)
	{
		try
		{
			if (isFinerEnabled())
			{
				logger.finer(new EventMsg(code, o1), ex);
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * @deprecated Should use finer with an event ID
	 */
	public void finer(String message)
	{
		try
		{
			if (isFinerEnabled())
			{
				logger.finer(message);
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * @deprecated Should use finer with an event ID
	 */
	public void finer(String message, Throwable t)
	{
		try
		{
			if (isFinerEnabled())
			{
				logger.finer(message, t);
			}
		}
		catch (Throwable e)
		{
		}
	}

	public boolean isFinestEnabled()
	{
		try
		{
			return logger.isEnabledFor(LogLevel.FINEST);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public void finest(EventCode code)
	{
		try
		{
			if (isFinestEnabled())
			{
				logger.finest(new EventMsg(code));
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void finest(EventCode code, Object... o1)
	{
		try
		{
			if (isFinestEnabled())
			{
				logger.finest(new EventMsg(code, o1));
			}
		}
		catch (Throwable e)
		{
		}
	}

	public void finest(EventCode code, Throwable ex, Object... o1)
	{
		try
		{
			if (isFinestEnabled())
			{
				logger.finest(new EventMsg(code, o1), ex);
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * @deprecated Should use finest with an event ID
	 */
	public void finest(String message)
	{
		try
		{
			if (isFinestEnabled())
			{
				logger.finest(message);
			}
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * @deprecated Should use finest with an event ID
	 */
	public void finest(String message, Throwable t)
	{
		try
		{
			if (isFinestEnabled())
			{
				logger.finest(message, t);
			}
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * @deprecated Should use error with an event ID
	 */
	public void error(String message, Throwable t)
	{
		// Unlike the event-code error writers, this one takes a raw message string. Like them, it
		// makes no level check.
		try
		{
			logger.error(message, t);
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * @deprecated Should use warn with an event ID
	 */
	public void warn(String message, Throwable t)
	{
		try
		{
			logger.warn(message, t);
		}
		catch (Throwable e)
		{
		}
	}

	// Dots and dashes in the process name are replaced by '0'
	private static String fixProcessName(String processName)
	{
		// A null name is returned as null. Otherwise "presence-config.Core" becomes
		// "presence0config0Core".
		if (processName != null)
		{
			processName = processName.replace('.', '0');
			processName = processName.replace('-', '0');
		}
		return processName;
	}
}
