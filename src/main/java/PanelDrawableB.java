/**
 * A second final ShotState subclass, also adding nothing to what it inherits.
 */
public final class PanelDrawableB extends ShotState {
}
