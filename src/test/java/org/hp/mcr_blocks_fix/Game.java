package org.hp.mcr_blocks_fix;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.StandInLauncher;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * The tests' game folder (Surefire's working directory, a new JVM for each test class): the four
 * mods of the transform job, and a start of the launcher on them and on this mod.
 */
public final class Game {
    public static final Path CONFIG = Path.of("config", "mcr_blocks_fix-common.toml");

    /** Writes the config file, or removes it when null, then starts the launcher. */
    public static void start(String config) throws Exception {
        if (config == null) {
            Files.deleteIfExists(CONFIG);
        } else {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        if (Files.exists(Path.of("transformed"))) {
            try (Stream<Path> old = Files.walk(Path.of("transformed"))) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        StandInLauncher.main(new String[] {"../classes",
                mod("ruby.jar", "ruby", "net/mcreator/ruby/block/RubyBlock", "net/mcreator/ruby/block/RubyBlock$1",
                        "net/mcreator/ruby/block/RubyOreBlock", "net/mcreator/ruby/item/RubyItem"),
                mod("gems.jar", "mcreator_gems", "com/gems/block/GemBlock"),
                mod("oakmod", "oakmod", "org/oak/block/OakBlock", "org/oak/block/OakPlanksBlock"),
                mod("badmcr.jar", "badmcr", "net/mcreator/badmcr/block/BadBlock")});
    }

    /** Each class in transformed/, by its internal name, with the names of its methods. */
    public static Map<String, List<String>> transformed() throws IOException {
        Map<String, List<String>> classes = new HashMap<>();
        try (Stream<Path> files = Files.walk(Path.of("transformed"))) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, 0);
                classes.put(node.name, node.methods.stream().map(method -> method.name).toList());
            }
        }
        return classes;
    }

    /** A jar, or a folder when the name has no .jar, holding a mods.toml and the classes. */
    private static String mod(String name, String modId, String... classes) throws IOException {
        Path path = Path.of("mods", name);
        Files.createDirectories(path.getParent());
        try (FileSystem jar = name.endsWith(".jar")
                ? FileSystems.newFileSystem(path, Map.of("create", "true")) : null) {
            Path root = jar == null ? path : jar.getPath("/");
            write(root.resolve("META-INF/mods.toml"), ("[[mods]]\nmodId = \"" + modId + "\"\n").getBytes());
            for (String className : classes) {
                ClassWriter writer = new ClassWriter(0);
                writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, className, null,
                        "java/lang/Object", null);
                writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "canHarvestBlock",
                        "(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/BlockGetter;"
                                + "Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;)Z", null, null);
                writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "use", "()V", null, null);
                write(root.resolve(className + ".class"), writer.toByteArray());
            }
        }
        return path.toString();
    }

    private static void write(Path path, byte[] bytes) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, bytes);
    }
}
