/*
 * Sorts files by descending last-modified time; equal times compare as zero.
 */
package g3.videov2.module.uihome.activity

import java.io.File

object NewestFirstVideo : Function2<File, File, Int> {
	override fun invoke(a: File, b: File): Int {
		return b.lastModified().compareTo(a.lastModified())
	}
}
