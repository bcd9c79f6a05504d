/*
 * Plays the EJB container with dynamic proxies: echoHome and counterHome stand in for a remote and
 * a local home, and context fakes the session, entity and message-driven contexts while recording
 * the calls made on them. bindEntries puts these proxies, a data source and plain env entries into
 * embedded Tomcat's naming before any test runs. The tests then drive the service locator, the
 * home factory, the EJB utilities, the bean base classes and the business delegates against those
 * bindings, checking results, exception types and the log records the beans write. The static
 * removed list is shared state, so tests clear it before asserting on it.
 */
package com.lanbevio.util.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.logging.Level;
import com.lanbevio.util.EJBUtils;
import com.lanbevio.util.J2ee;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.RecordingHandler;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;
import javax.ejb.MessageDrivenContext;
import javax.ejb.RemoveException;
import javax.ejb.SessionContext;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Service location, EJB homes, the bean bases and business delegates (J29-J32), on embedded
 * Tomcat's naming; the test plays the EJB container.
 */
public class EjbTest {

    public interface Echo extends EJBObject {
        String echo(String text) throws RemoteException;
    }

    public interface EchoHome extends EJBHome {
        Echo create() throws CreateException, RemoteException;
    }

    public interface Counter extends EJBLocalObject {
        int next();
    }

    public interface CounterHome extends EJBLocalHome {
        Counter create() throws CreateException;
    }

    /** Names of the beans removed so far. */
    static final List<String> removed = new ArrayList<>();

    /**
     * Each create call returns a new bean proxy; any other method on the home returns "echo home".
     */
    static EchoHome echoHome() {
        return J2ee.proxy(EchoHome.class, (home, method, args) -> {
            if (method.getName().equals("create")) {
                return J2ee.proxy(Echo.class, (bean, m, a) -> {
                    switch (m.getName()) {
                        case "echo":
                            return a[0];
                        case "remove":
                            removed.add("echo");
                            return null;
                        default:
                            // The default also covers toString, so a test can tell a created bean
                            // from its home.
                            return "echo bean";
                    }
                });
            }
            return "echo home";
        });
    }

    /**
     * A local home whose beans answer 1 to next and null to everything else.
     */
    static CounterHome counterHome() {
        return J2ee.proxy(CounterHome.class, (home, method, args) -> method.getName().equals("create")
                ? J2ee.proxy(Counter.class, (bean, m, a) -> m.getName().equals("next") ? 1 : null)
                : "counter home");
    }

    @SuppressWarnings("unchecked")
    static <T extends EJBContext> T context(Class<T> type, Object primaryKey, List<String> calls) {
        return J2ee.proxy(type, (context, method, args) -> {
            calls.add(method.getName());
            switch (method.getName()) {
                case "getPrimaryKey":
                    return primaryKey;
                case "getEJBObject":
                    return echoHome().create();
                case "toString":
                    return type.getSimpleName();
                default:
                    return null;
            }
        });
    }

    /**
     * The shared H2 data source, also bound as jdbc/DataSource for beans and locators.
     */
    static DataSource dataSource;

    @BeforeClass
    public static void bindEntries() throws Exception {
        dataSource = J2ee.dataSource("ejb");
        J2ee.bind("jdbc/DataSource", dataSource);
        J2ee.bind("ejb/Echo", echoHome());
        J2ee.bind("ejb/Counter", counterHome());
        J2ee.bind("jms/QueueConnectionFactory", J2ee.proxy(QueueConnectionFactory.class, (p, m, a) -> null));
        J2ee.bind("jms/Orders", J2ee.proxy(Queue.class, (p, m, a) -> "orders"));
        // Plain env entries: retries is a String that getInteger must parse, and delegate holds
        // the class name the delegate factory instantiates.
        J2ee.bind("greeting", "hello");
        J2ee.bind("retries", "3");
        J2ee.bind("enabled", Boolean.TRUE);
        J2ee.bind("home", new URL("http://localhost/"));
        J2ee.bind("delegate", GreetingDelegate.class.getName());
    }

    @Test
    public void serviceLocatorFindsEachKindOfEntry() throws Exception {
        // true asks for an instance that caches its lookups.
        ServiceLocator locator = ServiceLocator.getInstance(true);
        assertSame(dataSource, locator.getDataSource("jdbc/DataSource"));
        assertNotNull(locator.getQueueConnectionFactory("jms/QueueConnectionFactory"));
        assertEquals("orders", locator.getQueue("jms/Orders").toString());
        // "echo bean" from toString shows that the locator called create on the home instead of
        // returning the home.
        assertEquals("echo bean", locator.createRemoteObject("ejb/Echo", EchoHome.class).toString());
        assertEquals(1, ((Counter) locator.createLocalObject("ejb/Counter", CounterHome.class)).next());
        assertEquals("hello", locator.getString("greeting"));
        assertEquals(3, locator.getInteger("retries"));
        assertTrue(locator.getBoolean("enabled"));
        assertEquals(new URL("http://localhost/"), locator.getUrl("home"));
        assertEquals("hello", locator.getObject("greeting"));
        // Both a missing name and an entry of the wrong type fail as ServiceLocatorException.
        for (String name : new String[] {"jdbc/None", "greeting"}) {
            try {
                locator.getDataSource(name);
                fail(name);
            } catch (ServiceLocatorException expected) {
            }
        }
        try {
            // "hello" does not parse as an integer.
            locator.getInteger("greeting");
            fail();
        } catch (ServiceLocatorException expected) {
        }
        try {
            // EchoHome is a remote home, so it cannot produce a local object.
            locator.createLocalObject("ejb/Echo", EchoHome.class);
            fail();
        } catch (ServiceLocatorException expected) {
        }
    }

    @Test
    public void serviceLocatorCachesOnlyWhenAskedTo() throws Exception {
        // The caching instance keeps the first DataSource it finds, while the fresh one looks the
        // name up again on every call.
        ServiceLocator caching = ServiceLocator.getSynchronizedInstance(true);
        ServiceLocator fresh = ServiceLocator.getInstance(false);
        J2ee.bind("jdbc/Changing", J2ee.dataSource("first"));
        DataSource first = caching.getDataSource("jdbc/Changing");
        assertSame(first, fresh.getDataSource("jdbc/Changing"));
        // Rebinding replaces the entry, and only the non-caching locator notices.
        J2ee.bind("jdbc/Changing", J2ee.dataSource("second"));
        assertSame(first, caching.getDataSource("jdbc/Changing"));
        assertNotSame(first, fresh.getDataSource("jdbc/Changing"));
    }

    @Test
    public void simpleTestServiceLocatorAnswersFromItsReferences() throws Exception {
        Map references = Collections.singletonMap("dao", "com.example.Dao");
        // When given a data source, this locator returns it for any name.
        SimpleTestServiceLocator withData = new SimpleTestServiceLocator(references, dataSource);
        assertEquals("com.example.Dao", withData.getString("dao"));
        // A missing reference gives null, not an exception.
        assertNull(withData.getString("missing"));
        assertSame(dataSource, withData.getDataSource("jdbc/anything"));

        SimpleTestServiceLocator locator = new SimpleTestServiceLocator(references);
        try {
            locator.getDataSource("jdbc/DataSource");
            fail();
        } catch (ServiceLocatorException expected) {
        }
        // Without one, data sources come from its own naming context, and the result of the first
        // successful lookup is kept, so unbinding does not change the next answer.
        locator.getContext().bind("jdbc/DataSource", dataSource);
        assertSame(dataSource, locator.getDataSource("jdbc/DataSource"));
        locator.getContext().unbind("jdbc/DataSource");
        assertSame(dataSource, locator.getDataSource("jdbc/DataSource"));
    }

    @Test
    public void homesAreLookedUpAndNarrowed() throws Exception {
        // A full java:comp/env name here; the factory built from J2ee.env() below takes names
        // relative to that context.
        EJBHome home = EJBHomeFactory.getInstance().lookupHome("java:comp/env/ejb/Echo", EchoHome.class);
        assertEquals("echo bean", ((EchoHome) home).create().toString());
        EJBHomeFactory caching = EJBHomeFactory.getInstance(J2ee.env());
        // The second name is not bound, yet the cached home comes back, so the cache is keyed by
        // home interface, not by name.
        assertSame(caching.lookupHome("ejb/Echo", EchoHome.class), caching.lookupHome("ejb/Other", EchoHome.class));

        EchoHome narrowed = (EchoHome) EJBUtils.getNarrowed("java:comp/env/ejb/Echo", EchoHome.class);
        assertEquals("hi", narrowed.create().echo("hi"));
        Echo echo = (Echo) EJBUtils.create("java:comp/env/ejb/Echo", EchoHome.class);
        removed.clear();
        // The bean's remove runs once, and the null bean is ignored.
        EJBUtils.tryToRemove(echo);
        EJBUtils.tryToRemove(null);
        assertEquals(Collections.singletonList("echo"), removed);
        try {
            // A missing name gives an EJBException wrapping the NamingException.
            EJBUtils.getNarrowed("java:comp/env/ejb/Missing", EchoHome.class);
            fail();
        } catch (EJBException e) {
            assertTrue(e.getCause() instanceof javax.naming.NamingException);
        }
        try {
            // A bound String cannot be narrowed to EchoHome, which shows as ClassCastException.
            EJBUtils.getNarrowed("java:comp/env/greeting", EchoHome.class);
            fail();
        } catch (ClassCastException expected) {
        }
    }

    /**
     * Concrete subclasses that add nothing, so the tests see only the base behaviour.
     */
    public static class AccountBean extends AbstractSessionBean {
    }

    public static class OrderBean extends AbstractEntityBean {
    }

    public static class MailBean extends AbstractMessageDrivenBean {
        /**
         * Calls the base implementation, which writes the MESSAGE log record checked below.
         */
        public void onMessage(Object message) {
            super.onMessage(message);
        }
    }

    @Test
    public void sessionBeanActsThroughItsContainer() throws Exception {
        List<String> calls = new ArrayList<>();
        AccountBean bean = new AccountBean();
        // Before setSessionContext there is no context to delegate to, so setRollbackOnly throws
        // IllegalStateException.
        try {
            bean.setRollbackOnly();
            fail();
        } catch (IllegalStateException expected) {
        }
        bean.setSessionContext(context(SessionContext.class, null, calls));
        bean.ejbCreate();
        bean.ejbActivate();
        // The default connection comes from jdbc/DataSource; close reports success with true and
        // really closes it.
        Connection connection = bean.getConnection();
        assertFalse(connection.isClosed());
        assertTrue(bean.close(connection));
        assertTrue(connection.isClosed());
        assertEquals("hello", bean.lookup("greeting"));
        assertEquals("none", bean.lookup("missing", "none"));
        // Works with a remote home here and with the local Counter home below.
        Echo echo = (Echo) bean.createStatelessSessionBean("ejb/Echo", EchoHome.class);
        assertEquals("hi", echo.echo("hi"));
        assertEquals(1, ((Counter) bean.createStatelessSessionBean("ejb/Counter", CounterHome.class)).next());
        // getRemoteObject gives the context's EJB object, which is an echo bean here.
        assertEquals("hi", ((Echo) bean.getRemoteObject()).echo("hi"));
        bean.setRollbackOnly();
        assertTrue(calls.contains("setRollbackOnly"));
        SQLException cause = new SQLException("down");
        // A checked exception becomes the cause of a new EJBException, while an EJBException
        // passed in is returned unchanged.
        assertSame(cause, bean.ejbException(cause, "m", "failed").getCause());
        EJBException ejb = new EJBException("x");
        assertSame(ejb, bean.ejbException(ejb, "m", "failed"));
        try {
            // A missing env entry with no default gives an EJBException caused by
            // ServiceLocatorException.
            bean.lookup("missing");
            fail();
        } catch (EJBException e) {
            assertTrue(e.getCause() instanceof ServiceLocatorException);
        }
        try {
            bean.getConnection("jdbc/None");
            fail();
        } catch (EJBException expected) {
        }
        bean.ejbPassivate();
        bean.ejbRemove();
        // Lookups still work after passivate and remove.
        assertEquals("hello", bean.lookup("greeting"));
    }

    @Test
    public void entityBeanLogsItsPrimaryKey() throws Exception {
        RecordingHandler log = new RecordingHandler("com.lanbevio.util.ejb");
        try {
            OrderBean bean = new OrderBean();
            // The context's getPrimaryKey returns "order-7", which each lifecycle log line
            // includes.
            bean.setEntityContext(context(EntityContext.class, "order-7", new ArrayList<>()));
            bean.ejbActivate();
            bean.ejbLoad();
            bean.ejbStore();
            bean.postCreate();
            bean.ejbRemove();
            // Source class and method name the subclass and the lifecycle method, not a logging
            // helper.
            assertEquals("ejbLoad", log.find("LOAD order-7").getSourceMethodName());
            assertNotNull(log.find("STORE order-7"));
            assertNotNull(log.find("CREATED order-7"));
            assertEquals(OrderBean.class.getName(), log.find("REMOVE order-7").getSourceClassName());
            bean.unsetEntityContext();
            try {
                // With the context unset, ejbLoad throws IllegalStateException.
                bean.ejbLoad();
                fail();
            } catch (IllegalStateException expected) {
            }
        } finally {
            log.close();
        }
    }

    @Test
    public void messageDrivenBeanLogsItsMessages() throws Exception {
        RecordingHandler log = new RecordingHandler("com.lanbevio.util.ejb");
        try {
            MailBean bean = new MailBean();
            bean.setMessageDrivenContext(context(MessageDrivenContext.class, null, new ArrayList<>()));
            bean.ejbCreate();
            bean.onMessage("parcel");
            assertEquals("onMessage", log.find("MESSAGE parcel").getSourceMethodName());
            // ejbCreate logged the context's toString, which the fake context gives as its simple
            // type name.
            assertNotNull(log.find("CREATE MessageDrivenContext"));
            assertNotNull(bean.getMessageDrivenContext());
            try {
                // A message-driven bean has no remote object, so getRemoteObject is unsupported.
                bean.getRemoteObject();
                fail();
            } catch (UnsupportedOperationException expected) {
            }
            bean.ejbRemove();
        } finally {
            log.close();
        }
    }

    public static class GreetingDelegate extends BusinessDelegate {
        String greeting() {
            // lookup returns Object, hence the cast.
            return (String) lookup("greeting");
        }
    }

    public static class NamedDelegate extends BusinessDelegate {
        final String name;

        /**
         * The only constructor takes a String, so the factory must be given the parameter types
         * and the arguments.
         */
        public NamedDelegate(String name) {
            this.name = name;
        }
    }

    @Test
    public void businessDelegateLooksUpAndCreatesBeans() throws Exception {
        GreetingDelegate delegate = new GreetingDelegate();
        assertEquals("hello", delegate.greeting());
        // The default is returned for a missing entry.
        assertEquals(7, delegate.lookup("missing", 7));
        EchoHome home = (EchoHome) delegate.lookupRemoteObject("ejb/Echo", EchoHome.class);
        assertEquals("hi", home.create().echo("hi"));
        Echo echo = (Echo) delegate.createStatelessSessionBean("ejb/Echo", EchoHome.class);
        removed.clear();
        // remove returns true after calling the bean's remove.
        assertTrue(delegate.remove(echo));
        assertEquals(Collections.singletonList("echo"), removed);
        assertEquals(1, ((Counter) delegate.createStatelessSessionBean("ejb/Counter", CounterHome.class)).next());
        try {
            delegate.lookup("missing");
            fail();
        } catch (DelegateException e) {
            // The helper keeps the log level under the java.util.logging.Level class key, and its
            // value is expected to be the project's own SEVERE.
            assertEquals("No local env entry for missing", e.getMessage());
            assertEquals(Level.SEVERE, e.getHelper().getProperty(java.util.logging.Level.class));
        }
        try {
            delegate.createStatelessSessionBean("ejb/Missing", EchoHome.class);
            fail();
        } catch (DelegateException expected) {
        }
        // An empty test context replaces the delegate's lookups, so greeting fails until
        // unsetLocalContext restores the default.
        delegate.setLocalContext(new com.lanbevio.test.TestServiceLocator.TestContext());
        try {
            delegate.greeting();
            fail();
        } catch (DelegateException expected) {
        }
        delegate.unsetLocalContext();
        assertEquals("hello", delegate.greeting());
    }

    @Test
    public void delegateFactoryCreatesDelegates() throws Exception {
        DelegateFactory factory = new DelegateFactoryImpl();
        assertTrue(factory.create(GreetingDelegate.class) instanceof GreetingDelegate);
        assertTrue(factory.create(GreetingDelegate.class.getName()) instanceof GreetingDelegate);
        ServiceLocator locator = ServiceLocator.getInstance(false);
        // The "delegate" env entry holds GreetingDelegate's class name.
        assertEquals("hello", ((GreetingDelegate) factory.create(locator, "delegate")).greeting());
        NamedDelegate named = (NamedDelegate) factory.create(NamedDelegate.class.getName(),
                new Class[] {String.class}, new Object[] {"orders"});
        assertEquals("orders", named.name);
        try {
            // With an empty reference map the entry is missing, and the message below names the
            // key.
            factory.create(new SimpleTestServiceLocator(new HashMap()), "delegate", new Class[0], new Object[0]);
            fail();
        } catch (ObjectFactoryException e) {
            assertEquals("Unable to determine class name, missing env-entry: delegate", e.getMessage());
        }
        try {
            factory.create("com.example.NoSuchDelegate");
            fail();
        } catch (ObjectFactoryException e) {
            // An unknown class name surfaces with ClassNotFoundException as the cause.
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void delegateExceptionConvertsCheckedExceptions() {
        Delegate source = new GreetingDelegate();
        IOException checked = new IOException("disk");
        // A checked exception becomes a DelegateException that carries the given message and the
        // original exception as its cause.
        RuntimeException converted = DelegateException.convert(checked, source, "Cannot save");
        assertTrue(converted instanceof DelegateException);
        assertSame(checked, converted.getCause());
        assertEquals("Cannot save", converted.getMessage());
        IllegalStateException unchecked = new IllegalStateException();
        // A runtime exception is returned as it is, not wrapped.
        assertSame(unchecked, DelegateException.convert(unchecked, source, "Cannot save"));
    }
}
