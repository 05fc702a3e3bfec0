/*
 * Keeps the device's storage volumes in one place, built the first time the object is touched. It
 * reads /proc/mounts and the app's external files folders, builds secondary volumes from the
 * /mnt/media_rw mount entries, and then builds the primary volume. In getVolumes, index 0 is the
 * primary volume and secondary volumes follow. volumeForPath turns absolute paths into the
 * "index:rest" form, and resolvePath turns that form back into an absolute path. reload rebuilds
 * only the secondary list; the primary volume stays as it was built at first use.
 */
package app.audio

import android.os.Environment
import androidx.core.content.ContextCompat
import paths.PathUtils
import ru.syleno.audio.audioeditor.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

object StorageVolumes {
    const val PRIMARY_VOLUME_INDEX: Int = 0
    /**
     * This list holds secondary volumes only. The primary volume is kept apart and placed first by
     * getVolumes.
     */
    private val volumes: MutableList<StorageVolume> = ArrayList<StorageVolume>()
    private val primaryVolume: StorageVolume
    private var mountsText: String?
    private var externalFilesDirs: Array<File>

    init {
        // The mount table is read one byte at a time until read returns -1. An IOException here
        // escapes the initializer, so first use of the object fails.
        val os: ByteArrayOutputStream = ByteArrayOutputStream()
        val r: RandomAccessFile = RandomAccessFile("/proc/mounts", "r")
        var b: Int = r.read()
        while (b >= 0) {
            os.write(b)
            b = r.read()
        }
        os.flush()
        r.close()
        val bytes: ByteArray = os.toByteArray()

        // An empty mount table becomes null, which makes loadVolumes add no secondary volumes.
        if (bytes.isNotEmpty()) mountsText = String(bytes, charset("utf-8"))
        else mountsText = null

        // MainActivity.getInstance must already return a usable context at first access. Both
        // loadVolumes and the StorageVolume constructor read externalFilesDirs, so it has to be
        // set before either runs.
        externalFilesDirs = ContextCompat.getExternalFilesDirs(MainActivity.getInstance(), null)

        loadVolumes()

        primaryVolume = StorageVolume()
    }

    @JvmStatic
    fun getExternalFilesDirs(): Array<File> {
        return externalFilesDirs
    }

    @JvmStatic
    fun getVolumes(): ArrayList<StorageVolume> {
        // Each call returns a fresh list, so changing it does not alter the registry. A volume's
        // position in this list is the index used in "index:rest" paths.
        val volumes = ArrayList<StorageVolume>()
        volumes.add(primaryVolume)
        volumes.addAll(StorageVolumes.volumes)

        return volumes
    }

    @JvmStatic
    fun volumeForPath(path: String): StorageVolume? {
        var path = path

        // For example, with a secondary volume at "/storage/X" in position 1, the path
        // "/storage/X/Music/a.mp3" becomes "1:/Music/a.mp3" and volume 1 is returned. Volumes are
        // tried in list order, so the primary volume is checked first, and pathsMatch is a prefix
        // test.
        if (!path.isBlank() && path.startsWith("/")) {
            if (path != "/sdcard") {
                var volumePath: String? = null
                var volumeIdx = -1
                for (volume in getVolumes()) {
                    volumePath = volume.path
                    if (volumePath != null && pathsMatch(path, volumePath)) {
                        try {
                            path = File(path).canonicalPath
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        volumeIdx = getVolumes().indexOf(volume)
                        path = volumeIdx.toString() + ":" + path.substring(
                            volumePath!!.length
                        )
                        break
                    }
                }
            } else {
                // The exact string "/sdcard" maps to the primary volume without any path matching.
                path = "0:"
            }
        }

        // Input that was not absolute, or that matched no volume, reaches here unchanged. "2:/x"
        // yields volume 2, while "abc" or an unmatched "/mnt/y" yields null because the part
        // before the first colon is not a number. A numeric index past the end of the list throws
        // IndexOutOfBoundsException.
        val `in`: Array<String?> = path.split(":").toTypedArray<String?>()
        if (`in`.size > 0) return `in`[0]!!.toIntOrNull()?.let { getVolumes().get(it) }

        return null
    }

    @JvmStatic
    fun resolvePath(`in`: String): String {
        var `in` = `in`
        // Blank and absolute paths are returned as they are; only the "index:rest" form is
        // rewritten.
        if (`in`.isBlank() || `in`.startsWith("/")) return `in`

        val sb = StringBuilder()
        val parts: Array<String?> = `in`.split(":").toTypedArray<String?>()

        if (parts.size >= 1) {
            try {
                // A non-numeric prefix throws NumberFormatException, which is caught, so the input
                // comes back unchanged. An index past the end of the list throws
                // IndexOutOfBoundsException, which is not caught. For example, "1:/Music" becomes
                // the path of volume 1 followed by "/Music".
                val index: Int = parts[0]!!.toInt()
                val volumes: MutableList<StorageVolume> = getVolumes()

                sb.append(volumes.get(index).path)
                if (parts.size > 1) sb.append(parts[1])

                `in` = sb.toString()
            } catch (e: NumberFormatException) {
            }
        }

        return `in`
    }

    @JvmStatic
    fun uniqueFileName(`in`: String): String {
        // If the input path does not exist it is returned as is. Otherwise the counter starts at 2
        // and rises until File.exists reports false for the built name, and the suffix is placed
        // before the extension when there is one.
        var file: File = File(`in`)
        var cnt = 2
        while (file.exists()) {
            if (PathUtils.getExtension(file.path) != "") {
                file = File(
                    PathUtils.getBaseName(file.path) + "(" + Integer.toString(
                        cnt
                    ) + ")." + PathUtils.getExtension(file.path)
                )
            } else {
                file = File(
                    PathUtils.getBaseName(file.path) + "(" + Integer.toString(
                        cnt
                    ) + ")"
                )
            }

            cnt++
        }

        return file.path
    }

    private fun loadVolumes() {
        val mountsText = mountsText
        // Without any /mnt/media_rw entry there are no secondary volumes to add.
        if (mountsText == null || mountsText.indexOf("/mnt/media_rw") < 0) return

        // Collect volume names from the mount table
        val volumeNames: MutableSet<String?> = HashSet<String?>()
        var pos = 0
        while (pos < mountsText.length) {
            // Adding 13, the length of "/mnt/media_rw", moves pos just past that prefix. The
            // captured name therefore keeps its leading slash and runs up to the next space. The
            // set drops names that appear in several mount lines.
            pos = mountsText.indexOf("/mnt/media_rw", pos) + 13
            volumeNames.add(mountsText.substring(pos, mountsText.indexOf(" ", pos)))
            // The loop ends once no later /mnt/media_rw entry follows. Each pass advances pos past
            // the last match, so it cannot loop on the same entry.
            if (mountsText.indexOf("/mnt/media_rw", pos) == -1) break
        }

        val volumePaths: MutableList<File?> = ArrayList<File?>()
        // HashSet has no defined iteration order, so the index numbers of secondary volumes need
        // not follow the order of the mount table. Only names whose /storage folder exists become
        // volumes.
        for (vName in volumeNames) {
            val volumesRootPath = "/storage/"
            val path: String = volumesRootPath + vName!!
            val f: File = File(path)
            if (f.exists()) {
                volumePaths.add(f)
            }
        }

        for (i in volumePaths.indices) {
            val volume: File = volumePaths[i]!!
            var state: MediaState = MediaState.NOT_AVAILABLE
            val directories: MutableMap<StorageDirectory, File?> = LinkedHashMap<StorageDirectory, File?>()
            var file: File? = null

            for (f in this@StorageVolumes.externalFilesDirs) {
                if (pathsMatch(f.path, volume.path)) {
                    file = f
                    break
                }
            }

            if (file != null) {
                directories.put(StorageDirectory.EXTERNAL_FILES_DIR, file)
            }

            var dir = File(
                volume.path + "/" + Environment.DIRECTORY_MUSIC
            )
            if (dir.exists() && dir.isDirectory) directories.put(
                StorageDirectory.MUSIC_DIR,
                dir
            )

            dir = File(
                volume.path + "/" + Environment.DIRECTORY_MOVIES
            )
            if (dir.exists() && dir.isDirectory) directories.put(
                StorageDirectory.MOVIES_DIR,
                dir
            )

            dir = File(
                volume.path + "/" + Environment.DIRECTORY_PICTURES
            )
            if (dir.exists() && dir.isDirectory) directories.put(
                StorageDirectory.PICTURES_DIR,
                dir
            )

            dir = File(
                volume.path + "/" + Environment.DIRECTORY_DCIM
            )
            if (dir.exists() && dir.isDirectory) directories.put(
                StorageDirectory.DCIM_DIR,
                dir
            )

            dir = File(
                volume.path + "/" + Environment.DIRECTORY_RINGTONES
            )
            if (dir.exists() && dir.isDirectory) directories.put(
                StorageDirectory.RINGTONES_DIR,
                dir
            )

            dir = File(
                volume.path + "/" + Environment.DIRECTORY_DOWNLOADS
            )
            if (dir.exists() && dir.isDirectory) directories.put(
                StorageDirectory.DOWNLOADS_DIR,
                dir
            )

            dir = File(
                volume.path + "/" + Environment.DIRECTORY_DOCUMENTS
            )
            if (dir.exists() && dir.isDirectory) directories.put(
                StorageDirectory.DOCUMENTS_DIR,
                dir
            )

            val directoryPath = volume.path
            // The relative prefix is i + 1 because the primary volume takes index 0. volumes
            // receives entries in the same order as i, so this prefix matches the position in
            // getVolumes.
            val directoryRelativePath: String = (i + 1).toString() + ":"

            // The probe runs once: the while loop only gives the breaks somewhere to jump.
            // Creating a file at the volume root gives MOUNTED_RW. Failing that, creating one in
            // its Music folder gives MOUNTED_WMO. If both throw IOException, the state is
            // MOUNTED_RO. uniqueFileName picks a name that does not exist yet, so the probe never
            // touches an existing file.
            if (!volume.canRead()) {
                state = MediaState.NOT_AVAILABLE
            } else {
                // Probe write access by creating and deleting temporary files
                while (true) {
                    val tmpPath: String = uniqueFileName(
                        volume.path + "/smv_rwtest.tmp"
                    )
                    val tmp: File = File(tmpPath)
                    try {
                        tmp.createNewFile()
                        tmp.delete()
                        state = MediaState.MOUNTED_RW
                        break
                    } catch (ignore: IOException) {
                    }

                    val tmpPath2: String = uniqueFileName(
                        volume.path + "/" + Environment.DIRECTORY_MUSIC + "/smv_rwtest.tmp"
                    )
                    val tmp2: File = File(tmpPath2)

                    try {
                        tmp2.createNewFile()
                        tmp2.delete()
                        state = MediaState.MOUNTED_WMO
                        break
                    } catch (ignore: IOException) {
                    }

                    state = MediaState.MOUNTED_RO
                    break
                }
            }
            volumes.add(
                StorageVolume(
                    directoryPath, directoryRelativePath,
                    directories, state
                )
            )
        }
    }

    /**
     * The paths match when path1 starts with path2, tested first on canonical forms and then on
     * the raw strings. The raw test covers cases where canonicalization threw or produced prefixes
     * that differ.
     */
    private fun pathsMatch(path1: String, path2: String): Boolean {
        var w1: String? = null
        var w2: String? = null
        try {
            w1 = File(path1).canonicalPath
            w2 = File(path2).canonicalPath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (w1 != null && w2 != null && w1.startsWith(w2)) return true
        return path1.startsWith(path2)
    }

    @JvmStatic
    fun reload() {
        // cards put in or taken out since the start show in the mount table and the app's folders
        mountsText = File("/proc/mounts").readText().ifEmpty { null }
        externalFilesDirs = ContextCompat.getExternalFilesDirs(MainActivity.getInstance(), null)
        // The secondary list is rebuilt from scratch, so volume indices can shift. A stored "n:"
        // path may then resolve to a different volume or go out of range.
        volumes.clear()
        loadVolumes()
    }
}
