/**
 * Declares a final subclass of ShotState that adds no members of its own.
 */
public final class PanelDrawableA extends ShotState {
}
