// Stand-in for the game's Forge type: only the members that this mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private UnmodifiableConfig config;

    /** Takes the config loaded from the file, which each value then reads. */
    public void setConfig(UnmodifiableConfig config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return values.stream().map(value -> value.path + " = " + value.get()).toList().toString();
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();

        public Builder comment(String comment) {
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            ConfigValue<List<? extends T>> value = new ConfigValue<>(spec, path, defaultValue, elementValidator);
            spec.values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec spec;
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> elementValidator;

        ConfigValue(ForgeConfigSpec spec, String path, T defaultValue, Predicate<Object> elementValidator) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.elementValidator = elementValidator;
        }

        /** The loaded value, corrected: the default when missing or no list, else without invalid elements. */
        @SuppressWarnings("unchecked")
        public T get() {
            return spec.config.get(path) instanceof List<?> list
                    ? (T) list.stream().filter(elementValidator).toList() : defaultValue;
        }
    }
}
