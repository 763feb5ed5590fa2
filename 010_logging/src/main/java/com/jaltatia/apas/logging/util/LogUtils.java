package com.jaltatia.apas.logging.util;

import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;

public final class LogUtils 
{
        /**
         * All members are static, so the class is never instantiated.
         */
        private LogUtils()
        {}

        
        
        /** Return the String representation of the supplied 
         * {@link Throwable}, which will include the {@link Throwable}, its cause and its message.
         *
         * If the supplied {@link Throwable} is null this method returns the empty string.
         *
         *<p>Null {@link Throwable#getMessage() messages} are replaced by the
         * {@link Throwable} class name</p>
         * 
         * @param t the possibly null {@link Throwable}
         * 
         */
        public static String toString(final Throwable t)
        {
                if (t == null) 
                { return ""; }
                
                final StringBuffer sb = new StringBuffer();
                final String clsName = t.getClass().getName();
                String message = t.getLocalizedMessage();
                //
                // Skip the message if it is the same as the cause message:
                //
                if (message != null && t.getCause() != null && t.getCause().toString().equals(message))
                {
                    // The single-argument Throwable constructor sets the message to
                    // cause.toString(), so repeating it here would print the cause twice.
                    message = null;
                }
                // Newlines become spaces so the whole chain stays on one log line. For a message
                // "a" with an IOException cause "b", the result is "a; Cause: b".
                if (message != null) 
                    { sb.append(message.replace('\n', ' ')); }
                else
                    { sb.append(clsName); }
                // The cause chain is followed by recursion, one "; Cause: " segment per level. A
                // cause identical to t itself is not followed.
                if (t.getCause() != null && t.getCause() != t) 
                { sb.append("; Cause: ").append(toString(t.getCause())); }
                
                return sb.toString();
        }
        
        /**
         * Converts a set of name/value pairs to a string representation.
         * For example, an actual parameter list name/value pairs lke so "host1","www.cnn.com'
         * will be represented as host1='www.cnn.com.
         * If a name only is supplied (no value), then only the name will appear in the returned string.
         *
         * @param  params Parameters to be represented
         * 
         * @return String representation of the parameters
         */
        public static String paramsToString(final Object ... params) 
        {
                // Returning early matters because an empty builder would reach substring(0, -1)
                // and throw.
                if (params == null || params.length == 0) { return ""; }
                
                // Pairs are taken in order and a trailing odd element is written as a bare name.
                // For example, ("host", "a", "port") gives host='a',port.
                final StringBuilder sb = new StringBuilder();
                
                //
                // Loop over all of the params to find the name/value pairs
                //
                for (int nameIndex = 0; nameIndex < params.length; nameIndex+=2) 
                {
                    //
                    // This is a name/value pair, so write it as so.
                    //
                    if (nameIndex + 1 < params.length) 
                        { sb.append(params[nameIndex]).append("='").append(params[nameIndex + 1]).append("',"); }
                    else
                        { sb.append(params[nameIndex]).append(","); }
                    
                }
                //
                // Remove the trailing separator
                //
                return sb.substring(0,sb.length()-1);
        }
        
        /**
         * Converts a set of name/value pairs to a string representation, but
         * only if finer logging is enabled on the supplied {@link Log}.  This 
         * method uses {@link Log#isFinerEnabled()} to avoid
         * the overhead associated with parameter evaluation.
         *
         * @param l the {@link Log} whose finer level is checked
         * @param  params Parameters to be represented
         * 
         * @return String representation of the parameters, if finer logging is enabled,
         * otherwise the empty string.
         */
        public static String paramsToStringIfOn(final Log l, final Object ... params) 
        {
                // l must not be null. Only the string building is skipped, because the varargs
                // array is built by the caller either way.
                if (l.isFinerEnabled()) 
                    { return paramsToString(params); }
                else            
                    { return "";}
        }
        
        
        /** Returns up to the first maxlen characters of the supplied string, without 
         * throwing {@link StringIndexOutOfBoundsException}.
         * */
        public static String head(final String s, final int maxlen)
        {
            if (s == null) { return ""; }
            // maxlen must not be negative for any non-null s, or substring throws. A null s gives
            // "", and a string no longer than maxlen is returned whole.
            if (s.length() < maxlen) { return s; }
            return s.substring(0, maxlen);
        }
        
        /** Called when a method is logically entered; it logs the 
         * parameters supplied by the case.  
         * @param debugLog The {@link Log} to which trace messages will be written
         * @param methodName The method's name
         * @param params the parameters
         */
        public static void traceMethodEnter(final Log debugLog, final String methodName, final Object params) { debugLog.finer(APASCode.OPERATION_INVOKED, methodName, params, "ENTER"); }
        
        
        /**
         * All trace methods log at finer level and tag the entry "ENTER" or "EXIT". This variant
         * adds the state after the parameters.
         */
        public static void traceMethodEnterWithState(final Log debugLog, final String methodName, final Object params, final Object state) { debugLog.finer(APASCode.OPERATION_INVOKED_AT_STATE, methodName, params, state, "ENTER");}
        
        
        /**
         * This variant adds the view after the parameters.
         */
        public static void traceMethodEnterOnInstance(final Log debugLog, final String methodName, final Object params, final Object view) { debugLog.finer(APASCode.OPERATION_INVOKED_ON_INST, methodName, params, view, "ENTER"); }
        
        /** Called when a method is logically exited; logs the 
         * parameters supplied by the case. */
        public static void traceMethodExit(final Log debugLog, final String methodName, final Object params, final Object state) { debugLog.finer(APASCode.OPERATION_RETURNS, methodName, params, state, "EXIT"); }
        
        
        /** Called when a method is logically exited; logs the 
         * parameters supplied by the case.
         */
        public static void traceMethodExit(final Log debugLog, final String methodName, final Object params) { debugLog.finer(APASCode.OPERATION_RETURNS, methodName, params, "", "EXIT"); }
        
        
        /** Uses the supplied the Log to put a line into the debug log when the 
         * supplied method is throwing the supplied {@link Exception}.
         * 
         */
        public static void traceMethodThrow(final Log debugLog, final String methodName, final Object params, final Exception e) { debugLog.finer(APASCode.OPERATION_THROWS_EXCEPTION, e, new Object[]{methodName, params, toString(e), "EXIT"}); }
        
        
        
}
