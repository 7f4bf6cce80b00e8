/** Sprite number of the first of the seven panel sprites WidgetPanel draws. */
final class SpriteIndex {
    static int panelStart;
}
