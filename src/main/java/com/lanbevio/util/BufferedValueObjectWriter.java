package com.lanbevio.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

public abstract class BufferedValueObjectWriter {

    private final LinkedList queue = new LinkedList();
    private final Connection connection;
    private final int bufferSize;
    private final Class clazz;

    // The caller is responsible for disposing of supplied connection
    public BufferedValueObjectWriter(Connection connection, int bufferSize,
        Class valueObjectClass) {

        this.connection= connection;
        this.bufferSize = bufferSize;
        clazz = valueObjectClass;
    }

    // Store in memory, remembering to flush when the buffer is full
    public final synchronized void store(Object valueObject) throws DAOException {

        // Typesafe
        if (!valueObject.getClass().equals(clazz)) {
            throw new ClassCastException("Expecting object of class " + clazz + " but found " +
                    valueObject.getClass());
        }

        // Queue up and flush if full
        queue.addLast(valueObject);
        // The buffer flushes when the size reaches bufferSize. After a failed flush the objects
        // stay queued, so each later store tries again with the larger batch.
        if (queue.size() >= bufferSize) { flush(); }
    }

    // Store the queue and reset
    public final synchronized void flush() throws DAOException {

        // Bail if the connection is invalid
        try {
            // The connection is checked even when nothing is queued, so flushing an empty writer
            // still fails on a closed connection.
            if (connection.isClosed()){
                throw new IllegalStateException("Connection has been closed");
            }
        } catch (SQLException e) {
            throw new DAOException("Error during connection.isClosed()", e);
        }

        // Store the valueObjects and clear the queue
        if (!queue.isEmpty()) {
            // The queue is cleared only after storeObjects returns; if it throws, the objects stay
            // queued and the next flush offers them again.
            storeObjects(connection, queue);
            queue.clear();
        }
    }

    // Skeleton method for the class-specific storeObjects method
    protected abstract void storeObjects(Connection connection, Collection queue)
        throws DAOException;

    /** The owner of this object must eventually close the connection - allow this to be done
     * in sequence with the `flush` operation
     */
    public void closeConnection() {
        try {
            connection.close();
        } catch (SQLException e) {
        }
    }
}
