// Stand-in for the game's launcher: it does the game's part for this mod, and no more.
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;
import cpw.mods.modlauncher.api.TransformerVoteResult;
import cpw.mods.jarhandler.SecureJar;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Runs in the game folder, where config/ lives; its arguments are installed mod files, jars or
 * folders, each with a META-INF/mods.toml. Transformed classes are written to transformed/; then
 * the mods are constructed and their configs loaded, as the game loads mods.
 */
public final class StandInLauncher {
    public static void main(String[] args) throws Exception {
        List<Path> roots = new ArrayList<>();
        List<IModFileInfo> modFiles = new ArrayList<>();
        for (String arg : args) {
            Path path = Path.of(arg);
            Path root = Files.isDirectory(path) ? path : FileSystems.newFileSystem(path).getPath("/");
            List<IModInfo> mods = new ArrayList<>();
            for (Config mod : read(root.resolve("META-INF/mods.toml")).<List<Config>>get("mods")) {
                mods.add(new ModInfo(mod.get("modId")));
            }
            roots.add(root);
            modFiles.add(new ModFile(path, mods));
        }
        LoadingModList.instance = new LoadingModList(modFiles);

        for (ITransformationService service : ServiceLoader.load(ITransformationService.class)) {
            // The environment, the other services' names, the layer manager and, below, the voting
            // context are passed as null here, where ModLauncher passes real objects, so a service
            // or transformer that uses them throws only in this launcher.
            service.onLoad(null, Set.of());
            service.initialize(null);
            service.completeScan(null);
            for (ITransformer<ClassNode> transformer : service.transformers()) {
                for (ITransformer.Target target : transformer.targets()) {
                    String name = target.className().replace('.', '/');
                    for (Path root : roots) {
                        Path file = root.resolve(name + ".class");
                        if (!Files.exists(file) || transformer.castVote(null) != TransformerVoteResult.YES) {
                            continue;
                        }
                        ClassNode node = new ClassNode();
                        new ClassReader(Files.readAllBytes(file)).accept(node, 0);
                        node = transformer.transform(node, null);
                        ClassWriter writer = new ClassWriter(0);
                        node.accept(writer);
                        // Transformed bytes go to files under transformed/, rather than being
                        // applied when the class is loaded, as ModLauncher does.
                        Path out = Path.of("transformed", name + ".class");
                        Files.createDirectories(out.getParent());
                        Files.write(out, writer.toByteArray());
                        System.out.println(target.className() + " " + node.methods.stream().map(m -> m.name).toList());
                    }
                }
            }
        }

        // The game finds the mod classes and the mod bus subscribers by reading the class files.
        Map<String, String> modIds = new LinkedHashMap<>();
        Map<String, List<String>> subscribers = new HashMap<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    String className = node.name.replace('/', '.');
                    for (AnnotationNode annotation : node.visibleAnnotations == null
                            ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                        if (annotation.desc.equals(Type.getDescriptor(Mod.class))) {
                            modIds.put(className, (String) value(annotation, "value"));
                        } else if (annotation.desc.equals(Type.getDescriptor(Mod.EventBusSubscriber.class))
                                && value(annotation, "bus") instanceof String[] bus && bus[1].equals("MOD")) {
                            subscribers.computeIfAbsent((String) value(annotation, "modid"), id -> new ArrayList<>())
                                    .add(className);
                        }
                    }
                }
            }
        }

        List<ModConfig> configs = ModLoadingContext.get().configs;
        for (Map.Entry<String, String> mod : modIds.entrySet()) {
            configs.clear();
            Class.forName(mod.getKey()).getConstructor().newInstance();
            for (ModConfig config : configs) {
                String fileName = mod.getValue() + "-" + config.type().name().toLowerCase() + ".toml";
                // The config file must already exist, since Files.readString throws on a missing
                // file, whereas Forge creates a missing config with its defaults.
                config.spec().setConfig(read(Path.of("config", fileName)));
                // A plain ModConfigEvent is posted here, where Forge posts its
                // ModConfigEvent.Loading subclass.
                ModConfigEvent event = new ModConfigEvent();
                for (String subscriber : subscribers.getOrDefault(mod.getValue(), List.of())) {
                    for (Method method : Class.forName(subscriber).getDeclaredMethods()) {
                        if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                                && method.getParameterTypes()[0].isInstance(event)) {
                            method.setAccessible(true);
                            method.invoke(null, event);
                        }
                    }
                }
                System.out.println(fileName + " " + config.spec());
            }
        }
    }

    /** An annotation's element as ASM reads it from the class file, an enum as {descriptor, name}. */
    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    private static Config read(Path toml) throws IOException {
        return new TomlParser().parse(Files.readString(toml));
    }

    /** A mod file as the game's mod list holds it: its path, also its secure jar's, and its mods. */
    private record ModFile(Path getFilePath, List<IModInfo> getMods) implements IModFile, IModFileInfo {
        public IModFile getFile() {
            return this;
        }

        public SecureJar getSecureJar() {
            return () -> getFilePath;
        }
    }

    /** A mod of a mods.toml entry, whose namespace is its id. */
    private record ModInfo(String getModId) implements IModInfo {
        public String getNamespace() {
            return getModId;
        }
    }
}
