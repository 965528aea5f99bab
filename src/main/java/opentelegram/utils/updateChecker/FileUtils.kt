package opentelegram.utils.updateChecker

import java.io.File

object FileUtils {

    /**
     * Returns false when the file could not be deleted.
     */
    fun deleteFile(file: File): Boolean = file.delete()
}
