// Stand-in for Forge's ForgeConfigSpec: flat, typed, validated values with defaults and comments.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // The host's side of a load, called by ModConfig: sets the comments, resets absent or invalid
    // values to their defaults, then makes get() return the config's values. Returns reset keys.
    public List<String> correctAndAccept(CommentedConfig config) {
        List<String> corrected = new ArrayList<>();
        for (ConfigValue<?> value : values) {
            if (value.comment != null) {
                config.setComment(value.key, value.comment);
            }
            // An out-of-range number is reset to the default here; Forge clamps it to the nearer
            // bound of its range.
            if (value.reader.apply(config.get(value.key)) == null) {
                config.set(value.key, value.defaultValue);
                corrected.add(value.key);
            }
        }
        for (ConfigValue<?> value : values) {
            value.accept(config.get(value.key));
        }
        return corrected;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue, take(null)));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            // The range line here always reads min ~ max; Forge writes an int range whose max is
            // Integer.MAX_VALUE as > min, and one whose min is Integer.MIN_VALUE as < max.
            return add(new IntValue(key, defaultValue, take(min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, take(min + " ~ " + max), min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
                String key, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(key, defaultValue, take(null),
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)
                            ? (List<? extends T>) List.copyOf(list) : null));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        // Returns the pending comment (with a range line, if given) and clears it.
        private String take(String range) {
            String text = comment;
            comment = null;
            if (range == null) {
                return text;
            }
            return (text == null ? "" : text + "\n") + "Range: " + range;
        }
    }

    public static class ConfigValue<T> {
        private final String key;
        private final T defaultValue;
        private final String comment;
        // Turns a raw config value into T, or returns null when it is absent or invalid.
        private final Function<Object, T> reader;
        private volatile T value;

        private ConfigValue(String key, T defaultValue, String comment, Function<Object, T> reader) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
        }

        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return value;
        }

        private void accept(Object raw) {
            value = reader.apply(raw);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(String key, boolean defaultValue, String comment) {
            super(key, defaultValue, comment, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private IntValue(String key, int defaultValue, String comment, int min, int max) {
            super(key, defaultValue, comment,
                    o -> o instanceof Integer i && i >= min && i <= max ? i : null);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private DoubleValue(String key, double defaultValue, String comment, double min, double max) {
            super(key, defaultValue, comment, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
