/*
 * Builds daemon threads whose names combine a per-factory prefix, numbered by a class-wide
 * instance count, with a per-factory counter that starts at 0.
 */
package com.jaltatia.apas.access.aclconfig;

import java.util.concurrent.ThreadFactory;

class DecisionThreadFactory implements ThreadFactory
{

    private static int instanceNumber = 0;
    private final String instance;
    private int counter = 0;

    public DecisionThreadFactory()
    {
        this.instance = "DecisionMakerThread-"
            + (++DecisionThreadFactory.instanceNumber);
    }

    @Override
    public Thread newThread(Runnable r)
    {
        Thread th = new Thread(r, this.instance + "-" + (this.counter++));
        // Daemon threads do not keep the JVM running once other threads finish.
        th.setDaemon(true);
        return th;
    }

}
