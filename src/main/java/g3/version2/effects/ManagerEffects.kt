package g3.version2.effects

/** Editor-wide effect state; the editor hides its loading cover only once [allowHideLoading] is set. */
object ManagerEffects {
    var allowHideLoading = false
}
