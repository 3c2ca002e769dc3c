/*
 * Copies a quest chapter bundled in the jar into the FTB Quests chapters config folder, and only
 * does so when the ftbquests mod is loaded. install reads the resource and takes its SHA-256 hash.
 * It compares that hash with a marker file that records the last installed copy, and does nothing
 * when they match. If the chapter on disk differs from the bundle, it is copied to a timestamped
 * backup before being replaced. Both the chapter and the marker are written through atomicWrite,
 * and any I/O or hashing failure is logged rather than thrown to the caller.
 */
package com.jalbevio.neotechendgame;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

final class QuestChapterInstaller {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final String RESOURCE = "/neotechendgame/ftbquests/neotech_endgame.snbt";
	private static final String CHAPTER_FILE = "neotech_endgame.snbt";
	private static final String MARKER_FILE = ".neotechendgame-chapter.sha256";
	private static final DateTimeFormatter BACKUP_TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

	private QuestChapterInstaller() {
	}

	static void install() {
		if (!ModList.get().isLoaded("ftbquests")) {
			return;
		}

		try (InputStream stream = QuestChapterInstaller.class.getResourceAsStream(RESOURCE)) {
			if (stream == null) {
				LOGGER.error("Bundled NeoTech Endgame quest chapter is missing: {}", RESOURCE);
				return;
			}
			byte[] bundledChapter = stream.readAllBytes();
			String bundledHash = sha256(bundledChapter);
			Path chapterDirectory = FMLPaths.CONFIGDIR.get()
					.resolve("ftbquests")
					.resolve("quests")
					.resolve("chapters");
			Path target = chapterDirectory.resolve(CHAPTER_FILE);
			Path marker = chapterDirectory.resolve(MARKER_FILE);

			Files.createDirectories(chapterDirectory);
			// Fast path: the target file's bytes are not read here. A chapter edited by hand after
			// install keeps its edits for as long as the marker still matches the bundled hash.
			if (Files.exists(target) && Files.exists(marker)
					&& Files.readString(marker, StandardCharsets.US_ASCII).trim().equals(bundledHash)) {
				return;
			}

			// Reached when the marker is missing or stale. If the chapter on disk already equals
			// the bundle, only the marker is rewritten; any other content is backed up first.
			if (Files.exists(target)) {
				String targetHash = sha256(Files.readAllBytes(target));
				if (targetHash.equals(bundledHash)) {
					writeMarker(marker, bundledHash);
					return;
				}
				backup(target);
			}

			// The chapter is written before the marker. If this write throws, the marker stays
			// stale and the next call tries again.
			atomicWrite(target, bundledChapter);
			writeMarker(marker, bundledHash);
			LOGGER.info("Installed bundled NeoTech Endgame FTB Quests chapter at {}. Existing chapter content was backed up when changed.", target);
		} catch (IOException | NoSuchAlgorithmException exception) {
			LOGGER.error("Unable to install the bundled NeoTech Endgame quest chapter", exception);
		}
	}

	private static void writeMarker(Path marker, String hash) throws IOException {
		atomicWrite(marker, (hash + System.lineSeparator()).getBytes(StandardCharsets.US_ASCII));
	}

	private static void backup(Path target) throws IOException {
		String timestamp = LocalDateTime.now().format(BACKUP_TIMESTAMP);
		// The timestamp has one-second resolution. A second backup in the same second hits an
		// existing file, and Files.copy without REPLACE_EXISTING throws, which install logs.
		Path backup = target.resolveSibling(CHAPTER_FILE + ".before-jar-install-" + timestamp + ".bak");
		Files.copy(target, backup, StandardCopyOption.COPY_ATTRIBUTES);
	}

	private static void atomicWrite(Path target, byte[] contents) throws IOException {
		// The temporary file sits beside the target so the move stays within one directory. When
		// the file system refuses ATOMIC_MOVE, a plain replacing move is used instead.
		Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
		Files.write(temporary, contents);
		try {
			Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		} catch (AtomicMoveNotSupportedException exception) {
			Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Returns the 32-byte digest as 64 lowercase hex characters, which is the exact form stored in
	 * and compared against the marker file.
	 */
	private static String sha256(byte[] contents) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return HexFormat.of().formatHex(digest.digest(contents));
	}
}
