/*
 * An intro page that only inflates its layout, holding no logic.
 */
package g3.videov2.module.uihome.fragment.intro

import androidx.fragment.app.Fragment
import g3.videov2.module.uihome.R

class IntroChooseFragment : Fragment(R.layout.intro_fragment_choose)
