// Stand-in for the game's launcher: it does the game's part for this mod, and no more.
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;
import cpw.mods.modlauncher.api.TransformerVoteResult;
import cpw.mods.jarhandler.SecureJar;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

/**
 * Runs in the game folder, where config/ lives; its arguments are installed mod files, jars or
 * folders, each with a META-INF/mods.toml. Transformed classes are written to transformed/.
 */
public final class StandInLauncher {
    public static void main(String[] args) throws IOException {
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
                        Path out = Path.of("transformed", name + ".class");
                        Files.createDirectories(out.getParent());
                        Files.write(out, writer.toByteArray());
                        System.out.println(target.className() + " " + node.methods.stream().map(m -> m.name).toList());
                    }
                }
            }
        }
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
