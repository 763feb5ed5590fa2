/*
 * Checks the Log wrappers by capturing what log4j writes. Each factory method writes to a log4j
 * logger named events.<kind>.<environment>.<name>, with lines shaped "LEVEL [environment/name]
 * code [params]". The tests cover level filtering, mapping custom levels to log4j, exception
 * output, and the LogUtils string helpers.
 */
package com.jaltatia.apas.logging.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.util.LogUtils;
import com.jaltatia.common.logging.client.LogLevel;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogTest {

    /**
     * Attaches a StringWriter to the named log4j logger with layout "%p %m%n", so each event reads
     * as its level, a blank and the message. Turning off additivity keeps events out of the root
     * logger's appenders. Each test uses its own logger names, because loggers persist in log4j
     * and keep every appender added to them.
     */
    private static StringWriter capture(String name) {
        StringWriter out = new StringWriter();
        Logger logger = Logger.getLogger(name);
        logger.setAdditivity(false);
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        return out;
    }

    @Test
    public void operationalLoggerWritesEventsItsLevelAllows() {
        // The log4j name keeps "Op.A-b" as given, but the printed name turns both '.' and '-' into
        // '0': "Op0A0b".
        StringWriter out = capture("events.operational.prod.Op.A-b");
        Log log = Log.getOperationalLogger("prod", "Op.A-b");

        log.info(APASCode.OPERATION_INVOKED, "m", 7);
        // Once the level is WARN, info is dropped and error still passes.
        log.setLevel(LogLevel.WARN);
        assertFalse(log.isInfoEnabled());
        log.info(APASCode.OPERATION_RETURNS, "hidden");
        log.error(APASCode.OPERATION_THROWS_EXCEPTION, new IOException("disk"), "m");

        String text = out.toString();
        // The check is startsWith because the appender writes the exception's stack frames after
        // the "java.io.IOException: disk" line.
        assertTrue(text, text.startsWith("INFO [prod/Op0A0b] com.jaltatia.presence:OP_IF001 [m, 7]\n"
                + "ERROR [prod/Op0A0b] com.jaltatia.presence:OP_IF004 [m]\njava.io.IOException: disk\n"));
        assertFalse(text, text.contains("hidden"));
    }

    @Test
    public void securityAuditAndDebugLoggersUseTheirOwnNames() {
        StringWriter security = capture("events.security.prod.Sec");
        // The audit logger's log4j name uses the kind "configAudit".
        StringWriter audit = capture("events.configAudit.prod.Sec");
        StringWriter operational = capture("events.operational.prod.Sec");

        Log.getSecurityLogger("prod", "Sec").warn(APASCode.OPERATION_INVOKED, "s");
        Log.getAuditLogger("prod", "Sec").info(APASCode.OPERATION_INVOKED);
        // The debug logger writes to the operational logger of the same name. It prints the class
        // name in place of "Sec" inside the brackets.
        Log.getDebugLogger("prod", "Sec", LogTest.class).error(APASCode.OPERATION_INVOKED, "d");

        assertEquals("WARN [prod/Sec] com.jaltatia.presence:OP_IF001 [s]\n", security.toString());
        // With no params, the message ends at the code and has no brackets.
        assertEquals("INFO [prod/Sec] com.jaltatia.presence:OP_IF001\n", audit.toString());
        assertEquals("ERROR [prod/" + LogTest.class.getName() + "] com.jaltatia.presence:OP_IF001 [d]\n",
                operational.toString());
    }

    @Test
    public void finerLevelLetsFineAndFinerThroughButNotFinest() {
        StringWriter out = capture("events.operational.prod.Fine");
        Log log = Log.getOperationalLogger("prod", "Fine");
        // The default level does not reach fine.
        assertFalse(log.isFineEnabled());

        log.setLevel(LogLevel.FINER);
        // FINER lets fine and finer through, and finest stays off.
        assertTrue(log.isFineEnabled() && log.isFinerEnabled());
        assertFalse(log.isFinestEnabled());
        log.fine(APASCode.OPERATION_INVOKED, "1");
        log.finer(APASCode.OPERATION_INVOKED, "2");
        log.finest(APASCode.OPERATION_INVOKED, "3");
        // Method entry is logged at finer, with the method name, the arguments and "ENTER" as
        // params.
        LogUtils.traceMethodEnter(log, "run", "p");

        // In log4j, fine appears as DEBUG and finer as a level named FINER.
        assertEquals("DEBUG [prod/Fine] com.jaltatia.presence:OP_IF001 [1]\n"
                + "FINER [prod/Fine] com.jaltatia.presence:OP_IF001 [2]\n"
                + "FINER [prod/Fine] com.jaltatia.presence:OP_IF001 [run, p, ENTER]\n", out.toString());
    }

    @Test
    public void logUtilsRendersThrowablesAndParams() {
        IOException cause = new IOException("disk\nfull");
        // The expected text shows the cause's newline replaced by a blank. The wrapper built from
        // the cause alone appears as its class name.
        assertEquals("java.lang.RuntimeException; Cause: disk full", LogUtils.toString(new RuntimeException(cause)));
        // The message is used when present. A cause with no message appears as its class name.
        assertEquals("save failed; Cause: java.lang.IllegalStateException",
                LogUtils.toString(new Exception("save failed", new IllegalStateException())));
        assertEquals("", LogUtils.toString(null));

        // Params pair up as name='value', joined by commas. A last name left without a value
        // prints bare, as "flag".
        assertEquals("host='a',port='1',flag", LogUtils.paramsToString("host", "a", "port", 1, "flag"));
        assertEquals("", LogUtils.paramsToString());
    }
}
