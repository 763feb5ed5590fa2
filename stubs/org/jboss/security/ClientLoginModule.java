/*
 * Stand-in for JBoss's client login module (org.jboss.security.ClientLoginModule), which no registry serves for
 * Java 17. Like JBoss's, it checks nothing: it takes the name and password from the callback handler and, on
 * commit, keeps them for the calling thread as the identity its remote calls carry; logout forgets them.
 */
package org.jboss.security;

import com.sun.security.auth.UserPrincipal;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class ClientLoginModule implements LoginModule {

    private static final ThreadLocal<Principal> PRINCIPAL = new ThreadLocal<Principal>();
    private static final ThreadLocal<char[]> CREDENTIAL = new ThreadLocal<char[]>();

    private CallbackHandler handler;
    private String name;
    private char[] password;

    /** @return the principal the calling thread logged in with, or null */
    public static Principal getPrincipal() {
        return PRINCIPAL.get();
    }

    /** @return the password the calling thread logged in with, or null */
    public static char[] getCredential() {
        return CREDENTIAL.get();
    }

    /**
     * The subject, shared state and options go unused here, unlike JBoss's module, which reads
     * options such as password-stacking and multi-threaded.
     */
    public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
        this.handler = handler;
    }

    public boolean login() throws LoginException {
        if (handler == null) {
            throw new LoginException("No callback handler");
        }
        NameCallback nc = new NameCallback("User name: ");
        PasswordCallback pc = new PasswordCallback("Password: ", false);
        try {
            handler.handle(new Callback[] {nc, pc});
        } catch (Exception e) {
            LoginException le = new LoginException(e.toString());
            le.initCause(e);
            throw le;
        }
        name = nc.getName();
        password = pc.getPassword();
        return true;
    }

    public boolean commit() {
        PRINCIPAL.set(name == null ? null : new UserPrincipal(name));
        CREDENTIAL.set(password);
        return true;
    }

    public boolean abort() {
        name = null;
        password = null;
        return true;
    }

    public boolean logout() {
        PRINCIPAL.remove();
        CREDENTIAL.remove();
        return true;
    }
}
