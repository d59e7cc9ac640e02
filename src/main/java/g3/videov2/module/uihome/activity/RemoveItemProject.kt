/*
 * Removes every project queued in the all-projects view's delete list, then on the UI thread hides
 * loading and the delete layout and steps that view back.
 */
package g3.videov2.module.uihome.activity

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.view.AllProjectView

internal fun UiHomeActivity.deleteSelectedProjects() {
	// remove item project
	for (i in 0 until findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete.size) {
		// Only the last entry passes true; with three entries the flags run false, false, true,
		// and an empty list skips removal but still runs the UI block.
		if (i == findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete.size - 1) {
			removeProject(
				findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete[i].key,
				true
			)
		} else {
			removeProject(
				findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete[i].key,
				false
			)
		}
	}
	runOnUiThread {
		showLoading(false)
		hideLayoutDelete()
		findViewById<AllProjectView>(R.id.allProjectView).onBackView {}
	}
}
