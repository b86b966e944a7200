// Stand-in for Forge's ForgeConfigSpec: config entries with defaults and checks, loaded from a TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> comments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * Each entry takes the file's value when that is valid, else its default. Missing or invalid
     * entries are written back with their defaults and comments.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            config.load();
            boolean corrected = false;
            for (ConfigValue<?> value : values) {
                Object stored = config.get(value.path);
                if (stored != null && value.validator.test(stored)) {
                    value.value = stored;
                } else {
                    value.value = value.defaultValue;
                    config.set(value.path, value.defaultValue);
                    corrected = true;
                }
            }
            if (corrected) {
                comments.forEach(config::setComment);
                config.save();
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            takeComment();
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        private String takeComment() {
            String path = String.join(".", section);
            if (comment != null) {
                comments.put(path, " " + comment);
                comment = null;
            }
            return path;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            section.add(name);
            value.path = takeComment();
            section.remove(section.size() - 1);
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // A stored list with any invalid element is replaced by the whole default here,
            // whereas Forge removes only the invalid elements and keeps the rest, falling back to
            // the default only if none remain.
            return add(name, new ConfigValue<>(defaultValue,
                stored -> stored instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T config = consumer.apply(this);
            return Pair.of(config, new ForgeConfigSpec(values, comments));
        }
    }

    public static class ConfigValue<T> {
        final T defaultValue;
        final Predicate<Object> validator;
        String path;
        Object value;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, stored -> stored instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            // An out-of-range number falls back to the default here, while Forge clamps it to the
            // nearer bound: with range 1 to 10, a stored 15 becomes the default in this stub but
            // 10 in Forge.
            super(defaultValue, stored -> stored instanceof Integer number && number >= min && number <= max);
        }
    }
}
