/*
 * Tests the mask list and the transition button in the editor, and the mask adapter on its own.
 * Masks are checked by rendering preview frame 0 into a small bitmap and reading its pixels. The
 * transition object appears asynchronously, so that test waits for it. Hawk is initialised inside
 * each test that opens the editor.
 */
package g3.videoeditor.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import g3.version2.editor.customview.mask.DataMask
import g3.version2.editor.customview.mask.MaskAdapter
import g3.version2.photos.transition.objectdata.basic.Infinite2
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Editor jobs: masks, and the body cut the transition button asks for (Infinite2's data: Infinite2Test). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class MaskAndTransitionTest {
    /**
     * Draws preview frame 0 into a fresh 100x100 bitmap so its pixels can be read.
     */
    private fun frame(editor: MainEditorActivity): Bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also {
        editor.findViewById<CustomViewMain>(R.id.customViewMain).drawFrame(Canvas(it), 0, 100, 100, true)
    }

    @Test
    fun aMaskFromTheListMasksTheSelectedPhotoAndNoneRemovesIt() {
        Hawk.init(ApplicationProvider.getApplicationContext()).build()
        val editor = openEditor(arrayListOf(photo("a.png", 200, 200, Color.RED)))
        val itemPhoto = editor.controllerPhotos!!.listItemPhoto[0]
        itemPhoto.layout!!.performClick()
        editor.findViewById<View>(R.id.btnMaskEditor).performClick()
        idle()
        val list = editor.findViewById<RecyclerView>(R.id.rcViewMask)
        // There are three entries, and position 0 is none.
        assertEquals(3, list.adapter!!.itemCount)
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(1, itemPhoto.itemPhotoData.indexMask)
        // With the mask, corner (2, 2) turns black while the centre keeps the photo's red.
        assertEquals(listOf(Color.BLACK, Color.RED), frame(editor).let { listOf(it.getPixel(2, 2), it.getPixel(50, 50)) })
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        // Choosing none brings the red back to the corner.
        assertEquals(Color.RED, frame(editor).getPixel(2, 2))
    }

    @Test
    fun rowsBoundAgainShowOnlyTheSelectedMaskAsSelected() {
        // Tested without the editor, and the empty lambda ignores selections.
        val adapter = MaskAdapter(64, 64, DataMask.listMask) {}
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        val (none, mask) = listOf(0, 1).map { adapter.onCreateViewHolder(parent, 0) }
        // Sets the selection, then rebinds both rows as a RecyclerView does when reusing them.
        fun select(position: Int) {
            adapter.setSelectPosition(position)
            adapter.onBindViewHolder(none, 0)
            adapter.onBindViewHolder(mask, 1)
        }
        select(1)
        // Going from 1 back to 0 must clear the mask row's selected look, so its name returns to
        // white.
        select(0)
        assertEquals(Color.WHITE, mask.itemView.findViewById<TextView>(R.id.txtNameFilter).currentTextColor)
        select(1)
        // After selecting 1 again, only the mask row's marker shows.
        assertEquals(View.GONE, none.itemView.findViewById<View>(R.id.viewImgItemSelectNone).visibility)
        assertEquals(View.VISIBLE, mask.itemView.findViewById<View>(R.id.viewImgItemSelect).visibility)
    }

    @Test
    fun theTransitionButtonCutsItsTwoPhotosFirstAndATapAgainRemovesIt() {
        Hawk.init(ApplicationProvider.getApplicationContext()).build()
        val (first, second, last) = openEditor(threePhotos()).controllerPhotos!!.listItemPhoto
        // The last photo's button is invisible.
        assertEquals(View.INVISIBLE, last.btnTransition!!.visibility)
        first.btnTransition!!.performClick()
        // The transition object is set asynchronously, hence the wait.
        waitUntil { first.objectTransition is Infinite2 }
        // The cut applies to the first two photos only.
        assertEquals(listOf(true, true, false), listOf(first, second, last).map { it.itemPhotoData.isCalledCutBody })
        first.btnTransition!!.performClick()
        // A second click resets the type to an empty string and drops the object.
        assertEquals(listOf("", null), listOf(first.itemPhotoData.typeTransition, first.objectTransition))
    }
}
