/*
 * Describes one storage volume: its path, its media state, and a map from StorageDirectory kinds
 * to folders on it. The no-argument constructor builds the primary volume by probing the standard
 * public folders under the external storage root. The four-argument constructor stores values that
 * StorageVolumes.loadVolumes computed for a secondary volume. Callers read the folder map through
 * a read-only view.
 */
package app.audio

import android.os.Build
import android.os.Environment
import app.parcel.Pair
import java.io.File

class StorageVolume {
    var state: MediaState
        private set

    /**
     * LinkedHashMap keeps insertion order, so iterating over directories yields the app files
     * folder first, then music, movies, pictures, DCIM, ringtones, downloads and documents, each
     * only if present.
     */
    private val directoryMap: MutableMap<StorageDirectory, File?> = LinkedHashMap<StorageDirectory, File?>()

    constructor() {
        // The canonical form of /sdcard can resolve through links to a different real path.
        // StorageVolumes.volumeForPath compares incoming paths against this value.
        path = File("/sdcard").canonicalPath
        state = MediaState.NOT_AVAILABLE

        val rootExternalStorage: File = Environment.getExternalStorageDirectory()

        // This needs StorageVolumes to have assigned externalFilesDirs already, which its init
        // block does before it constructs this primary volume. Only the first app files folder
        // under the external root is kept.
        for (file in StorageVolumes.getExternalFilesDirs()) {
            if (file.path.startsWith(rootExternalStorage.path)) {
                val kv: Pair<StorageDirectory, File?> = Pair(StorageDirectory.EXTERNAL_FILES_DIR, file)
                directoryMap[kv.first] = kv.second
                break
            }
        }

        // A folder is added only if it exists and is a directory. Missing folders are left out of
        // the map rather than mapped to null.
        var dir: File = File(rootExternalStorage.path + "/" + Environment.DIRECTORY_MUSIC)
        if (dir.exists() && dir.isDirectory) {
            directoryMap.put(StorageDirectory.MUSIC_DIR, dir)
        }

        dir = File(rootExternalStorage.path + "/" + Environment.DIRECTORY_MOVIES)
        if (dir.exists() && dir.isDirectory) {
            directoryMap.put(StorageDirectory.MOVIES_DIR, dir)
        }

        dir = File(rootExternalStorage.path + "/" + Environment.DIRECTORY_PICTURES)
        if (dir.exists() && dir.isDirectory) {
            directoryMap.put(StorageDirectory.PICTURES_DIR, dir)
        }

        dir = File(rootExternalStorage.path + "/" + Environment.DIRECTORY_DCIM)
        if (dir.exists() && dir.isDirectory) {
            directoryMap.put(StorageDirectory.DCIM_DIR, dir)
        }

        dir = File(rootExternalStorage.path + "/" + Environment.DIRECTORY_RINGTONES)
        if (dir.exists() && dir.isDirectory) {
            directoryMap.put(StorageDirectory.RINGTONES_DIR, dir)
        }

        dir = File(rootExternalStorage.path + "/" + Environment.DIRECTORY_DOWNLOADS)
        if (dir.exists() && dir.isDirectory) {
            directoryMap.put(StorageDirectory.DOWNLOADS_DIR, dir)
        }

        dir = File(rootExternalStorage.path + "/" + Environment.DIRECTORY_DOCUMENTS)
        if (dir.exists() && dir.isDirectory) {
            directoryMap.put(StorageDirectory.DOCUMENTS_DIR, dir)
        }

        // With an app files folder on the root, the state is MOUNTED_RW below Android R (API 30)
        // and MOUNTED_WMO from R on. For example, API 29 gives MOUNTED_RW. Without such a folder
        // the state stays NOT_AVAILABLE.
        state = if (directoryMap[StorageDirectory.EXTERNAL_FILES_DIR] != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                MediaState.MOUNTED_RW
            } else {
                MediaState.MOUNTED_WMO
            }
        } else {
            MediaState.NOT_AVAILABLE
        }
    }

    val directories: Map<StorageDirectory, File?>
        get() = java.util.Collections.unmodifiableMap(directoryMap)

    constructor(
        volumePath: String?,
        volumeRelativePath: String,
        directories: MutableMap<StorageDirectory, File?>,
        state: MediaState
    ) {
        path = volumePath
        // putAll copies the entries, so later edits to the caller's map do not reach this volume.
        directoryMap.putAll(directories)

        this.state = state
        val volume: File = File(path)
        val name: String = volume.getName()
    }

    /**
     * Both constructors assign path. It is nullable because the second constructor accepts a null
     * volumePath.
     */
    var path: String?
        private set
}
