package rest.data;

/**
 * Holder of the name/value pairs that a CHANGE_NEMO_CONFIG event carries in its "config" list.
 */
public class ChangeNemoConfigData {

    public static class KVConfig {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
