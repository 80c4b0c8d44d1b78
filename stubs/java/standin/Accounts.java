/*
 * Stand-in support, not part of any SDK: reads the accounts that the Facebook and Twitter
 * sign-in stand-ins answer with, from stubs/accounts.properties in the working directory
 * (the project root), or from the file the system property "stubs.accounts" names.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Accounts {

    public static final String FILE_PROPERTY = "stubs.accounts";
    public static final String DEFAULT_FILE = "stubs/accounts.properties";

    public static Properties load() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty(FILE_PROPERTY, DEFAULT_FILE))) {
            properties.load(in);
        }
        return properties;
    }
}
