// Stand-in for the Bukkit server API: a task for the scheduler.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    // Asynchronous tasks run in order, on one background thread.
    private static final ExecutorService async = Executors.newSingleThreadExecutor( task -> {
        Thread thread = new Thread( task, "Async tasks" );
        thread.setDaemon( true );
        return thread;
    } );
    private static int pending = 0;

    /**
     * Bukkit may run async tasks at once on several threads.
     */
    public void runTaskAsynchronously( JavaPlugin plugin ) {
        count( 1 );
        async.execute( () -> {
            try {
                run();
            } catch ( RuntimeException e ) {
                // As a server does, an error in a task is printed and the next tasks run.
                e.printStackTrace();
            } finally {
                count( -1 );
            }
        } );
    }

    private static synchronized void count( int change ) {
        pending += change;
        BukkitRunnable.class.notifyAll();
    }

    // For the server: waits until every queued task has run, those that they queue included.
    public static synchronized void waitForTasks() throws InterruptedException {
        while ( pending > 0 ) BukkitRunnable.class.wait();
    }
}
