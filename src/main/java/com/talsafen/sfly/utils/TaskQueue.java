/*
 * Runs Runnables on new threads with at most 50 running at a time. Tasks wait in FIFO order in
 * pending. Each task must call didComplete with itself when it ends, so a waiting task can start.
 */
package com.talsafen.sfly.utils;

import java.util.ArrayList;

public class TaskQueue {
    private static TaskQueue instance;

    public static TaskQueue getInstance(){
        if(instance == null){
            instance = new TaskQueue();
        }
        return instance;
    }

    private ArrayList<Runnable> running;
    private ArrayList<Runnable> pending;

    public TaskQueue() {
        running = new ArrayList<Runnable>();
        pending = new ArrayList<Runnable>();
    }

    public synchronized void push(Runnable task){
        pending.add(task);
        // At the limit the task stays queued and starts only after some didComplete call.
        if(running.size() < 50){
            runNext();
        }
    }

    private void runNext(){
        if(!pending.isEmpty()){
            Runnable task = pending.get(0);
            pending.remove(0);
            running.add(task);
            new Thread(task).start();
        }
    }

    /**
     * Without this call a finished task keeps its slot, and once all 50 are held, new tasks never
     * start.
     */
    public synchronized void didComplete(Runnable task){
        running.remove(task);
        runNext();
    }

}
