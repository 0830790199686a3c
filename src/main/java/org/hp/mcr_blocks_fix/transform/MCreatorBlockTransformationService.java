/*
 * Picks the block classes handed to one MCreatorBlockTransformer at mod-launcher time. scanTargets
 * runs once, from whichever of completeScan or transformers comes first. It walks each loaded mod
 * file and fills TARGET_CLASSES with class names found in jars or directories. The Forge config is
 * not loaded yet, so the whitelist and blacklist are parsed straight from the TOML file, which is
 * created if it is missing. The detected ids are then written back into that same file.
 */
package org.hp.mcr_blocks_fix.transform;

import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.IModuleLayerManager;
import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MCreatorBlockTransformationService implements ITransformationService {
    private static final Logger LOGGER = LoggerFactory.getLogger("McrBlocksFixTransformer");
    /**
     * Shared state: scanTargets fills it and transformers passes it to the transformer.
     */
    private static final Set<String> TARGET_CLASSES = new LinkedHashSet<>();
    private static final Path CONFIG_PATH = Path.of("config", "mcr_blocks_fix-common.toml");

    /**
     * Set before any work starts, so a scan that fails part way is not retried and keeps whatever
     * targets it already added.
     */
    private static boolean scanned;

    @Override
    public String name() {
        return "mcr_blocks_fix";
    }

    @Override
    public void initialize(IEnvironment environment) {
    }

    @Override
    public List<Resource> completeScan(IModuleLayerManager layerManager) {
        scanTargets();
        // The scan is only triggered here; no extra resources are added.
        return Collections.emptyList();
    }

    @Override
    public void onLoad(IEnvironment environment, Set<String> otherServices) {
    }

    @Override
    public List<ITransformer> transformers() {
        // Also called here in case completeScan has not run yet; the scanned flag makes a second
        // call return at once.
        scanTargets();
        if (TARGET_CLASSES.isEmpty()) {
            return Collections.emptyList();
        }
        return List.of(new MCreatorBlockTransformer(TARGET_CLASSES));
    }

    /**
     * Synchronizing on the class keeps two threads from both passing the flag check.
     */
    private static synchronized void scanTargets() {
        if (scanned) {
            return;
        }
        scanned = true;

        try {
            LoadingModList modList = LoadingModList.get();
            if (modList == null) {
                // With no mod list there is nothing to scan, and since scanned is already true, no
                // later call tries again.
                return;
            }

            Set<String> whitelist = readConfigList("whitelistModIds");
            Set<String> blacklist = readConfigList("blacklistModIds");

            LinkedHashSet<String> detected = new LinkedHashSet<>();
            for (IModFileInfo modFileInfo : modList.getModFiles()) {
                IModFile modFile = modFileInfo.getFile();
                if (modFile == null) {
                    continue;
                }

                // One strict scan per file, shared by every mod in it. Any block class on an
                // mcreator path marks all mods in that file as automatic.
                Set<String> strict = scanModFile(modFile, ScanMode.STRICT);
                for (IModInfo modInfo : modFileInfo.getMods()) {
                    String modId = modInfo.getModId();
                    // For example, a mod "examplemod" whose file holds
                    // "com/x/mcreator/block/FooBlock.class" is automatic even though its id lacks
                    // "mcreator".
                    boolean automatic = hasMcreatorFeature(modId, modInfo.getNamespace())
                            || !strict.isEmpty();

                    if (automatic) {
                        detected.add(modId);
                    }

                    // Whitelist wins over blacklist and automatic detection
                    if (whitelist.contains(modId)) {
                        // Manual mode rescans the file without the mcreator path rule, so every
                        // top-level class ending in Block under a /block/ folder is targeted.
                        TARGET_CLASSES.addAll(scanModFile(modFile, ScanMode.MANUAL));
                    } else if (!blacklist.contains(modId) && automatic) {
                        // A blacklisted mod adds no classes but is still listed in detected.
                        TARGET_CLASSES.addAll(strict);
                    }
                }
            }

            // Written even when empty, so ids from an earlier run that are no longer found are
            // cleared.
            writeDetectedModIds(detected);
            LOGGER.info("Prepared {} MCreator block classes for transformation; detected {} MCreator mod ids",
                    TARGET_CLASSES.size(), detected.size());
        } catch (Throwable throwable) {
            LOGGER.warn("Failed to scan MCreator block classes", throwable);
        }
    }

    private static Set<String> scanModFile(IModFile modFile, ScanMode mode) {
        Path path = getExistingModPath(modFile);
        // A mod file with no readable path gives no classes rather than an error.
        if (path == null || !Files.exists(path)) {
            return Collections.emptySet();
        }

        try {
            // Directory mod files are walked; anything else is opened as a jar.
            if (Files.isDirectory(path)) {
                return scanDirectory(path, mode);
            }
            return scanJar(path, mode);
        } catch (IOException exception) {
            LOGGER.warn("Failed to scan mod file: {}", path, exception);
            return Collections.emptySet();
        }
    }

    private static Path getExistingModPath(IModFile modFile) {
        Path filePath = modFile.getFilePath();
        // Prefers getFilePath and falls back to the secure jar's primary path; any error in the
        // fallback yields null.
        if (filePath != null && Files.exists(filePath)) {
            return filePath;
        }

        try {
            Path primaryPath = modFile.getSecureJar().getPrimaryPath();
            if (primaryPath == null || !Files.exists(primaryPath)) {
                return null;
            }
            return primaryPath;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Set<String> scanJar(Path path, ScanMode mode) throws IOException {
        LinkedHashSet<String> classNames = new LinkedHashSet<>();
        try (JarFile jarFile = new JarFile(path.toFile())) {
            jarFile.stream()
                    .map(JarEntry::getName)
                    .filter(entryName -> isMcreatorBlockClass(entryName, mode))
                    .map(MCreatorBlockTransformationService::toClassName)
                    .forEach(classNames::add);
        }
        return classNames;
    }

    private static Set<String> scanDirectory(Path root, ScanMode mode) throws IOException {
        LinkedHashSet<String> classNames = new LinkedHashSet<>();
        try (Stream<Path> stream = Files.walk(root)) {
            stream.filter(Files::isRegularFile)
                    .map(root::relativize)
                    .map(relativePath -> relativePath.toString().replace('\\', '/'))
                    .filter(entryName -> isMcreatorBlockClass(entryName, mode))
                    .map(MCreatorBlockTransformationService::toClassName)
                    .forEach(classNames::add);
        }
        return classNames;
    }

    private static boolean isMcreatorBlockClass(String entryName, ScanMode mode) {
        // For example, "com/a/mcreator/block/RubyBlock.class" passes.
        // "com/a/block/RubyBlock$1.class" fails on '$', and "com/a/block/RubyBlockItem.class"
        // fails the suffix test. "block/RubyBlock.class" at the root fails, because the test needs
        // a slash before "block".
        boolean blockClass = entryName.contains("/block/")
                && entryName.endsWith("Block.class")
                && !entryName.contains("$");
        if (!blockClass) {
            return false;
        }
        return mode == ScanMode.MANUAL
                || entryName.contains("/mcreator/")
                || entryName.startsWith("mcreator/");
    }

    private static boolean hasMcreatorFeature(String modId, String namespace) {
        // A null is treated as empty, and lowercasing lets "MCreatorMod" match.
        String lowerModId = modId == null ? "" : modId.toLowerCase();
        String lowerNamespace = namespace == null ? "" : namespace.toLowerCase();
        return lowerModId.contains("mcreator") || lowerNamespace.contains("mcreator");
    }

    private static String toClassName(String entryName) {
        // For example, "com/a/block/RubyBlock.class" becomes "com.a.block.RubyBlock".
        return entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.');
    }

    // Reads a single-line TOML list straight from the file, as this runs before the regular config is loaded
    private static Set<String> readConfigList(String key) {
        // If the file is missing and cannot be created, the check below returns an empty set.
        ensureConfigFile();
        LinkedHashSet<String> values = new LinkedHashSet<>();
        if (!Files.exists(CONFIG_PATH)) {
            return values;
        }

        try {
            for (String line : Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                // Only lines that start with exactly the key followed by " = [" match, so "key=["
                // or a list spread over several lines is ignored, and only the text up to the
                // first ']' is read.
                String prefix = key + " = [";
                if (!trimmed.startsWith(prefix)) {
                    continue;
                }

                int start = trimmed.indexOf('[');
                int end = trimmed.indexOf(']', start + 1);
                if (start < 0 || end < 0) {
                    continue;
                }

                // For example, ["a", "b", ""] splits into a, b and an empty value; quotes are
                // removed and the blank entry is dropped, leaving {a, b}.
                Arrays.stream(trimmed.substring(start + 1, end).split(","))
                        .map(String::trim)
                        .map(value -> value.replace("\"", ""))
                        .filter(value -> !value.isBlank())
                        .forEach(values::add);
            }
        } catch (IOException exception) {
            LOGGER.warn("Failed to read early transformer config: {}", CONFIG_PATH, exception);
        }
        return values;
    }

    private static void ensureConfigFile() {
        if (Files.exists(CONFIG_PATH)) {
            return;
        }

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // Writes each list on one line, in the form readConfigList and writeDetectedModIds
            // look for.
            Files.writeString(CONFIG_PATH, """
                    # 强制转换的模组 ID，优先级高于黑名单和自动扫描
                    whitelistModIds = []
                    # 禁止转换的模组 ID，白名单中的模组仍然优先
                    blacklistModIds = []
                    # 自动扫描发现的 MCreator 模组 ID，仅用于查看
                    detectedModIds = []
                    """, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LOGGER.warn("Failed to create early transformer config: {}", CONFIG_PATH, exception);
        }
    }

    private static void writeDetectedModIds(Set<String> detectedModIds) {
        ensureConfigFile();
        if (!Files.exists(CONFIG_PATH)) {
            return;
        }

        try {
            List<String> lines = new ArrayList<>();
            boolean replaced = false;
            for (String line : Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8)) {
                // Every matching line is replaced; all other lines, including comments, are kept
                // as they are.
                if (line.trim().startsWith("detectedModIds = [")) {
                    lines.add(toTomlListLine("detectedModIds", detectedModIds));
                    replaced = true;
                } else {
                    lines.add(line);
                }
            }

            if (!replaced) {
                // If no detected line was found, a blank separator is added when the file does not
                // already end with one, followed by a comment and the list.
                if (!lines.isEmpty() && !lines.get(lines.size() - 1).isBlank()) {
                    lines.add("");
                }
                lines.add("# 自动扫描发现的 MCreator 模组 ID，仅用于查看");
                lines.add(toTomlListLine("detectedModIds", detectedModIds));
            }

            // The whole file is rewritten from the collected lines.
            Files.write(CONFIG_PATH, lines, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LOGGER.warn("Failed to write detected MCreator mod ids: {}", CONFIG_PATH, exception);
        }
    }

    private static String toTomlListLine(String key, Set<String> values) {
        return key + " = ["
                + values.stream()
                .sorted()
                .map(value -> "\"" + value + "\"")
                .collect(Collectors.joining(", "))
                + "]";
    }

    /**
     * STRICT needs an mcreator path segment; MANUAL accepts any matching block class.
     */
    private enum ScanMode {
        STRICT,
        MANUAL
    }
}
