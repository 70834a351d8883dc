// Part of the DynamoDB and SQS stand-ins: where the system property "bikerace.aws.dir" names a
// directory, each stand-in keeps its state in a file there, so that every run of the phone on this
// machine (each its own process) sees the same tables and queues. An operation runs under a lock on
// the file: the state is read from it first, and written back after an operation that changes it.
// With the property unset the state stays in the process only.
package com.amazon.aws.tvmclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

class SharedStateFile {
    private final String name;

    SharedStateFile(String name) {
        this.name = name;
    }

    <T> T run(boolean write, Consumer<Object> load, Supplier<Object> state, Supplier<T> operation) {
        String dir = System.getProperty("bikerace.aws.dir");
        if (dir == null || dir.isEmpty()) {
            return operation.get();
        }
        synchronized (SharedStateFile.class) {
            new File(dir).mkdirs();
            File file = new File(dir, name);
            try (RandomAccessFile lockFile = new RandomAccessFile(new File(dir, name + ".lock"), "rw");
                 FileLock lock = lockFile.getChannel().lock()) {
                if (file.length() > 0) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        load.accept(in.readObject());
                    }
                }
                T result = operation.get();
                if (write) {
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                        out.writeObject(state.get());
                    }
                }
                return result;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Shared state " + file + ": " + e, e);
            }
        }
    }
}
