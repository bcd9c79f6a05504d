import com.lanbevio.util.Worker;

import java.util.Properties;

/**
 * The README's example worker: prints the greeting that its properties name.
 */
public class HelloWorker implements Worker {
    private Properties properties;

    public void setProperties(Properties props) {
        properties = props;
    }

    public Properties getProperties() {
        return properties;
    }

    public void run() {
        System.out.println(properties.getProperty("greeting") + ", " + properties.getProperty("name") + "!");
    }
}
