/*
 * Runs the database helpers against H2 in memory. createTables builds one shared database, binds
 * it under the JNDI names that the DAO factory, the locator and the ISIS connection look up, and
 * creates the resource-bundle schema and a people table. PeopleDAO goes through the base class's
 * statement wrapper so the tests can check the SQL that is logged and attached to failures. Tests
 * share the people table and so insert distinct names, while the id generator test uses databases
 * of its own.
 */
package com.lanbevio.util.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.util.BufferedValueObjectWriter;
import com.lanbevio.util.DAOException;
import com.lanbevio.util.DAOUtils;
import com.lanbevio.util.DatabaseResourceBundle;
import com.lanbevio.util.ISISConnectionException;
import com.lanbevio.util.ISISDatabaseConnection;
import com.lanbevio.util.J2ee;
import com.lanbevio.util.RecordingHandler;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;
import com.lanbevio.util.ejb.ServiceLocatorDAOFactoryImpl;
import com.lanbevio.util.ejb.SimpleTestServiceLocator;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Scanner;
import java.util.logging.LogRecord;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DAOs, id generation, database resource bundles, connections and buffered writers (J33-J37), on
 * H2 in memory with the data sources bound in embedded Tomcat's naming.
 */
public class DatabaseTest {

    /**
     * Set once by createTables and shared by every test; each test opens and closes its own
     * connections.
     */
    static DataSource dataSource;

    @BeforeClass
    public static void createTables() throws Exception {
        // NON_KEYWORDS=VALUE lets H2 accept "value" as a column name, which the resourceBundle
        // table uses.
        dataSource = J2ee.dataSource("dao;NON_KEYWORDS=VALUE");
        J2ee.bind("jdbc/DataSource", dataSource);
        J2ee.bind("jdbc/isisPool", dataSource);
        // This env entry names the class that the service-locator DAO factory instantiates.
        J2ee.bind("dao", PeopleDAO.class.getName());
        try (Connection connection = dataSource.getConnection();
                Statement statement = connection.createStatement();
                InputStream schema = DatabaseResourceBundle.class.getResourceAsStream("resourceBundle.sql")) {
            // The \A delimiter makes Scanner return the whole stream as one token, so the whole
            // script goes to a single execute call.
            statement.execute(new Scanner(schema, "UTF-8").useDelimiter("\\A").next());
            statement.execute("create table people(name varchar(20) primary key, age int)");
        }
    }

    public static class PeopleDAO extends AbstractDAO {
        String lastStatement;

        public PeopleDAO(Connection connection) {
            super(connection);
        }

        int add(String name, int age) throws DAOException, SQLException {
            // The second argument names the calling method; it appears as the log record's source
            // method checked below.
            PreparedStatement statement = prepareStatement("insert into people(name, age) values (?, ?)", "add");
            try {
                statement.setString(1, name);
                statement.setInt(2, age);
                // The returned statement's toString gives the SQL with the bound values filled in,
                // as the test asserts.
                lastStatement = statement.toString();
                return executeUpdate(statement);
            } finally {
                // Closed in finally so that a failed update still releases the statement.
                close(statement);
            }
        }

        Integer age(String name) throws DAOException, SQLException {
            PreparedStatement statement = prepareStatement("select age from people where name = ?", "age");
            try {
                statement.setString(1, name);
                ResultSet results = executeQuery(statement);
                // Null when no row matches, as for "bob".
                return results.next() ? results.getInt(1) : null;
            } finally {
                close(statement);
            }
        }
    }

    @Test
    public void daoRunsSqlThroughTheLoggingStatement() throws Exception {
        RecordingHandler log = new RecordingHandler("com.lanbevio.util.database");
        try (Connection connection = dataSource.getConnection()) {
            // Builds the DAO from its class, handing it the given connection.
            PeopleDAO dao = (PeopleDAO) new DAOFactoryImpl().create(PeopleDAO.class, connection);
            assertEquals(1, dao.add("ann", 30));
            assertEquals("insert into people(name, age) values ('ann', 30)", dao.lastStatement);
            // Logged at FINER, with PeopleDAO as source class and "add" as source method rather
            // than the base class that runs the statement.
            LogRecord record = log.find("executeUpdate: insert into people(name, age) values ('ann', 30)");
            assertEquals(java.util.logging.Level.FINER, record.getLevel());
            assertEquals(PeopleDAO.class.getName(), record.getSourceClassName());
            assertEquals("add", record.getSourceMethodName());
            assertEquals(Integer.valueOf(30), dao.age("ann"));
            assertNull(dao.age("bob"));
            try {
                // Reinserting ann breaks the primary key; the DAOException keeps the SQLException
                // as its cause and stores the failing SQL, with its values, under the property
                // java.sql.Statement.
                dao.add("ann", 31);
                fail();
            } catch (DAOException e) {
                assertTrue(e.getCause() instanceof SQLException);
                assertEquals("insert into people(name, age) values ('ann', 31)", e.getProperty("java.sql.Statement"));
            }
        } finally {
            log.close();
        }
    }

    @Test
    public void daoFactoriesCreateDaosFromTheEnvironment() throws Exception {
        ServiceLocatorDAOFactoryImpl factory = new ServiceLocatorDAOFactoryImpl();
        // The class comes from the "dao" env entry, and the factory supplies the connection
        // itself, which is why it is closed explicitly below.
        PeopleDAO dao = (PeopleDAO) factory.create(ServiceLocator.getInstance(true));
        try {
            assertEquals(1, dao.add("cy", 40));
            assertEquals(Integer.valueOf(40), dao.age("cy"));
        } finally {
            dao.getConnection().close();
        }
        try (Connection connection = dataSource.getConnection()) {
            SimpleTestServiceLocator locator = new SimpleTestServiceLocator(Collections.singletonMap("people",
                    PeopleDAO.class.getName()));
            // With an explicit key and connection, the DAO receives exactly that connection.
            assertSame(connection, ((PeopleDAO) factory.create(locator, "people", connection)).getConnection());
            try {
                // This locator has no "dao" reference, so the default key fails with the message
                // checked below.
                factory.create(locator, connection);
                fail();
            } catch (ServiceLocatorException e) {
                assertEquals("Unable to find DAO class name using dao", e.getMessage());
            }
            try {
                // String is not a DAO class, so creation fails with ObjectFactoryException.
                new DAOFactoryImpl().create(String.class.getName(), connection);
                fail();
            } catch (com.lanbevio.util.ObjectFactoryException expected) {
            }
        }
    }

    @Test
    public void idGeneratorsCountUpInBothSyntaxes() throws Exception {
        // Each mode gets its own in-memory database, so both can create a sequence named ids that
        // starts at 1.
        for (String mode : new String[] {"PostgreSQL", "Oracle"}) {
            try (Connection connection = J2ee.dataSource("ids" + mode + ";MODE=" + mode).getConnection();
                    Statement statement = connection.createStatement()) {
                statement.execute("create sequence ids");
                // The last argument picks the SQL syntax used to read the next value.
                DatabaseIdGenerator generator = DatabaseIdGenerator.getGenerator(connection, "ids", mode.toLowerCase());
                assertEquals(1, generator.getNextId());
                assertEquals(2, generator.getNextId());
                // Without a syntax argument, getGenerator reads the syntax from this system
                // property, which is cleared in finally so later code sees no value; it is the
                // same sequence, so the count continues at 3.
                System.setProperty(DatabaseIdGenerator.PROPERTY_KEY, mode.toLowerCase());
                try {
                    assertEquals(3, DatabaseIdGenerator.getGenerator(connection, "ids").getNextId());
                } finally {
                    System.clearProperty(DatabaseIdGenerator.PROPERTY_KEY);
                }
                try {
                    // An unknown sequence surfaces as LanbevioRuntimeException.
                    DatabaseIdGenerator.getGenerator(connection, "missing", mode.toLowerCase()).getNextId();
                    fail();
                } catch (com.lanbevio.util.LanbevioRuntimeException expected) {
                }
            }
        }
        // A null connection with the syntax mysql gives null rather than an exception.
        assertNull(DatabaseIdGenerator.getGenerator(null, "ids", "mysql"));
    }

    static class Messages extends DatabaseResourceBundle {
        Messages(Connection connection, boolean caching) {
            // "messages" picks rows by their name column; the flag chooses between keeping the
            // keys read once and querying each time.
            super(connection, "messages", caching);
        }
    }

    @Test
    public void resourceBundleReadsItsRows() throws Exception {
        try (Connection connection = dataSource.getConnection()) {
            PreparedStatement insert = connection.prepareStatement(
                    "insert into resourceBundle(name, keyname, value) values (?, ?, ?)");
            // The "other" row uses the same key but belongs to another bundle, so it must not
            // appear in "messages".
            for (String[] row : new String[][] {{"messages", "hello", "Hello"}, {"messages", "bye", "Goodbye"},
                    {"other", "hello", "Hi"}}) {
                insert.setString(1, row[0]);
                insert.setString(2, row[1]);
                insert.setString(3, row[2]);
                insert.executeUpdate();
            }
            Messages cached = new Messages(connection, true);
            Messages live = new Messages(connection, false);
            assertEquals("Hello", cached.getString("hello"));
            assertEquals("Goodbye", live.getString("bye"));
            // getKeys lists only this bundle's two keys.
            assertEquals(new HashSet(Arrays.asList("hello", "bye")), new HashSet(Collections.list(cached.getKeys())));
            insert.setString(1, "messages");
            insert.setString(2, "late");
            insert.setString(3, "Later");
            insert.executeUpdate();
            // The live bundle sees a row inserted after it was built, and its key count grows to
            // 3; the cached bundle does not, so "late" raises MissingResourceException there.
            assertEquals("Later", live.getString("late"));
            assertEquals(3, Collections.list(live.getKeys()).size());
            try {
                cached.getString("late");
                fail();
            } catch (MissingResourceException expected) {
            }
        }
    }

    @Test
    public void isisConnectionComesFromTheIsisPool() throws Exception {
        ISISDatabaseConnection isis = ISISDatabaseConnection.getInstance();
        Connection connection = isis.getConnection();
        // The connection comes from jdbc/isisPool, bound to the shared H2 source in createTables.
        assertTrue(connection.isValid(1));
        isis.closeConnection(connection);
        assertTrue(connection.isClosed());
        // Closing null does nothing.
        isis.closeConnection(null);
        try {
            // An unbound JNDI name fails as ISISConnectionException.
            isis.getConnection("java:comp/env/jdbc/none");
            fail();
        } catch (ISISConnectionException expected) {
        }
    }

    @Test
    public void closingAStatementQuietlyLogsItsFailure() {
        // Attached to com.lanbevio, so records from loggers below it in the hierarchy reach this
        // handler.
        RecordingHandler log = new RecordingHandler("com.lanbevio");
        try {
            // Every method of this proxy throws, so close always fails.
            Statement failing = J2ee.proxy(Statement.class, (proxy, method, args) -> {
                throw new SQLException("cannot close");
            });
            // Each failure is logged at WARNING instead of being thrown, and the variant taking a
            // message adds it to the logged text.
            DAOUtils.tryToCloseStatement(failing);
            DAOUtils.tryToCloseStatement(failing, "closing orders");
            // A null statement logs nothing, which is why exactly two records are expected.
            DAOUtils.tryToCloseStatement(null);
            assertEquals(java.util.logging.Level.WARNING, log.find("Failed to close database statement").getLevel());
            assertNotNull(log.find("Exception caught: caller's message=closing orders"));
            assertEquals(2, log.records.size());
        } finally {
            log.close();
        }
    }

    static class NameWriter extends BufferedValueObjectWriter {
        /**
         * Size of each batch passed to storeObjects, in call order.
         */
        final List<Integer> batches = new ArrayList<>();

        NameWriter(Connection connection) {
            // A buffer of 2 that accepts only String values.
            super(connection, 2, String.class);
        }

        /**
         * The base class calls this with the queued objects; throwing DAOException tells it the
         * batch was not stored.
         */
        protected void storeObjects(Connection connection, Collection queue) throws DAOException {
            batches.add(queue.size());
            try (PreparedStatement insert = connection.prepareStatement("insert into people(name) values (?)")) {
                for (Object name : queue) {
                    insert.setString(1, (String) name);
                    insert.addBatch();
                }
                insert.executeBatch();
            } catch (SQLException e) {
                throw new DAOException("Cannot store names", e);
            }
        }
    }

    @Test
    public void bufferedWriterStoresInBatches() throws Exception {
        NameWriter writer = new NameWriter(dataSource.getConnection());
        // One value is below the buffer size of 2, so nothing is written yet.
        writer.store("w1");
        assertEquals(Collections.emptyList(), writer.batches);
        // The second value fills the buffer and a batch of 2 is written; w3 then waits alone.
        writer.store("w2");
        writer.store("w3");
        try {
            // A non-String is refused with ClassCastException and does not join the queue.
            writer.store(Integer.valueOf(4));
            fail();
        } catch (ClassCastException expected) {
        }
        // flush writes the waiting w3 as a batch of 1, giving 2 then 1.
        writer.flush();
        assertEquals(Arrays.asList(2, 1), writer.batches);
        try (Connection connection = dataSource.getConnection();
                ResultSet count = connection.createStatement().executeQuery(
                        "select count(*) from people where name like 'w%'")) {
            count.next();
            assertEquals(3, count.getInt(1));
        }
        // w1 is already in the table; for now it only waits in the buffer.
        writer.store("w1");
        try {
            // w1 and w4 reach the size of 2, and the batch fails on the duplicate key.
            writer.store("w4");
            fail();
        } catch (DAOException expected) {
        }
        try {
            // The failed values stay queued, so w5 makes a batch of 3 (w1, w4, w5) that fails
            // again, leaving batches at 2, 1, 2, 3.
            writer.store("w5");
            fail();
        } catch (DAOException expected) {
        }
        assertEquals(Arrays.asList(2, 1, 2, 3), writer.batches);
        // After the writer's connection is closed, flush throws IllegalStateException.
        writer.closeConnection();
        try {
            writer.flush();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
